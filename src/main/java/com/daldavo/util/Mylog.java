package com.daldavo.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App log: each line goes to logcat and, once setAppBaseContext has run, to the day's log file
 * through SaveLogHelper.
 */
public class Mylog {
    private static final String TAG = "Mylog";
    private static volatile SaveLogHelper saveLogHelper;

    public static void setAppBaseContext(Context context) {
        saveLogHelper = SaveLogHelper.getInstance(context);
    }

    public static void d(String msg) { log(Log.DEBUG, msg); }

    public static void i(String msg) { log(Log.INFO, msg); }

    public static void w(String msg) { log(Log.WARN, msg); }

    public static void e(String msg) { log(Log.ERROR, msg); }

    public static void w(Throwable t) { log(Log.WARN, parseExceptionToString(t)); }

    public static void e(Throwable t) { log(Log.ERROR, parseExceptionToString(t)); }

    public static void w(String msg, Throwable t) { log(Log.WARN, parseExceptionToString(msg, t)); }

    public static void e(String msg, Throwable t) { log(Log.ERROR, parseExceptionToString(msg, t)); }

    public static String parseExceptionToString(Throwable t) {
        if (t == null) return "null";
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String parseExceptionToString(String msg, Throwable t) {
        return msg + "\n" + parseExceptionToString(t);
    }

    private static void log(int priority, String msg) {
        Log.println(priority, TAG, String.valueOf(msg));
        SaveLogHelper helper = saveLogHelper;
        if (helper != null) {
            helper.saveLog("VDIWEA".charAt(priority - Log.VERBOSE) + " " + msg);
        }
    }
}
