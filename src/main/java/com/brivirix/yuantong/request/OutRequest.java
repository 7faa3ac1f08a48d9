/*
 * Mutable bean holding one record as ten strings and one int, with a no-argument constructor, a
 * getter and setter per field, and no checks or logic. RealOut groups a list of these, so a batch
 * is built by filling several instances and then setting that list.
 */
package com.brivirix.yuantong.request;

public class OutRequest {
    private String username;
    private String orgCode;
    private String empCode;
    private String empName;
    private String id;
    private String waybillNo;
    private String logisticsCode;
    private String recieverSignoff;
    /**
     * Primitive int, so an unset value reads as 0 rather than null, and a reader cannot tell
     * "never set" from an explicit 0.
     */
    private int homeDeliverSignType;
    private String recieverPhone;
    private String stationCode;

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public int getHomeDeliverSignType() {
        return homeDeliverSignType;
    }

    public String getId() {
        return id;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getRecieverPhone() {
        return recieverPhone;
    }

    public String getRecieverSignoff() {
        return recieverSignoff;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getUsername() {
        return username;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    /**
     * Stores the value as given with no range check, so any int, negatives included, is kept.
     */
    public void setHomeDeliverSignType(int homeDeliverSignType) {
        this.homeDeliverSignType = homeDeliverSignType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setRecieverPhone(String recieverPhone) {
        this.recieverPhone = recieverPhone;
    }

    public void setRecieverSignoff(String recieverSignoff) {
        this.recieverSignoff = recieverSignoff;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
}
