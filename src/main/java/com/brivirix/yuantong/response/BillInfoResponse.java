package com.brivirix.yuantong.response;

/**
 * 入库检查返回的包裹详情（收件人手机号为密文）
 */
public class BillInfoResponse {
    private String destPhone;
    private String askAddress;
    private String empCode;
    private String empName;
    private boolean isnewClient;
    private String logisticsCode;
    private String orgPhone;
    private String stationAddress;
    private String stationCode;
    private String stationPhone;
    private String stationMobile;
    private String stationName;
    private String customerCode;
    private String customerName;
    private String deliveryEmpMobile;
    private String smsAddress;
    private String smsMobile;
    private String stationType;

    public String getDestPhone() {
        return destPhone;
    }

    public String getAskAddress() {
        return askAddress;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public boolean isIsnewClient() {
        return isnewClient;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getOrgPhone() {
        return orgPhone;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationPhone() {
        return stationPhone;
    }

    public String getStationMobile() {
        return stationMobile;
    }

    public String getStationName() {
        return stationName;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDeliveryEmpMobile() {
        return deliveryEmpMobile;
    }

    public String getSmsAddress() {
        return smsAddress;
    }

    public String getSmsMobile() {
        return smsMobile;
    }

    public String getStationType() {
        return stationType;
    }
}
