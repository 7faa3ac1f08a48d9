package com.brivirix.common;

//第三方入库结果事件，billCode 为 "单号###格口号"
public class InBoundEvent {

    private boolean success;
    private String reason;
    private String billCode;
    private String tag;
    private String verify_code;

    public InBoundEvent(boolean success, String billCode, String tag) {
        this.success = success;
        this.billCode = billCode;
        this.tag = tag;
    }

    public InBoundEvent(boolean success, String reason, String billCode, String tag) {
        this.success = success;
        this.reason = reason;
        this.billCode = billCode;
        this.tag = tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getTag() {
        return tag;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
