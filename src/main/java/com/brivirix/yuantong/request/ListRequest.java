/*
 * A bean pairing a DataBean of search filters with the session values deviceType, digest, orgCode,
 * serialNo, stationCode and username. The ApiService calls send digest, orgCode, serialNo and
 * stationCode as headers, whereas this class carries them as fields of the object itself. Every
 * field starts null, and nothing here fills or checks any of them.
 */
package com.brivirix.yuantong.request;

public class ListRequest {
    /**
     * Starts null; setData stores the given DataBean by reference, so later changes to that
     * DataBean show up here.
     */
    private DataBean data;
    private String deviceType;
    private String digest;
    private String orgCode;
    private String serialNo;
    private String stationCode;
    private String username;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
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

    /**
     * Static nested, so it can be created without an outer ListRequest and attached later with
     * setData. Every filter except timeType is a String, including the paging values. For example,
     * page index 2 with 20 rows per page is set as "2" and "20", and a non-numeric string is not
     * rejected here.
     */
    public static class DataBean {

        /**
         * beginDate and endDate are free-form strings; no format is checked, and nothing checks
         * that the begin date precedes the end date.
         */
        private String beginDate;
        private String endDate;
        /**
         * ifIssue, ifSign, smsStatus and sortFlag are also plain strings, so flag-like values
         * travel as text, and an unset one stays null.
         */
        private String ifIssue;
        private String ifSign;
        private String logisticsCode;
        private String opType;
        private String pageIndex;
        private String pageSize;
        private String searchValue;
        private String smsStatus;
        private String sortFlag;
        /**
         * A boxed Integer, so it can be null. Unboxing an unset value into an int throws a
         * NullPointerException.
         */
        private Integer timeType;

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getIfIssue() {
            return ifIssue;
        }

        public void setIfIssue(String ifIssue) {
            this.ifIssue = ifIssue;
        }

        public String getIfSign() {
            return ifSign;
        }

        public void setIfSign(String ifSign) {
            this.ifSign = ifSign;
        }

        public String getLogisticsCode() {
            return logisticsCode;
        }

        public void setLogisticsCode(String logisticsCode) {
            this.logisticsCode = logisticsCode;
        }

        public String getOpType() {
            return opType;
        }

        public void setOpType(String opType) {
            this.opType = opType;
        }

        public String getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(String pageIndex) {
            this.pageIndex = pageIndex;
        }

        public String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public String getSearchValue() {
            return searchValue;
        }

        public void setSearchValue(String searchValue) {
            this.searchValue = searchValue;
        }

        public String getSmsStatus() {
            return smsStatus;
        }

        public void setSmsStatus(String smsStatus) {
            this.smsStatus = smsStatus;
        }

        public String getSortFlag() {
            return sortFlag;
        }

        public void setSortFlag(String sortFlag) {
            this.sortFlag = sortFlag;
        }

        public Integer getTimeType() {
            return timeType;
        }

        public void setTimeType(Integer timeType) {
            this.timeType = timeType;
        }
    }
}
