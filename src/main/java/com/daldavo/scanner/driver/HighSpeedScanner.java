/*
 * Scanner driver for a 115200-baud device, created once with the port path from preferences.
 * clearReceiveBuffer writes a setup command and pauses 300 ms. closeSerialHelper writes a start
 * command and sets the scanning flag. drainStaleData writes a stop command when a stream exists,
 * then clears the flag. Its start and stop byte sequences differ from the base class, and reading
 * is inherited from SerialScanner.throttleBeforeSend.
 */
package com.daldavo.scanner.driver;

import android.content.Context;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.serial.HexUtil;
import com.daldavo.serial.SerialConfig;
import com.daldavo.util.Mylog;

import java.io.IOException;

public class HighSpeedScanner extends SerialScanner {
    /**
     * This is a separate field from the base and Gm singletons, so each driver type keeps its own
     * instance and baud rate.
     */
    private static SerialScanner instance2;

    private HighSpeedScanner(SerialConfig args) {
        super(args);
    }

    public static SerialScanner getInstance(Context ctx) {
        if (instance2 == null) {
            String path = MyPreference.getInstance(ctx).getScannerSerialPath();
            SerialConfig cfg = new SerialConfig();
            cfg.setBaud(115200);
            cfg.setPath(path);
            instance2 = new HighSpeedScanner(cfg);
        }
        return instance2;
    }

    /**
     * Initialize scanner
     *
     * @throws IOException
     */
    @Override
    public synchronized void clearReceiveBuffer() throws IOException {
        Mylog.d("InitScanner called");

        if (outputStream == null) {
            Mylog.e("ERROR: scanner!");
            return;
        }

        //高速扫码枪
        outputStream.write(HexUtil.hexToBytes("1A4B0D3830303030362E"));
        // Pauses 300 ms before returning, shorter than the base class's 500 ms, so the next
        // command is not written straight after setup.
        sleepMillis(300);

    }

    /**
     * Start scanner
     *
     * @throws IOException
     */
    @Override
    public synchronized void closeSerialHelper() throws IOException {
        Mylog.d("startScanner called");

        if (outputStream == null) {
            Mylog.e("ERROR: scanner!");
            return;
        }

        //高速扫码枪
        outputStream.write(HexUtil.hexToBytes("1A540D"));
        scanning = true;
        Mylog.d("startScanner End");
    }

    /**
     * Stop scanner
     *
     * @throws IOException
     */
    @Override
    public synchronized void drainStaleData() throws IOException {
        Mylog.d("stopScanner called");

        // Unlike start, stop clears scanning even when there is no stream, so a waiting reader can
        // still finish.
        if (outputStream != null)
            //高速扫码枪
            outputStream.write(HexUtil.hexToBytes("1A550D"));

        scanning = false;
        Mylog.d("stopScanner end");
    }
}
