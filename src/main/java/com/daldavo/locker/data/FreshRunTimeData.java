/*
 * Lazily creates one FreshRunTimeData and returns it typed as RunTimeData.
 */
package com.daldavo.locker.data;

public class FreshRunTimeData extends RunTimeData {
	private static FreshRunTimeData sIns;

	public static RunTimeData getIns() {
		if (sIns == null) {
			sIns = new FreshRunTimeData();
		}
		return sIns;

	}
}
