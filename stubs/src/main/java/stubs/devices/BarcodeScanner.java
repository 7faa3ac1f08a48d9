package stubs.devices;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the barcode scanners on a serial line (hardware not to be had here), one for each
 * ScannerFactory type: 0 the serial scanner (9600 baud, 02 54 0D trigger on, 02 55 0D off), 1 the
 * high-speed scanner (115200 baud, 1A 54 0D on, 1A 55 0D off), 2 the GM module (9600 baud, its
 * 7E 00 write command; a write of bit 0 to zone 0x0002 starts a scan, every write is acknowledged
 * with 02 00 00 01 00 and a CRC). The 1A 4B 0D ... set-up command is taken without an answer.
 * While triggered, a code held in front of the scanner is read after DECODE_MS and sent followed
 * by CR, which ends the trigger.
 */
public class BarcodeScanner extends SerialDevice {
    public static final long DECODE_MS = 500;

    private final int type;
    private String inView;
    private boolean triggered;

    public BarcodeScanner(int type) {
        super(type == 1 ? 115200 : 9600);
        this.type = type;
    }

    /** Holds a code in front of the scanner (null takes it away). */
    public synchronized void present(String code) {
        inView = code;
        decodeLater();
    }

    @Override
    protected synchronized void receive(byte[] f) {
        int prefix = type == 1 ? 0x1A : 0x02;
        if (type != 2 && f.length == 3 && (f[0] & 0xFF) == prefix && f[2] == 0x0D) {
            if (f[1] == 'T') {
                triggered = true;
                decodeLater();
            } else if (f[1] == 'U') {
                triggered = false;
            }
        } else if (type == 2 && f.length >= 9 && (f[0] & 0xFF) == 0x7E && f[1] == 0x00 && f[2] == 0x08
                && f.length == 8 + f[3]) {
            int crc = (f[f.length - 2] & 0xFF) << 8 | (f[f.length - 1] & 0xFF);
            // AB CD in place of the CRC means "do not check".
            if (crc != 0xABCD && crc != crc16(Arrays.copyOfRange(f, 2, f.length - 2))) {
                return;
            }
            byte[] ack = {0x02, 0x00, 0x00, 0x01, 0x00, 0, 0};
            int ackCrc = crc16(Arrays.copyOfRange(ack, 2, 5));
            ack[5] = (byte) (ackCrc >> 8);
            ack[6] = (byte) ackCrc;
            send(ack);
            int zone = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
            if (zone == 0x0002 && (f[6] & 0x01) != 0) {
                triggered = true;
                decodeLater();
            }
        }
    }

    private void decodeLater() {
        if (!triggered || inView == null) {
            return;
        }
        Thread decoder = new Thread("scanner-decode") {
            @Override
            public void run() {
                try {
                    Thread.sleep(DECODE_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (BarcodeScanner.this) {
                    if (triggered && inView != null) {
                        triggered = false;
                        send((inView + "\r").getBytes(StandardCharsets.US_ASCII));
                    }
                }
            }
        };
        decoder.setDaemon(true);
        decoder.start();
    }

    /** CRC-16/XMODEM, the GM modules' CRC. */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
