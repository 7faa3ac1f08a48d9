package com.brivirix.zhongyou.request;

import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>退件（退回快递员）的请求参数</p>
 */
public class ReturnPackRequest {

    private LoginInfo thisUserInfo;
    private String V_YJLSH;
    private String code;
    private String reason;
    private String message;

    public void setThisUserInfo(LoginInfo thisUserInfo) {
        this.thisUserInfo = thisUserInfo;
    }

    public String getV_YJLSH() {
        return V_YJLSH;
    }

    public void setV_YJLSH(String v_YJLSH) {
        this.V_YJLSH = v_YJLSH;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
