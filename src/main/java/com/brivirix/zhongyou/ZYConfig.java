package com.brivirix.zhongyou;

import com.brivirix.zhongyou.utils.LoginInfo;

public class ZYConfig {
    public static final String TAG = "中邮E通";
    // 中邮驿站中转服务（ZyBuilder）地址
    public static final String MOM_BASE_URL = System.getProperty("courier.relay", "http://203.0.113.10:5666/");
    public static LoginInfo loginInfo;
}
