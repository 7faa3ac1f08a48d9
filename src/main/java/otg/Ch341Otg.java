/*
 * Drives a USB serial adapter through the Ch341Driver kept in OtgApplication.driver. open stores
 * the driver, and for type "CH341" opens it, registers an OTG session in the
 * DeviceInformationTable and starts a receive thread. While the session's dev_mode is -1, the
 * thread routes chunks through recvDataHandle to detect the mode from the first complete frame;
 * afterwards each chunk goes directly to RecvData.CommandParsing. writeData and closeDriver act on
 * that same static driver, so they affect whichever driver was stored last.
 */
package otg;

import codec.ByteUtils;
import config.Settings2;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

import usb.serial.driver.Ch341Driver;

public class Ch341Otg {

    /**
     * Adapter type passed to open; disconnect closes the driver only when it equals "CH341".
     */
    String type = "";

    public Reader reader;
    private ReceiveThread recvThread;
    /**
     * Detection buffer; writeIndex counts valid bytes from index 0 and is reset once a frame is
     * found or the next chunk would not fit.
     */
    byte[] recvNetData = new byte[1024 * 100];
    int writeIndex = 0;
    public RecvData recvdata;
    public AsyncSocketState state;

    public Ch341Otg(MultiLableCallBack callback, Reader rd) {
        this.reader = rd;
        this.recvdata = new RecvData(callback, rd);
    }

    private class ReceiveThread extends Thread {
        public Boolean stopped = false;

        public void run() {
            while (!stopped) {
                try {
                    // Reads up to 1024 bytes with the driver's 100 ms timeout; an empty read sleeps
                    // 10 ms. Mode detection runs until state.dev_mode leaves -1, as in CdcOtgPort.
                    byte[] rbuf = new byte[1024];
                    int len = OtgApplication.driver.read(rbuf, rbuf.length);
                    if (len > 0) {
                        // Copies exactly len bytes so the parsers never see the unused tail of the
                        // 1024-byte buffer.
                        byte[] tmp = new byte[len];
                        System.arraycopy(rbuf, 0, tmp, 0, len);
                        if (state.dev_mode == -1) {
                            recvDataHandle(state, tmp);
                        } else {
                            recvData(tmp);
                        }
                    } else {
                        Thread.sleep(10);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    private void startRecvThread() {
        if (recvThread == null) {
            recvThread = new ReceiveThread();
            recvThread.start();
        }
    }

    private void stopRecvThread() {
        if (recvThread != null) {
            // Only raises the flag; the thread exits at its next loop check, after any read in
            // progress returns.
            recvThread.stopped = true;
            recvThread = null;
        }
    }

    public Boolean open(String type, Ch341Driver driver,DeviceInformationTable devInfoTable) {
        Boolean flag = false;
        // Stored before the type check, so the shared driver is replaced even when type is not
        // "CH341" and open returns false.
        OtgApplication.driver = driver;
        this.type = type;
        if (type.equals("CH341"))
        {
            // OpenOtgStep is set to 2 here and to 11 by initDriver if opening the driver throws.
            reader.OpenOtgStep = 2;
            flag = this.initDriver(type,devInfoTable);
        }
        return flag;
    }

    public Boolean closeDriver() {
        try {
            stopRecvThread();
            // The thread is flagged to stop before the driver closes; an exception from close
            // makes this return false.
            OtgApplication.driver.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public Boolean disconnect() {
        Boolean flag = false;
        if (type.equals("CH341")) {
            this.closeDriver();
        }
        return flag;
    }

    /**
     * Static: writes through the shared driver, so open must have stored one first.
     */
    public static void writeData(byte[] data) {
        OtgApplication.driver.write(data, data.length);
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
        // The session is registered before the thread starts, because the loop reads
        // state.dev_mode on every chunk.
        addClientState("OTG", tag_, devInfoTable);
        startRecvThread();
        return true;
    }

    public void recvData(byte[] recvData) {
        try {
            synchronized (recvData) {
                recvdata.CommandParsing(recvData, state);
                state.recvLength = recvData.length;
            }
        } catch (Exception e) {
        }
    }

    public void addClientState(String type, String com, DeviceInformationTable devinfo) {
        state = new AsyncSocketState();
        state.types = type;
        state.com = com;
        state.ip_addr = "";
        state.port = "--";
        state.dev = "";
        state.state = "";
        state.dev_mode = -1;
        // When Reader.DevMode is not -1 the mode is fixed now and frame detection never runs.
        if (Reader.DevMode != -1)
            state.dev_mode = Reader.DevMode;
        devinfo.AddDevice(state);
    }

    /**
     * Buffers until one frame shows the mode, as CdcOtgPort.recvDataHandle does.
     */
    public void recvDataHandle(AsyncSocketState state, byte[] recvData) {
        int count = recvData.length;
        int offset = 0;
        if (count > recvNetData.length) {
            offset = count - recvNetData.length;
            count = recvNetData.length;
        }
        // An oversized chunk keeps its last 102400 bytes; a chunk that would overflow discards
        // earlier buffered bytes by restarting at 0.
        if (writeIndex + count > recvNetData.length) {
            writeIndex = 0;
        }
        System.arraycopy(recvData, offset, recvNetData, writeIndex, count);
        writeIndex += count;
        for (int i = 0; i < writeIndex; i++) {
            if (recvNetData[i] == (byte) 0xBB && i + 2 < writeIndex) {
                // Byte i+2 is the length and end = i + length + 3; CR LF must follow end with at
                // least one more byte present.
                int end = i + (recvNetData[i + 2] & 0xFF) + 3;
                if (writeIndex > end + 3 && recvNetData[end + 1] == 0x0D && recvNetData[end + 2] == 0x0A) {
                    if (recvNetData[end + 3] == (byte) 0xBB) {
                        state.dev_mode = Settings2.count;
                    } else if (writeIndex > end + 8 && recvNetData[end + 3] == (byte) 0x7E && recvNetData[end + 4] == (byte) 0x7E) {
                        // Reached only when writeIndex > end + 8, so the four bytes end+5..end+8
                        // read as the identifier exist; end 5 needs at least 14 bytes.
                        state.dev_mode = Settings2.mode;
                        state.dev = ByteUtils.byteToHex(recvNetData[end + 5]) + ByteUtils.byteToHex(recvNetData[end + 6])
                                + ByteUtils.byteToHex(recvNetData[end + 7]) + ByteUtils.byteToHex(recvNetData[end + 8]);
                    } else {
                        // Neither marker follows CR LF, so the scan moves on to the next index.
                        continue;
                    }
                    // Both modes parse the whole buffer, bytes before the frame included, then
                    // clear it so detection starts empty.
                    byte[] bb = new byte[writeIndex];
                    System.arraycopy(recvNetData, 0, bb, 0, writeIndex);
                    recvdata.CommandParsing(bb, state);
                    state.recvLength = bb.length;
                    writeIndex = 0;
                    break;
                }
            }
        }
    }

}
