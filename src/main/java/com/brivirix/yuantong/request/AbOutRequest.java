/*
 * A mutable bean of eleven String fields: waybill and logistics codes, a recipient phone, a cause
 * split into head and body, and identifiers for an employee, organisation, station and user. There
 * is no validation. Each getter returns what its setter last stored, or null if the setter was
 * never called.
 */
package com.brivirix.yuantong.request;

public class AbOutRequest {

    private String waybillNo;
    private String logisticsCode;
    private String recieverPhone;
    /**
     * causeHead and causeBody are stored separately; nothing here joins them, trims them or limits
     * their length.
     */
    private String causeHead;
    private String causeBody;
    /**
     * Kept as a String, so a numeric identifier must be converted by the caller before it is set.
     */
    private String id;
    /**
     * The remaining five fields are independent strings. Nothing ties empCode to empName or
     * orgCode to stationCode, so callers must keep them consistent.
     */
    private String empCode;
    private String empName;
    private String orgCode;
    private String stationCode;
    private String username;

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

    public String getRecieverPhone() {
        return recieverPhone;
    }

    public void setRecieverPhone(String recieverPhone) {
        this.recieverPhone = recieverPhone;
    }

    public String getCauseHead() {
        return causeHead;
    }

    public void setCauseHead(String causeHead) {
        this.causeHead = causeHead;
    }

    public String getCauseBody() {
        return causeBody;
    }

    public void setCauseBody(String causeBody) {
        this.causeBody = causeBody;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
