/*
 * Extends MomStationBaseRequest with a waybill number, a pick-up number and an
 * InBoundCheckResDataField, an object from the response package carried inside this request.
 */
package com.brivirix.yuantong.request;

import com.brivirix.yuantong.response.InBoundCheckResDataField;

public class PutIn2ndRequest extends MomStationBaseRequest {
    public InBoundCheckResDataField getInBoundCheckResDataField() {
        return inBoundCheckResDataField;
    }

    public String getPickUpNo() {
        return pickUpNo;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    /**
     * Keeps the reference that is passed in, so later changes to that object are visible through
     * this request.
     */
    public void setInBoundCheckResDataField(InBoundCheckResDataField inBoundCheckResDataField) {
        this.inBoundCheckResDataField = inBoundCheckResDataField;
    }

    public void setPickUpNo(String pickUpNo) {
        this.pickUpNo = pickUpNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    private String waybillNo;
    private String pickUpNo;
    private InBoundCheckResDataField inBoundCheckResDataField;
}
