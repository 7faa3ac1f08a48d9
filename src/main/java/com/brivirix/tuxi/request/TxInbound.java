package com.brivirix.tuxi.request;

//兔喜入库（tuxi.spm.stock.inbound）的 data
public class TxInbound {

    private String billCode;
    private String expressCompanyCode;
    private String shopCode;
    private String receiveManMobile;
    private String pickupCode;
    private int waybillType;
    private long inboundDate;

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public void setReceiveManMobile(String receiveManMobile) {
        this.receiveManMobile = receiveManMobile;
    }

    public void setPickupCode(String pickupCode) {
        this.pickupCode = pickupCode;
    }

    public void setWaybillType(int waybillType) {
        this.waybillType = waybillType;
    }

    public void setInboundDate(long inboundDate) {
        this.inboundDate = inboundDate;
    }
}
