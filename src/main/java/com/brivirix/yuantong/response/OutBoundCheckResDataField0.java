package com.brivirix.yuantong.response;

/**
 * 出库第一步返回的在库记录，原样带回出库第二步
 */
public class OutBoundCheckResDataField0 {
    private String id;
    private String waybillNo;
    private String logisticsCode;
    private String stationCode;
    private String takeCode;
    private String empName;

    public String getEmpName() {
        return empName;
    }
}
