package com.brivirix.yunda.utils;

import android.text.TextUtils;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.util.StringUtil;

public class DeviceIdUtils {

    private static String deviceId="";

    public static String getId(){
        if(TextUtils.isEmpty(deviceId)){
            deviceId = readUUid();
            if(!TextUtils.isEmpty(deviceId))
                return deviceId;
            deviceId = StringUtil.getRandomString(24);
            saveUUid(deviceId);
        }
        return deviceId;
    }

    private static String readUUid(){
        return MyPreference.getInstance(AppGlobals.appContext).getYunDaDeviceId();
    }

    private static void saveUUid(final String uuid){
        MyPreference.getInstance(AppGlobals.appContext).setYunDaDeviceId(uuid);
    }
}
