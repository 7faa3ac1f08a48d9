/*
 * Process-wide static slots for the current Activity and the application Context.
 */
package com.daldavo.locker.ui;

import android.app.Activity;
import android.content.Context;

public class AppGlobals {
	public static Activity currentActivity;
	public static Context appContext;
}
