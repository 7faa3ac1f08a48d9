/*
 * An empty subclass of ScannerSettings that only inherits its behavior.
 */
package com.daldavo.scanner;

import com.daldavo.device.lock.ScannerSettings;

public class IdCardRecord extends ScannerSettings {
}
