package com.brivirix.yuantong.response;

/**
 * 图形验证码校验结果
 */
public class CheckRandom {
    private boolean checkRandomFlag;

    public boolean isCheckRandomFlag() {
        return checkRandomFlag;
    }
}
