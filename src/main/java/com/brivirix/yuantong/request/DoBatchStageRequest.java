/*
 * Body for the relay's DoBatchStageAndCabinetOutBound call: the inherited thisUser identity plus a
 * waybill number, logistics code, title and content. Every field is a String that stays null until
 * set, and nothing here checks them before the request is built.
 */
package com.brivirix.yuantong.request;

public class DoBatchStageRequest extends MomStationBaseRequest {

    private String waybillNo;
    private String logisticsCode;
    /**
     * title and content are free text with no length, format or null check here.
     */
    private String title;
    private String content;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
