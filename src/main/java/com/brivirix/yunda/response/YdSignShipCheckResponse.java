package com.brivirix.yunda.response;

public class YdSignShipCheckResponse {

private boolean result;
private int code;
private String message;
private DataBean data;

public boolean isResult() {
    return result;
}

public void setResult(boolean result) {
    this.result = result;
}

public int getCode() {
    return code;
}

public void setCode(int code) {
    this.code = code;
}

public String getMessage() {
    return message;
}

public void setMessage(String message) {
    this.message = message;
}

public DataBean getData() {
    return data;
}

public void setData(DataBean data) {
    this.data = data;
}

public static class DataBean {

    private String idx;
    private String company;
    private String pickCode;
    private String receName;
    private String recePhone;
    private String serialNum;
    private String arriveTime;
    private String deliverType;
    private String ydUserId;
    private DbSpecialBean dbSpecial;
    private String retryArriveFlag;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPickCode() {
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public String getReceName() {
        return receName;
    }

    public void setReceName(String receName) {
        this.receName = receName;
    }

    public String getRecePhone() {
        return recePhone;
    }

    public void setRecePhone(String recePhone) {
        this.recePhone = recePhone;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    public String getYdUserId() {
        return ydUserId;
    }

    public void setYdUserId(String ydUserId) {
        this.ydUserId = ydUserId;
    }

    public DbSpecialBean getDbSpecial() {
        return dbSpecial;
    }

    public void setDbSpecial(DbSpecialBean dbSpecial) {
        this.dbSpecial = dbSpecial;
    }

    public String getRetryArriveFlag() {
        return retryArriveFlag;
    }

    public void setRetryArriveFlag(String retryArriveFlag) {
        this.retryArriveFlag = retryArriveFlag;
    }

    public static class DbSpecialBean {
    }
}
}
