package com.brivirix.yuantong.request;

/**
 * 获取登录短信验证码的请求
 */
public class SendSmsRequest {

    private String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
