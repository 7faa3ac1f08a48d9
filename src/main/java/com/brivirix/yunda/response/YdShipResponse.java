package com.brivirix.yunda.response;

/**
 * 到件、出库接口的业务结果
 */
public class YdShipResponse {

    private boolean result;
    private int code;
    private String message;

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
