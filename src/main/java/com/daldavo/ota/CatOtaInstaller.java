package com.daldavo.ota;

import android.content.Context;
import android.content.Intent;

import com.daldavo.util.Mylog;

/**
 * Updates go through the machine's OTA app (package com.cat.ota, whose version AppUtil reports):
 * checkAndUpgrade opens it, and it checks for and installs a newer screen app. Without that app
 * it throws, and the callers tell the user OTA is not supported.
 */
public class CatOtaInstaller {

    private static final String OTA_PACKAGE = "com.cat.ota";
    private static CatOtaInstaller instance;

    private final Context context;

    private CatOtaInstaller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CatOtaInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new CatOtaInstaller(context);
        }
        return instance;
    }

    public void checkAndUpgrade() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(OTA_PACKAGE);
        if (intent == null) {
            throw new IllegalStateException(OTA_PACKAGE + " is not installed");
        }
        Mylog.e("OTA: starting " + OTA_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
