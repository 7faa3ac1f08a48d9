package com.daldavo.locker.ui.events;

/**
 * 修改驿站取件码规则的结果: reason is the text to show.
 */
public class EventUpdatePickUpCodeRule {
    private boolean success;
    private String reason;

    public EventUpdatePickUpCodeRule(boolean success, String reason) {
        this.success = success;
        this.reason = reason;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }
}
