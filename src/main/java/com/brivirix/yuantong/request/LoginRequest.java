/*
 * Body for ApiService.login with four String fields, ip, rand, sendSmsCode and username, each null
 * until set. The caller must supply all four values before posting; nothing here fills or
 * validates them.
 */
package com.brivirix.yuantong.request;

public class LoginRequest {

    private String ip;
    private String rand;
    private String sendSmsCode;
    private String username;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRand() {
        return rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public String getSendSmsCode() {
        return sendSmsCode;
    }

    public void setSendSmsCode(String sendSmsCode) {
        this.sendSmsCode = sendSmsCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
