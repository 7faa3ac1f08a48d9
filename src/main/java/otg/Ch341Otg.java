package otg;

import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

import usb.serial.driver.Ch341Driver;

/**
 * Opens and closes the driver stored in OtgApplication.driver. Only the exact type string "CH341"
 * is handled.
 */
public class Ch341Otg {

    String type = "";

    public Reader reader;
    private ReceiveThread recvThread;
    byte[] recvNetData = new byte[1024 * 100];
    int writeIndex = 0;
    public RecvData recvdata;

    public Ch341Otg(MultiLableCallBack callback, Reader rd) {
        this.reader = rd;
        this.recvdata = new RecvData(callback, rd);
    }

    private class ReceiveThread extends Thread {
        public Boolean stopped;
    }

    private void stopRecvThread() {
        if (recvThread != null) {
            recvThread.stopped = true;
            recvThread = null;
        }
    }

    public Boolean open(String type, Ch341Driver driver,DeviceInformationTable devInfoTable) {
        Boolean flag = false;
        // Stored before the type check, so it replaces any earlier driver even when type is not
        // "CH341".
        OtgApplication.driver = driver;
        this.type = type;
        if (type.equals("CH341"))
        {
            // OpenOtgStep is 2 while opening and is set to 11 when driver.open throws.
            reader.OpenOtgStep = 2;
            flag = this.initDriver(type,devInfoTable);
        }
        return flag;
    }

    public Boolean closeDriver() {
        try {
            stopRecvThread();
            OtgApplication.driver.close();
        } catch (Exception e) {
            return false;
        }
        // not reached: the driver call does not return normally
        throw null;
    }

    public Boolean disconnect() {
        Boolean flag = false;
        if (type.equals("CH341")) {
            this.closeDriver();
        }
        // Always returns false, whether or not the driver was closed.
        return flag;
    }

    /**
     * Static, so open must have stored a driver first.
     */
    public static void writeData(byte[] data) {
        OtgApplication.driver.write(data, data.length);
        // not reached: the driver call does not return normally
        throw null;
    }

    public Boolean initDriver(String tag_,DeviceInformationTable devInfoTable) {
        Boolean flag = false;
        try {
            OtgApplication.driver.open();
        } catch (Exception e) {
            reader.OpenOtgStep = 11;
            String error = String.format("%s", e);
            Reader.OpenOtgSerialPortErrorMsg = error;
            return flag;

        }
        // not reached: the driver call does not return normally
        throw null;
    }

}
