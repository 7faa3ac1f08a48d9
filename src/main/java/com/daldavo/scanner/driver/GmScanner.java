/*
 * Scanner driver for a 9600-baud device, created once as a single instance that takes its port
 * path from preferences. Its clearReceiveBuffer does nothing. Its closeSerialHelper sends one
 * fixed command through transceive and sets the scanning flag. Its drainStaleData only clears that
 * flag, which ends the inherited read loop in throttleBeforeSend.
 */
package com.daldavo.scanner.driver;

import android.content.Context;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.serial.HexUtil;
import com.daldavo.serial.SerialConfig;
import com.daldavo.util.Mylog;

import java.io.IOException;

public class GmScanner extends SerialScanner {
    private static GmScanner instance3;

    private GmScanner(SerialConfig args) {
        super(args);
    }

    public static SerialScanner getInstance(Context ctx) {
        // The instance is built on the first call only, so the port path read then stays fixed for
        // later calls.
        if (instance3 == null) {
            String path = MyPreference.getInstance(ctx).getScannerSerialPath();

            SerialConfig cfg = new SerialConfig();
            cfg.setBaud(9600);
            cfg.setPath(path);
            instance3 = new GmScanner(cfg);
        }
        return instance3;
    }

    /**
     * Initialize scanner (nothing to do for this model)
     *
     * @throws IOException
     */
    @Override
    public synchronized void clearReceiveBuffer() throws IOException {


    }

    /**
     * Start scanner
     *
     * @throws IOException
     */
    @Override
    public synchronized void closeSerialHelper() throws IOException {
        Mylog.d("ScannerGM:startScanner called");

        // With no output stream the method logs and returns, leaving scanning unchanged.
        if (outputStream == null) {
            Mylog.e("ERROR: scanner!");
            return;
        }


        byte[] b = transceive(HexUtil.hexToBytes("7E000801000201ABCD"), 7, 100, 500);
        // Scanning is set whatever the reply holds, because b is only logged.
        scanning = true;

        Mylog.d("ScannerGM:start Scanner scanner return " + HexUtil.bytesToHex(b));
    }

    /**
     * Stop scanner
     *
     * @throws IOException
     */
    @Override
    public synchronized void drainStaleData() throws IOException {

        // No stop command goes to the device; clearing the flag makes the wait loop in
        // throttleBeforeSend exit on its next pass.
        scanning = false;

    }
}
