/*
 * Returns the FreshBoxInfoManager singleton when isFresh is true, otherwise the
 * LocalBoxInfoManager singleton, creating either one on first use.
 */
package com.daldavo.locker.device;

import android.content.Context;

public class BoxInfoManagerFactory {

    public static LocalBoxInfoManager getBoxInfoManager(Context c, boolean isFresh) {
        if (isFresh) return FreshBoxInfoManager.getInstance(c);
        return LocalBoxInfoManager.getInstance(c);
    }
}
