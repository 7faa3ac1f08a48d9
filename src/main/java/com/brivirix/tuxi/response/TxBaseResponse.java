package com.brivirix.tuxi.response;

//兔喜网关返回：status 为 true 时 data 为业务结果，否则 msg 为失败原因
public class TxBaseResponse<T> {

    private String code;
    private String msg;
    private boolean status;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
