/*
 * Holds one login's credentials and identifiers as a plain bean that Gson can fill from or write
 * to JSON. Each field is private and reached only through its matching getter and setter, which
 * store and return values without checks.
 */
package com.brivirix.zhongyou.utils;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    private String account;
    private String password;
    private String sfdm;
    private String jgbh;
    /**
     * Gson reads and writes this field under the JSON key "AccessToken"; every other field uses
     * its own field name as the key.
     */
    @SerializedName("AccessToken")
    private String accessToken;
    private String czyid;

    // Getters and Setters
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSfdm() {
        return sfdm;
    }

    public void setSfdm(String sfdm) {
        this.sfdm = sfdm;
    }

    public String getJgbh() {
        return jgbh;
    }

    public void setJgbh(String jgbh) {
        this.jgbh = jgbh;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCzyid() {
        return czyid;
    }

    public void setCzyid(String czyid) {
        this.czyid = czyid;
    }
}
