/*
 * Picks the scanner driver from the scanner type stored in preferences, and checks whether the
 * configured port path is a device node.
 */
package com.daldavo.scanner.driver;

import android.content.Context;

import com.daldavo.locker.data.MyPreference;

public class ScannerFactory {
	
	public static SerialScanner getScanner(Context ctx){
		int type=MyPreference.getInstance(ctx).getScannerType();
		// Type 1 gives the 115200-baud driver and 2 the Gm driver; 0 and any other value fall back
		// to the base 9600-baud driver.
		switch (type){
			case 1:return HighSpeedScanner.getInstance(ctx);
			case 2:return GmScanner.getInstance(ctx);
			case 0:
			default:return SerialScanner.getInstance(ctx);
		}
	}
	
	public static boolean isDevicePath(Context ctx){
		String path = MyPreference.getInstance(ctx).getScannerSerialPath();
		if(path==null) return false;
		// For example "/dev/ttyS1" gives true; a null path or any other prefix gives false.
		return (path.startsWith("/dev/"))?true:false;
	}
	
}
