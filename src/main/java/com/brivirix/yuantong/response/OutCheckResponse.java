package com.brivirix.yuantong.response;

/**
 * 出库/异常出库前查询到的在库记录
 */
public class OutCheckResponse {
    private String id;
    private String waybillNo;
    private String logisticsCode;
    private String orgCode;
    private String statusCode;
    private String empCode;
    private String empName;
    private String destPhone;

    public String getId() {
        return id;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public String getDestPhone() {
        return destPhone;
    }
}
