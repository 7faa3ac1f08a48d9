/*
 * Pairs the login context with one TargetPackInfo for the ReSendSms call; both go out under the
 * field names thisUserInfo and targetPackInfo, and an unset one is omitted.
 */
package com.brivirix.zhongyou.request;

import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>重新发送短信通知的请求参数</p>
 */
public class ReSendSmsRequest {

    private LoginInfo thisUserInfo;
    private TargetPackInfo targetPackInfo;

    public TargetPackInfo getTargetPackInfo() {
        return targetPackInfo;
    }

    public LoginInfo getThisUserInfo() {
        return thisUserInfo;
    }

    public void setTargetPackInfo(TargetPackInfo targetPackInfo) {
        this.targetPackInfo = targetPackInfo;
    }

    public void setThisUserInfo(LoginInfo thisUserInfo) {
        this.thisUserInfo = thisUserInfo;
    }
}
