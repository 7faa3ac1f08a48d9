package com.brivirix.tuxi.request;

//兔喜重发取件短信（tuxi.spm.stock.resendSms）的 data
public class TxSendSms {

    private String billCode;
    private String shopCode;

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }
}
