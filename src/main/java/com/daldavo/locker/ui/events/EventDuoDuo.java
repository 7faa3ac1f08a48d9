package com.daldavo.locker.ui.events;

/**
 * 多多买菜账号登录结果的事件
 */
public class EventDuoDuo {
    private boolean success;
    private String msg;

    public EventDuoDuo(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
