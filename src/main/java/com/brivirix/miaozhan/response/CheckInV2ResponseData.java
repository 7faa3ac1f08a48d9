/*
 * Holds the result for one checked-in parcel: the waybill number, the company id, the assigned
 * pick-up code and the recipient name, plus a per-parcel success flag.
 */
package com.brivirix.miaozhan.response;

import java.math.BigInteger;

public class CheckInV2ResponseData {
    private BigInteger companyId;
    private String pickUpCode;
    private String receverName;
    /**
     * A primitive boolean, so it reads false when the field was never set, and that cannot be told
     * apart from an explicit failure.
     */
    private boolean success;
    private String waybillNo;

    public BigInteger getCompanyId() {
        return companyId;
    }

    public void setCompanyId(BigInteger companyId) {
        this.companyId = companyId;
    }

    public String getPickUpCode() {
        return pickUpCode;
    }

    public void setPickUpCode(String pickUpCode) {
        this.pickUpCode = pickUpCode;
    }

    public String getReceverName() {
        return receverName;
    }

    public void setReceverName(String receverName) {
        this.receverName = receverName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
}
