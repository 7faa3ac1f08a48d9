package com.brivirix.miaozhan;

import com.daldavo.db.helper.AccountEntityHelper;
import com.google.gson.Gson;
import com.brivirix.miaozhan.response.SmsLoginResponse;

public class MZConfig {
    public static final String TAG = "喵站";
    // 喵站网关地址
    public static final String BASE_URL = System.getProperty("courier.relay", "http://203.0.113.21:5900/") + "miaozhan/";
    //登录手机号（三方账号）
    public static String account;
    public static SmsLoginResponse.DataBean loginResult;

    /**
     * 当前登录信息；未载入时从三方账号的 loginInfo 读出
     */
    public static SmsLoginResponse.DataBean getLoginResult() {
        if (loginResult == null) {
            loginResult = new Gson().fromJson(AccountEntityHelper.getIntance().getAccountByType(TAG).getLoginInfo(),
                    SmsLoginResponse.DataBean.class);
        }
        return loginResult;
    }
}
