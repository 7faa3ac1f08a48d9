/*
 * Body for ApiService.inBoundCheck, describing one waybill with its waybill, logistics and station
 * codes and operator id. It also carries the pickup-code settings rackNo, firstCode and endCode
 * with a numeric mode, two phone fields, and five boolean switches. It is a plain bean with no
 * logic. String fields default to null, while the int and the booleans default to 0 and false, so
 * those always hold a concrete value when sent.
 */
package com.brivirix.yuantong.request;

public class InBoundCheckRequest {

    private String waybillNo;
    private String logisticsCode;
    private String stationCode;
    /**
     * A primitive int, so an unset mode is 0 and cannot be told apart from an explicit 0. No range
     * is enforced here; any int is accepted.
     */
    private int pickupCodeMode;
    /**
     * rackNo, firstCode and endCode have the same names as ConfigValue's fields, but nothing links
     * the two classes; values must be copied over by hand.
     */
    private String rackNo;
    private String firstCode;
    private String endCode;
    /**
     * laterFourPhone and destPhone are independent. The setters do not check that the first is
     * four characters long or that it matches the end of destPhone.
     */
    private String laterFourPhone;
    private String destPhone;
    private String opUserId;
    /**
     * All five flags are primitive booleans, so any flag left unset is sent as false; a caller
     * wanting true must set it on every new instance.
     */
    private boolean rackNoLevelFlag;
    private boolean firstCodeLevelFlag;
    private boolean logisticsCodeIdentify;
    private boolean queryLatestFlag;
    private boolean quick;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public int getPickupCodeMode() {
        return pickupCodeMode;
    }

    public void setPickupCodeMode(int pickupCodeMode) {
        this.pickupCodeMode = pickupCodeMode;
    }

    public String getRackNo() {
        return rackNo;
    }

    public void setRackNo(String rackNo) {
        this.rackNo = rackNo;
    }

    public String getFirstCode() {
        return firstCode;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getLaterFourPhone() {
        return laterFourPhone;
    }

    public void setLaterFourPhone(String laterFourPhone) {
        this.laterFourPhone = laterFourPhone;
    }

    public String getDestPhone() {
        return destPhone;
    }

    public void setDestPhone(String destPhone) {
        this.destPhone = destPhone;
    }

    public String getOpUserId() {
        return opUserId;
    }

    public void setOpUserId(String opUserId) {
        this.opUserId = opUserId;
    }

    public boolean isRackNoLevelFlag() {
        return rackNoLevelFlag;
    }

    public void setRackNoLevelFlag(boolean rackNoLevelFlag) {
        this.rackNoLevelFlag = rackNoLevelFlag;
    }

    public boolean isFirstCodeLevelFlag() {
        return firstCodeLevelFlag;
    }

    public void setFirstCodeLevelFlag(boolean firstCodeLevelFlag) {
        this.firstCodeLevelFlag = firstCodeLevelFlag;
    }

    public boolean isLogisticsCodeIdentify() {
        return logisticsCodeIdentify;
    }

    public void setLogisticsCodeIdentify(boolean logisticsCodeIdentify) {
        this.logisticsCodeIdentify = logisticsCodeIdentify;
    }

    public boolean isQueryLatestFlag() {
        return queryLatestFlag;
    }

    public void setQueryLatestFlag(boolean queryLatestFlag) {
        this.queryLatestFlag = queryLatestFlag;
    }

    public boolean isQuick() {
        return quick;
    }

    public void setQuick(boolean quick) {
        this.quick = quick;
    }
}
