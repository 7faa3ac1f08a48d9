package com.brivirix.zhongyou.request;

/**
 * <p>账号密码登录的请求参数</p>
 */
public class LoginRequest {

    private String account;
    private String password;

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
}
