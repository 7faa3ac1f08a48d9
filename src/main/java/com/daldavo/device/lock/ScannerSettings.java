/*
 * Extends the serial port configuration with an integer timeout, held in a package-visible field
 * that starts at zero.
 */
package com.daldavo.device.lock;

import com.daldavo.serial.SerialConfig;

public class ScannerSettings extends SerialConfig {

	int timeout=0;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}	
	
}
