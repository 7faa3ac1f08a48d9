/*
 * Request body for both out-stage check calls in ApiService, holding a waybill number, a logistics
 * code and a station code. All three are Strings that stay null until set.
 */
package com.brivirix.yuantong.request;

public class CheckNormalOutStage {

    private String waybillNo;
    private String logisticsCode;
    /**
     * The same calls also send stationCode as a header. The two values are set separately, and
     * nothing here makes them match.
     */
    private String stationCode;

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
}
