package com.brivirix.yuantong.request;

/**
 * 出库第一步：按运单号查询在库记录
 */
public class OutBoundCheckRequest extends MomStationBaseRequest {

    private String waybillNo;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
}
