package com.brivirix.yuantong.request;

/**
 * 入库上传时的包裹入库信息
 */
public class StageInCome {
    private String askAddress;
    private boolean autoHandonFlag;
    private String destPhone;
    private String empCode;
    private String empName;
    private String endCode;
    private String firstCode;
    private boolean isnewClient;
    private String logisticsCode;
    private String opUserId;
    private String orgCode;
    private String orgPhone;
    private int pickupCodeMode;
    private String rackNo;
    private boolean sendsms;
    private String stationAddress;
    private String stationCode;
    private String stationPhone;
    private String stationMobile;
    private String stationName;
    private boolean takeCodeCover;
    private String waybillNo;
    private String customerCode;
    private String customerName;
    private String deliveryEmpMobile;
    private String smsAddress;
    private String smsMobile;
    private String stationType;
    private boolean isHandSelect;
    private String cooperationPhone;

    public void setAskAddress(String askAddress) {
        this.askAddress = askAddress;
    }

    public void setAutoHandonFlag(boolean autoHandonFlag) {
        this.autoHandonFlag = autoHandonFlag;
    }

    public void setDestPhone(String destPhone) {
        this.destPhone = destPhone;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public void setIsnewClient(boolean isnewClient) {
        this.isnewClient = isnewClient;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setOpUserId(String opUserId) {
        this.opUserId = opUserId;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgPhone(String orgPhone) {
        this.orgPhone = orgPhone;
    }

    public void setPickupCodeMode(int pickupCodeMode) {
        this.pickupCodeMode = pickupCodeMode;
    }

    public void setRackNo(String rackNo) {
        this.rackNo = rackNo;
    }

    public void setSendsms(boolean sendsms) {
        this.sendsms = sendsms;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationPhone(String stationPhone) {
        this.stationPhone = stationPhone;
    }

    public void setStationMobile(String stationMobile) {
        this.stationMobile = stationMobile;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTakeCodeCover(boolean takeCodeCover) {
        this.takeCodeCover = takeCodeCover;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDeliveryEmpMobile(String deliveryEmpMobile) {
        this.deliveryEmpMobile = deliveryEmpMobile;
    }

    public void setSmsAddress(String smsAddress) {
        this.smsAddress = smsAddress;
    }

    public void setSmsMobile(String smsMobile) {
        this.smsMobile = smsMobile;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public void setIsHandSelect(boolean isHandSelect) {
        this.isHandSelect = isHandSelect;
    }

    public void setCooperationPhone(String cooperationPhone) {
        this.cooperationPhone = cooperationPhone;
    }
}
