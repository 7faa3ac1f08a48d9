package com.brivirix.tuxi;

import com.brivirix.tuxi.response.TxLoginResponse;

public class TxConfig {
    public static final String TAG = "兔喜";
    // 兔喜开放网关地址
    public static final String BASE_URL = System.getProperty("courier.relay", "http://203.0.113.1:5000/");
    public static TxLoginResponse txLoginResponse;
}
