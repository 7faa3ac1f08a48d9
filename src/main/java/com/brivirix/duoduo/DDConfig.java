package com.brivirix.duoduo;

import com.brivirix.duoduo.response.DdLoginResponse;

public class DDConfig {
    public static final String TAG = "多多买菜";
    // 多多买菜站点服务地址
    public static final String BASE_URL = System.getProperty("courier.relay", "http://203.0.113.20:5800/") + "duoduo/";
    //登录手机号（三方账号）
    public static String account;
    public static DdLoginResponse.ResultDTO loginresult;

    public static String getToken() {
        return loginresult == null ? null : loginresult.getToken();
    }
}
