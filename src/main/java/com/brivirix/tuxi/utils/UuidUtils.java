/*
 * Supplies a device id that stays the same across runs: the first call loads it from app
 * preferences, and only if none is stored generates a random UUID and saves it. The result is
 * cached in a static field for later calls.
 */
package com.brivirix.tuxi.utils;

import android.text.TextUtils;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;

import java.util.UUID;

/**
 * 生成和保存设备标识
 *
 */
public class UuidUtils {
    private static String uuid = "";

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getId() {
        // Only a call that finds the cache empty reaches storage; afterwards the cached value is
        // returned directly.
        if (TextUtils.isEmpty(uuid)) {
            uuid = readUUid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateUUID();
                saveUUid(uuid);
            } else {
                return uuid;
            }
        }
        return uuid;
    }

    private static String readUUid() {
        return MyPreference.getInstance(AppGlobals.appContext).getTuxiDeviceId();
    }

    private static void saveUUid(String uuid) {
        MyPreference.getInstance(AppGlobals.appContext).setTuxiDeviceId(uuid);
    }
}
