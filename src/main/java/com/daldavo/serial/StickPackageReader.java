package com.daldavo.serial;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import tp.xmaihh.serialport.stick.AbsStickPackageHelper;

public class StickPackageReader implements AbsStickPackageHelper {

    /**
     * 读取当前可用的串口数据（最多512字节），没有读到数据时返回null。
     */
    @Override
    public byte[] execute(InputStream inputStream) {

        if (inputStream == null) {
            return null;
        }

        try {
            byte[] buf = new byte[512];
            int available = 0;

            try {
                available = inputStream.available();
            } catch (IOException e) {
                available = 0;
            }

            // The read is capped at what available() reports and at 512 bytes.
            if (available > 0) {
                int need = Math.min(buf.length, available);
                int nb = inputStream.read(buf, 0, need);
                if (nb > 0) {
                    return Arrays.copyOf(buf, nb);
                }
            }

            // A plain read of up to 512 bytes is used when available() reports nothing or the
            // capped read returned no bytes.
            int nb = inputStream.read(buf);
            if (nb > 0) {
                return Arrays.copyOf(buf, nb);
            }

            // Short pause after an empty read so a polling caller does not spin.
            SystemClock.sleep(20);
            return null;

        } catch (IOException e) {
            // Longer pause after an I/O error, then null.
            SystemClock.sleep(50);
            return null;
        }
    }
}
