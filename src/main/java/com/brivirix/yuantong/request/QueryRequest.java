/*
 * Search-criteria bean with fourteen string filters and two int paging values, each with a plain
 * getter and setter and no validation. Unset strings stay null while unset paging values read as
 * 0, so the consumer decides what a page size or index of 0 means.
 */
package com.brivirix.yuantong.request;

public class QueryRequest {
    /**
     * Dates are raw strings: nothing here parses them or checks that beginDate comes before
     * endDate, so the caller or receiver must handle format and order.
     */
    private String beginDate;
    private String searchType;
    private String orgCode;
    private String empCode;
    private String searchValue;
    private String endDate;
    private String username;
    /**
     * Held as a String rather than a number, so a value such as "3" passes through unparsed and
     * non-numeric text is not rejected.
     */
    private String idleDays;
    private String queryFlag;
    private String logisticsCode;
    private String status;
    private String stationCode;
    private String smsStatus;
    private String ifIssue;
    /**
     * Primitive ints: a new instance has pageSize 0 and pageIndex 0, and the setters accept
     * negative values unchanged.
     */
    private int pageSize;
    private int pageIndex;


    public String getBeginDate() {
        return beginDate;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getIdleDays() {
        return idleDays;
    }

    public String getIfIssue() {
        return ifIssue;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getQueryFlag() {
        return queryFlag;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public String getSmsStatus() {
        return smsStatus;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setIdleDays(String idleDays) {
        this.idleDays = idleDays;
    }

    public void setIfIssue(String ifIssue) {
        this.ifIssue = ifIssue;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryFlag(String queryFlag) {
        this.queryFlag = queryFlag;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setSmsStatus(String smsStatus) {
        this.smsStatus = smsStatus;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
