package com.brivirix.yuantong.response;

/**
 * 圆通登录返回的账号会话；serialNo 由本机登录时写入
 */
public class LoginResponse {
    private String account;
    private String password;
    private String mobile;
    private String userName;
    private String empCode;
    private String orgCode;
    private String stationCode;
    private String token;
    private String serialNo;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getToken() {
        return token;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
