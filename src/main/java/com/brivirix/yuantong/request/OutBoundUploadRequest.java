/*
 * Body for the relay's OutBoundUpload call, holding the inherited thisUser, the waybill number,
 * the pickup person's name and an OutBoundCheckResDataField0 object. That last field has a
 * response-package type, so a caller can place a check result straight into the upload body.
 */
package com.brivirix.yuantong.request;

import com.brivirix.yuantong.response.OutBoundCheckResDataField0;

public class OutBoundUploadRequest extends MomStationBaseRequest {

    private String waybillNo;
    private String pickUpPersonName;
    /**
     * Held by reference and never copied. If it is left null, the body carries no check data.
     */
    private OutBoundCheckResDataField0 outBoundCheckResDataField0;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getPickUpPersonName() {
        return pickUpPersonName;
    }

    public void setPickUpPersonName(String pickUpPersonName) {
        this.pickUpPersonName = pickUpPersonName;
    }

    public OutBoundCheckResDataField0 getOutBoundCheckResDataField0() {
        return outBoundCheckResDataField0;
    }

    public void setOutBoundCheckResDataField0(OutBoundCheckResDataField0 outBoundCheckResDataField0) {
        this.outBoundCheckResDataField0 = outBoundCheckResDataField0;
    }

}
