package com.brivirix.tuxi.utils;

import android.text.TextUtils;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppHolder;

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
        return MyPreference.getInstance(AppHolder.appContext).getTuxiDeviceId();
    }

    private static void saveUUid(String uuid) {
        MyPreference.getInstance(AppHolder.appContext).setTuxiDeviceId(uuid);
    }
}
