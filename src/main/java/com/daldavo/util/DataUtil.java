package com.daldavo.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display form of the server's time strings ("yyyy-MM-dd HH:mm:ss").
 */
public class DataUtil {

    /**
     * The date and time in the device's locale and 12/24-hour setting; text that is not a server
     * time is returned as it is, null as "".
     */
    public static String formatDataString(Context context, String time) {
        if (time == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return DateUtils.formatDateTime(context, date.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        } catch (ParseException e) {
            return time;
        }
    }
}
