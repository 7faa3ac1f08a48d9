/*
 * Parameter bean for a check call: nine strings for station, parcel, phone, rack and operator,
 * eight boolean switches and one int mode, each reached only through its accessor pair. No logic
 * links the fields. Every boolean starts false and pickupCodeMode starts at 0, so a default
 * instance has all switches off.
 */
package com.brivirix.yuantong.request;

public class StageAsyncCheckRequest {
    private String stationCode;
    private String logisticsCode;
    private String waybillNo;
    private String destPhone;
    /**
     * Stored apart from destPhone: nothing here derives it from destPhone or checks its length, so
     * the caller must keep the two consistent.
     */
    private String laterFourPhone;
    private String rackNo;
    private String endCode;
    private String opUserId;
    private String firstCode;
    private boolean firstCodeLevelFlag;
    private boolean queryLatestFlag;
    private boolean quick;
    private boolean rackNoLevelFlag;
    /**
     * Int mode with no enum or range check, so an instance where it is never set carries 0.
     */
    private int pickupCodeMode;
    /**
     * This field and the next keep the "is" prefix while their accessors drop it. Bean-property
     * tools therefore see changeMaxTakeCode and newVersionTakeCodeCheck, while field-based
     * serializers such as Gson use the prefixed field names. Renaming either side changes one of
     * these keys.
     */
    private boolean isChangeMaxTakeCode;
    private boolean isNewVersionTakeCodeCheck;
    private boolean logisticsCodeIdentify;
    private boolean ytdCheckFlag;

    public String getDestPhone() {
        return destPhone;
    }

    public String getEndCode() {
        return endCode;
    }

    public String getFirstCode() {
        return firstCode;
    }

    public String getLaterFourPhone() {
        return laterFourPhone;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getOpUserId() {
        return opUserId;
    }

    public int getPickupCodeMode() {
        return pickupCodeMode;
    }

    public String getRackNo() {
        return rackNo;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public boolean isChangeMaxTakeCode() {
        return isChangeMaxTakeCode;
    }

    public boolean isFirstCodeLevelFlag() {
        return firstCodeLevelFlag;
    }

    public boolean isLogisticsCodeIdentify() {
        return logisticsCodeIdentify;
    }

    public boolean isNewVersionTakeCodeCheck() {
        return isNewVersionTakeCodeCheck;
    }

    public boolean isQueryLatestFlag() {
        return queryLatestFlag;
    }

    public boolean isQuick() {
        return quick;
    }

    public boolean isRackNoLevelFlag() {
        return rackNoLevelFlag;
    }

    public boolean isYtdCheckFlag() {
        return ytdCheckFlag;
    }

    /**
     * Assigns without "this." because the parameter name differs from the field name
     * isChangeMaxTakeCode, so the parameter does not hide the field.
     */
    public void setChangeMaxTakeCode(boolean changeMaxTakeCode) {
        isChangeMaxTakeCode = changeMaxTakeCode;
    }

    public void setDestPhone(String destPhone) {
        this.destPhone = destPhone;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public void setFirstCodeLevelFlag(boolean firstCodeLevelFlag) {
        this.firstCodeLevelFlag = firstCodeLevelFlag;
    }

    public void setLaterFourPhone(String laterFourPhone) {
        this.laterFourPhone = laterFourPhone;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setLogisticsCodeIdentify(boolean logisticsCodeIdentify) {
        this.logisticsCodeIdentify = logisticsCodeIdentify;
    }

    /**
     * Same pattern as setChangeMaxTakeCode: the unprefixed parameter writes the prefixed field
     * directly.
     */
    public void setNewVersionTakeCodeCheck(boolean newVersionTakeCodeCheck) {
        isNewVersionTakeCodeCheck = newVersionTakeCodeCheck;
    }

    public void setOpUserId(String opUserId) {
        this.opUserId = opUserId;
    }

    public void setPickupCodeMode(int pickupCodeMode) {
        this.pickupCodeMode = pickupCodeMode;
    }

    public void setQueryLatestFlag(boolean queryLatestFlag) {
        this.queryLatestFlag = queryLatestFlag;
    }

    public void setQuick(boolean quick) {
        this.quick = quick;
    }

    public void setRackNo(String rackNo) {
        this.rackNo = rackNo;
    }

    public void setRackNoLevelFlag(boolean rackNoLevelFlag) {
        this.rackNoLevelFlag = rackNoLevelFlag;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setYtdCheckFlag(boolean ytdCheckFlag) {
        this.ytdCheckFlag = ytdCheckFlag;
    }
}
