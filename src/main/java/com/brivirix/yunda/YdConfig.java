package com.brivirix.yunda;

import com.brivirix.yunda.response.YdLoginResponse;

public class YdConfig {
    public static final String TAG = "韵达";
    // 当前账号的用户编号，作为请求公共参数 userId
    public static String account;
    public static YdLoginResponse ydLoginResponse;

    public static String getToken() {
        return ydLoginResponse == null ? null : ydLoginResponse.getToken();
    }
}
