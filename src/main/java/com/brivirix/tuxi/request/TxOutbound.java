package com.brivirix.tuxi.request;

//兔喜出库（tuxi.spm.stock.outbound）的 data
public class TxOutbound {

    private String billCode;
    private int isManualName;
    private String lation;
    private String receiveMan;
    private String remark;
    private String retreatsInfo;
    private long takeDate;

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setIsManualName(int isManualName) {
        this.isManualName = isManualName;
    }

    public void setLation(String lation) {
        this.lation = lation;
    }

    public void setReceiveMan(String receiveMan) {
        this.receiveMan = receiveMan;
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
