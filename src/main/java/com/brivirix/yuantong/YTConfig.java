/*
 * Process-wide constants for the station web service and the relay, plus one mutable static slot
 * for the login result. Every member is static, so every class reads the same values.
 */
package com.brivirix.yuantong;

import com.brivirix.yuantong.response.LoginResponse;

public class YTConfig {
    public static final  String TAG = "妈妈驿站";
    public static final String BASE_URL="https://yizhan.mamayz.com/postStation/";
    /**
     * Read once when the class loads, from the system property courier.relay, falling back to the
     * built-in value; setting the property later has no effect.
     */
    public static final String MOM_BASE_URL=System.getProperty("courier.relay", "http://203.0.113.1:5000/");

    public static final  String Host="yizhan.mamayz.com";
    public static final String deviceType = "pc";
    /**
     * Fixed desktop-browser identity strings, with fetch metadata describing a same-origin
     * request.
     */
    public static final String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Safari/537.36";
    public static final String Referer="https://yizhan.mamayz.com/operation/newInStage";
    public static final String Origin="https://yizhan.mamayz.com";
    public static final String Sec_Fetch_Dest="empty";
    public static final String Sec_Fetch_Mode="cors";
    public static final String Sec_Fetch_Site="same-origin";
    public static final String Content_Type="application/json";
    /**
     * Neither final nor initialized, so it is null until some caller assigns a login result;
     * readers must handle null.
     */
    public static LoginResponse loginResponse;
}
