/*
 * Builds a user-agent string from the device's Android release and model, plus fixed text and a
 * fixed version number.
 */
package com.brivirix.tuxi.utils;

import android.os.Build;

public class UserAgentUtil {

    public static String getUserAgent() {
        // Android:9 ; SM-G9500; Android
        StringBuilder builder = new StringBuilder();
        builder.append("Android:");
        String systemVersion = Build.VERSION.RELEASE;
        builder.append(systemVersion)
                .append(" ;")
                .append(Build.MODEL)
                .append(" ;")
                .append("Android; Version");

        // Example: on Android 9 with model SM-G9500 the result is "Android:9 ;SM-G9500 ;Android;
        // Version 4.51.15".
        builder.append(" ")
                .append(4)
                .append(".")
                .append(51)
                .append(".")
                .append(15);
        return builder.toString();
    }
}
