package com.daldavo.locker.data;

/**
 * EventBus message: action says what happened ("UPLOG", "SHOWTOAST", "SAVE_IMG", "SEARCHKDPAY"),
 * msg carries the text or value that goes with it.
 */
public class MessageEvent {
    private final String action;
    private final String msg;

    public MessageEvent(String action, String msg) {
        this.action = action;
        this.msg = msg;
    }

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }
}
