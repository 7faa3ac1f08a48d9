/*
 * An empty subclass of SerialConfig that IdCardReader uses as its port settings.
 */
package com.daldavo.serial2;

import com.daldavo.serial.SerialConfig;

public class SerialPortImpl extends SerialConfig {
}
