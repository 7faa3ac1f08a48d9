package ble;

/**
 * 蓝牙连接状态：state 为下列常量之一，message 为最近一次状态变化的说明。
 */
public class BleState {
    public static final int DISCONNECTED = 0;
    public static final int SCANNING = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int TIMEOUT = 4;

    public int state;
    public String message;

    public BleState(int state, String message) {
        this.state = state;
        this.message = message;
    }

    @Override
    public String toString() {
        return state + "," + message;
    }
}
