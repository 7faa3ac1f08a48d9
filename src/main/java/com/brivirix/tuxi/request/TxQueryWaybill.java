package com.brivirix.tuxi.request;

//兔喜运单查询（tuxi.spm.waybill.queryWaybillInfo）的 data
public class TxQueryWaybill {

    private String billCode;
    private String expressCompanyCode;
    private String shopCode;

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }
}
