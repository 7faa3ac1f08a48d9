/*
 * Body for QueryPackDetail, keyed PackNo, PackLsh and ThisUser. Unlike the sibling requests that
 * embed LoginInfo directly, the user here is a ThisUserBean whose six fields carry explicit
 * capitalized keys, filled from a LoginInfo by fromLoginInfo.
 */
package com.brivirix.zhongyou.request;

import com.google.gson.annotations.SerializedName;
import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>快件详情查询的请求参数</p>
 */
public class QueryPackDetailRequest {

    @SerializedName("PackNo")
    private String packNo;  // 快件电子面单号
    @SerializedName("PackLsh")
    private String packLsh;  // 邮件流水号
    @SerializedName("ThisUser")
    private ThisUserBean thisUser;

    public QueryPackDetailRequest() {
    }

    /**
     * Copies account, password, JGBH, SFDM, CZYID and access token from the login object into a
     * new bean, returning null for a null input. It does not touch any request instance; the
     * caller must pass the result to setThisUser, and a null result leaves ThisUser out of the
     * JSON.
     */
    public static  ThisUserBean fromLoginInfo(LoginInfo loginInfo){
        if (loginInfo==null){
            return null;
        }
        // Only these six values are copied into the bean, so it serializes with at most these six
        // keys.
        ThisUserBean bean = new ThisUserBean();
        bean.setAccount(loginInfo.getAccount());
        bean.setPassword(loginInfo.getPassword());
        bean.setJgbh(loginInfo.getJgbh());
        bean.setSfdm(loginInfo.getSfdm());
        bean.setCzyid(loginInfo.getCzyid());
        bean.setAccessToken(loginInfo.getAccessToken());
        return bean;
    }

    public String getPackLsh() {
        return packLsh;
    }

    public String getPackNo() {
        return packNo;
    }

    public ThisUserBean getThisUser() {
        return thisUser;
    }

    public void setPackLsh(String packLsh) {
        this.packLsh = packLsh;
    }

    public void setPackNo(String packNo) {
        this.packNo = packNo;
    }

    public void setThisUser(ThisUserBean thisUser) {
        this.thisUser = thisUser;
    }

    /**
     * Static so it can be built without a request instance; its keys Account, Password, JGBH,
     * CZYID, SFDM and AccessToken are fixed by annotation, so renaming the Java fields does not
     * change the wire format.
     */
    public static class ThisUserBean {

        @SerializedName("Account")
        private String account;
        @SerializedName("Password")
        private String password;
        @SerializedName("JGBH")
        private String jgbh;
        @SerializedName("CZYID")
        private String czyid;
        @SerializedName("SFDM")
        private String sfdm;
        @SerializedName("AccessToken")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getAccount() {
            return account;
        }

        public String getCzyid() {
            return czyid;
        }

        public String getJgbh() {
            return jgbh;
        }

        public String getPassword() {
            return password;
        }

        public String getSfdm() {
            return sfdm;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setCzyid(String czyid) {
            this.czyid = czyid;
        }

        public void setJgbh(String jgbh) {
            this.jgbh = jgbh;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSfdm(String sfdm) {
            this.sfdm = sfdm;
        }
    }
}
