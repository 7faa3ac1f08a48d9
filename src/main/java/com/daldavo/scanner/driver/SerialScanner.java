/*
 * Base barcode scanner over a serial port connection, created once at 9600 baud with the port path
 * from preferences. A caller writes the setup command with clearReceiveBuffer and the start
 * command with closeSerialHelper, then blocks in throttleBeforeSend for the next reply.
 * drainStaleData sends the stop command and clears scanning. The shared scanning flag gates the
 * read loop, so throttleBeforeSend returns null at once unless the start method has run and the
 * connection is up.
 */
package com.daldavo.scanner.driver;

import android.content.Context;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.serial.HexUtil;
import com.daldavo.serial.SerialConfig;
import com.daldavo.serial.SerialPortConnection;
import com.daldavo.util.Mylog;

import java.io.IOException;

public class SerialScanner extends SerialPortConnection {
    private static SerialScanner instance;
    /**
     * Set by the start method, cleared by the stop method, and checked on each pass of the read
     * loop.
     */
    protected boolean scanning = false;
    /**
     * Upper bound for the read wait, counted in 200 ms steps; subclasses can change it.
     */
    protected long maxWaitMs=10000;// default 10 Seconds

    protected SerialScanner(SerialConfig args) {
        super(args);
    }

    public static SerialScanner getInstance(Context ctx) {
        if (instance == null) {
            String path = MyPreference.getInstance(ctx).getScannerSerialPath();
            SerialConfig cfg = new SerialConfig();
            cfg.setBaud(9600);
            cfg.setPath(path);
            instance = new SerialScanner(cfg);
        }
        return instance;
    }

    /**
     * Initialize scanner
     *
     * @throws IOException
     */
    public synchronized void clearReceiveBuffer() throws IOException {
        Mylog.d("InitScanner called");

        if (outputStream == null) {
            Mylog.e("ERROR: scanner!");
            return;
        }

        outputStream.write(HexUtil.hexToBytes("1A4B0D3830303030362E"));
        sleepMillis(500);

    }

    /**
     * Start scanner
     *
     * @throws IOException
     */
    public synchronized void closeSerialHelper() throws IOException {
        Mylog.d("startScanner called");

        if (outputStream == null) {
            Mylog.e("ERROR: scanner!");
            return;
        }

        outputStream.write(HexUtil.hexToBytes("02540D"));
        scanning = true;
        Mylog.d("startScanner End");
    }

    /**
     * Stop scanner
     *
     * @throws IOException
     */
    public synchronized void drainStaleData() throws IOException {
        Mylog.d("stopScanner called");

        if (outputStream != null)
            outputStream.write(HexUtil.hexToBytes("02550D"));

        scanning = false;

        Mylog.d("stopScanner end");
    }

    public synchronized String throttleBeforeSend() throws IOException {
        Mylog.d("getScannerDataLocked start MAX_WAIT_MS=" + maxWaitMs);
        //是否有多余的数据
        Mylog.d("mInputStream.available()=" + inputStream.available());
        // Throws away bytes already buffered, so an earlier scan is not returned as the new
        // result.
        inputStream.skip(inputStream.available());
        long waitTime = 0;
        // Besides the timeout, the loop ends when the connection drops or scanning is cleared.
        while (connected && scanning) {
            if (inputStream.available() > 0) {

                // Waits 100 ms after the first bytes arrive, so the rest of a scan can come in
                // before the buffer is sized.
                sleepMillis(100);

                Mylog.d("Avaliable size =" + inputStream.available());
                // The buffer is sized from available() at this moment, and the bytes are decoded
                // with the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                Mylog.d("get data=" + HexUtil.bytesToHex(buffer));
                return new String(buffer);
            }

            try {
                Mylog.d("waiting data");
                // wait releases this object's monitor, so drainStaleData can run during the pause
                // and clear scanning.
                wait(200);
                waitTime += 200;
                // With the default 10000 ms, waitTime is exactly 10000 after 50 waits, which is
                // not greater, so the break comes after the 51st wait, at about 10.2 s.
                if (waitTime > maxWaitMs) {
                    Mylog.d("timeout");
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes on, and waitTime does not grow for
                // that pass.
                Mylog.w(e);
            }
        }
        Mylog.d("return null");
        // Null covers a timeout, a lost connection or stopped scanning, with no data read in any
        // of these cases.
        return null;
    }
}
