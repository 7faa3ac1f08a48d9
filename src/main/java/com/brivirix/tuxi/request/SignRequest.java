package com.brivirix.tuxi.request;

//兔喜签名参数：param1 = accessToken + "kdspmpro1" + 时间，param2 = "data=" + data + 接口名 + "kdspmpro2"
public class SignRequest {

    private String param1;
    private String param2;

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }
}
