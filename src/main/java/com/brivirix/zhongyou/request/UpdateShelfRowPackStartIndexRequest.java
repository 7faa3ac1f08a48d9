/*
 * Body for UpdateShelfRowPackStartIndex, sending the login context with an HHGZ value and three
 * code strings under the capitalized keys ThisUser, HHGZ, FirstCode, SecondCode and ThirdCode.
 */
package com.brivirix.zhongyou.request;

import com.google.gson.annotations.SerializedName;
import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>更新货架行包裹起始序号的请求参数</p>
 */
public class UpdateShelfRowPackStartIndexRequest {

    /**
     * Embeds LoginInfo directly, so its inner keys follow LoginInfo's own fields, not the
     * ThisUserBean names.
     */
    @SerializedName("ThisUser")
    private LoginInfo thisUser;
    @SerializedName("HHGZ")
    private String hhgz;
    /**
     * The three codes are independent strings with no checks between them; any left null is
     * omitted from the JSON rather than sent empty.
     */
    @SerializedName("FirstCode")
    private String firstCode;
    @SerializedName("SecondCode")
    private String secondCode;
    @SerializedName("ThirdCode")
    private String thirdCode;

    public String getFirstCode() {
        return firstCode;
    }

    public String getHhgz() {
        return hhgz;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public LoginInfo getThisUser() {
        return thisUser;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public void setHhgz(String hhgz) {
        this.hhgz = hhgz;
    }

    public void setSecondCode(String secondCode) {
        this.secondCode = secondCode;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public void setThisUser(LoginInfo thisUser) {
        this.thisUser = thisUser;
    }
}
