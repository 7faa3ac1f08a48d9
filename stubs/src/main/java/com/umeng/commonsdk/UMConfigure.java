package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common, whose classes fail bytecode
 * verification under Robolectric): nothing to set up, as the MobclickAgent stand-in sends nothing.
 */
public class UMConfigure {

    public static void setEncryptEnabled(boolean enabled) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
