package com.brivirix.tuxi.event;

//兔喜请求签名结果事件，inboundRequest 为待签名的业务数据 data
public class GetSignEvent {

    private boolean success;
    private String sign;
    private long time;
    private String inboundRequest;
    private String billCode;
    private String tag;

    public GetSignEvent(boolean success, String sign, long time, String inboundRequest, String billCode, String tag) {
        this.success = success;
        this.sign = sign;
        this.time = time;
        this.inboundRequest = inboundRequest;
        this.billCode = billCode;
        this.tag = tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSign() {
        return sign;
    }

    public long getTime() {
        return time;
    }

    public String getInboundRequest() {
        return inboundRequest;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getTag() {
        return tag;
    }
}
