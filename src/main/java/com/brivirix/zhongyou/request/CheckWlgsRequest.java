/*
 * Carries a waybill number and the login context to the CheckWlgsApiPara call; with no
 * @SerializedName, Gson sends them under the keys packNo and thisUser.
 */
package com.brivirix.zhongyou.request;

import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>物流公司接口参数校验的请求参数</p>
 */
public class CheckWlgsRequest {

    private String packNo;  // 快件电子面单号
    private LoginInfo thisUser;

    public CheckWlgsRequest() {
    }

    public String getPackNo() {
        return packNo;
    }

    public LoginInfo getThisUser() {
        return thisUser;
    }

    public void setPackNo(String packNo) {
        this.packNo = packNo;
    }

    public void setThisUser(LoginInfo thisUser) {
        this.thisUser = thisUser;
    }
}
