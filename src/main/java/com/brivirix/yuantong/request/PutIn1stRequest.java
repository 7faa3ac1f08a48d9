/*
 * Adds a waybill number, a pick-up number and a logistics code to the fields inherited from
 * MomStationBaseRequest. Its accessors only read and write those three strings. PutIn2ndRequest
 * shares the first two fields.
 */
package com.brivirix.yuantong.request;

public class PutIn1stRequest extends MomStationBaseRequest {
    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getPickUpNo() {
        return pickUpNo;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setPickUpNo(String pickUpNo) {
        this.pickUpNo = pickUpNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    private String waybillNo;
    private String pickUpNo;
    private String logisticsCode;
}
