// Stand-in for FTDI's D2xx FT_Device (not served): one FTDI adapter over the Android USB host
// API, with FTDI's vendor requests for line settings. Each bulk IN packet starts with two modem
// status bytes, which are dropped; the rest waits in a queue for read.
package com.ftdi.j2xx;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public class FT_Device {

    private UsbDeviceConnection connection;
    private UsbInterface iface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();

    FT_Device(UsbManager manager, UsbDevice device) {
        connection = manager.openDevice(device);
        if (connection == null) {
            return;
        }
        iface = device.getInterface(0);
        if (!connection.claimInterface(iface, true)) {
            close();
            return;
        }
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else out = ep;
            }
        }
        control(0x00, 0, 0); // reset
    }

    private int control(int request, int value, int index) {
        return connection.controlTransfer(0x40, request, value, index, null, 0, 500);
    }

    public boolean isOpen() {
        return connection != null && in != null && out != null;
    }

    public void close() {
        if (connection != null) {
            if (iface != null) {
                connection.releaseInterface(iface);
            }
            connection.close();
            connection = null;
        }
    }

    public boolean setBitMode(byte mask, byte mode) {
        return control(0x0B, (mask & 0xff) | ((mode & 0xff) << 8), 0) >= 0;
    }

    public boolean setBaudRate(int baudRate) {
        // Divisor of the 3 MHz clock in eighths; the fraction goes into bits 14-16 as FTDI codes it.
        int[] fraction = {0, 3, 2, 4, 1, 5, 6, 7};
        int eighths = 24000000 / baudRate;
        int value = (eighths >> 3) | (fraction[eighths & 7] << 14);
        if (baudRate >= 3000000) value = 0;
        else if (baudRate >= 2000000) value = 1;
        return control(0x03, value & 0xffff, value >> 16) >= 0;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return control(0x04, dataBits | (parity << 8) | (stopBits << 11), 0) >= 0;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return control(0x02, (xon & 0xff) | ((xoff & 0xff) << 8), flowControl) >= 0;
    }

    public int write(byte[] data) {
        return connection.bulkTransfer(out, data, data.length, 500);
    }

    /** Polls the IN endpoint once and returns how many received bytes are waiting. */
    public synchronized int getQueueStatus() {
        byte[] packet = new byte[in.getMaxPacketSize() > 0 ? in.getMaxPacketSize() : 64];
        int n = connection.bulkTransfer(in, packet, packet.length, 10);
        if (n > 2) {
            queue.write(packet, 2, n - 2);
        }
        return queue.size();
    }

    public synchronized int read(byte[] buffer, int length) {
        byte[] all = queue.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, buffer, 0, n);
        queue.reset();
        queue.write(all, n, all.length - n);
        return n;
    }
}
