package com.brivirix.tuxi.request;

//兔喜退回出库（tuxi.spm.stock.retreatOutbound）的 data
public class AbnormalOut {

    private String billCode;
    private int takeType;
    private String lation;
    private String expressCompanyCode;
    private String remark;
    private String retreatsInfo;
    private long takeDate;

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setTakeType(int takeType) {
        this.takeType = takeType;
    }

    public void setLation(String lation) {
        this.lation = lation;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRetreatsInfo(String retreatsInfo) {
        this.retreatsInfo = retreatsInfo;
    }

    public void setTakeDate(long takeDate) {
        this.takeDate = takeDate;
    }
}
