package com.brivirix.common;

//第三方出库结果事件
public class OutBoundEvent {

    private boolean success;
    private String reason;
    private String billCode;
    private String tag;

    public OutBoundEvent(boolean success, String billCode, String tag) {
        this.success = success;
        this.billCode = billCode;
        this.tag = tag;
    }

    public OutBoundEvent(boolean success, String reason, String billCode, String tag) {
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
}
