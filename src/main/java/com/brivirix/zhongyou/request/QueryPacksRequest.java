/*
 * Body for QueryPacks: a search string, page index and size, a start and end date and the login
 * context, all sent under their Java field names since none is annotated.
 */
package com.brivirix.zhongyou.request;

import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>快件列表查询的请求参数（分页与时间范围）</p>
 */
public class QueryPacksRequest {

    private String queryStr;
    /**
     * Page numbers and dates are strings, so no number or date format is checked here; the caller
     * must supply whatever form the server accepts.
     */
    private String pageIndex;
    private String pageSize;
    private String startDate;
    private String endDate;
    private LoginInfo thisUser;


    public String getEndDate() {
        return endDate;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getQueryStr() {
        return queryStr;
    }

    public String getStartDate() {
        return startDate;
    }

    public LoginInfo getThisUser() {
        return thisUser;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setThisUser(LoginInfo thisUser) {
        this.thisUser = thisUser;
    }
}
