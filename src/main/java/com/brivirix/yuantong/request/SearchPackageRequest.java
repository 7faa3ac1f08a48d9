/*
 * Adds paging, a date range, a take code and a free query string to the MomStationBaseRequest
 * fields, with plain accessors and no checks.
 */
package com.brivirix.yuantong.request;

public class SearchPackageRequest extends MomStationBaseRequest {
    public String getEndDate() {
        return endDate;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public String getQueryStr() {
        return queryStr;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTakeCode() {
        return takeCode;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTakeCode(String takeCode) {
        this.takeCode = takeCode;
    }

    private String takeCode;
    /**
     * Dates are kept as strings, and nothing checks their format or that startDate comes before
     * endDate.
     */
    private String startDate;
    private String endDate;
    /**
     * Boxed Integer, unlike the int paging in QueryRequest, so an unset index or size stays null,
     * and unboxing it, as in int i = getPageIndex(), throws NullPointerException.
     */
    private Integer pageIndex;
    private Integer pageSize;
    private String queryStr;
}
