/*
 * Keeps one lazily created LaRunTimeData holding the current user's phone, wash type and wash
 * amount, which callers store and read through plain accessors.
 */
package com.daldavo.locker.data;

import com.daldavo.util.Mylog;

public class LaRunTimeData extends RunTimeData {
	private static LaRunTimeData sIns;

	public static LaRunTimeData getIns() {
		if (sIns == null) {
			sIns = new LaRunTimeData();
		}
		return sIns;
	}

	String laCurrentUserPhone;
	String currentUserWashType;
	int currentUserWashAmount;

	public int getCurrentUserWashAmount() {
		return currentUserWashAmount;
	}

	public String getCurrentUserWashType() {
		return currentUserWashType;
	}

	public String getLaCurrentUserPhone() {
		return laCurrentUserPhone;
	}

	/**
	 * Only the inherited reset runs here, so the phone, wash type and wash amount survive a return
	 * to home.
	 */
	@Override
	public void resetDataWhenBackToHome() {
		super.resetDataWhenBackToHome();
	}

	public void setCurrentUserWashAmount(int currentUserWashAmount) {
		this.currentUserWashAmount = currentUserWashAmount;
	}

	public void setCurrentUserWashType(String currentUserWashType) {
		this.currentUserWashType = currentUserWashType;
	}

	public void setLaCurrentUserPhone(String laCurrentUserPhone) {
		// Logs each phone value before it is stored, including null.
		Mylog.d("laCurrentUserPhone=" + laCurrentUserPhone);
		this.laCurrentUserPhone = laCurrentUserPhone;
	}
}
