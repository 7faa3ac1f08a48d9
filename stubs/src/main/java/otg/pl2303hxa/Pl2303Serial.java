// Stand-in for the PL2303HXA USB-serial driver (not served): one Prolific adapter (vendor 0x067B)
// over the Android USB host API, line set with the CDC SET_LINE_CODING request. Only the members
// otg/Pl2303Connection calls.
package otg.pl2303hxa;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class Pl2303Serial {

    private final UsbManager manager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface iface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private int baudRate = 115200;
    private boolean opened;
    private final byte[] packet = new byte[64];
    private int packetLength;
    private int packetIndex;
    private boolean succeeded;

    public static List<UsbDevice> getDeviceList(Context context) {
        List<UsbDevice> list = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == 0x067B) {
                list.add(d);
            }
        }
        return list;
    }

    public Pl2303Serial(Context context, UsbDevice device) {
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
    }

    /** Opens the device and claims its interface; false without permission or endpoints. */
    public boolean initialize() {
        connection = manager.openDevice(device);
        if (connection == null) {
            return false;
        }
        iface = device.getInterface(0);
        if (!connection.claimInterface(iface, true)) {
            release();
            return false;
        }
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else out = ep;
            }
        }
        return in != null && out != null;
    }

    public void setBaudRate(int baudRate) throws PL2303Exception {
        if (baudRate <= 0) {
            throw new PL2303Exception("bad baud rate " + baudRate);
        }
        this.baudRate = baudRate;
    }

    /** Sends the line coding (baud, 1 stop bit, no parity, 8 data bits) and raises DTR and RTS. */
    public void open() throws PL2303Exception {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), 0, 0, 8};
        if (connection.controlTransfer(0x21, 0x20, 0, 0, coding, coding.length, 500) < 0
                || connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 500) < 0) {
            throw new PL2303Exception("line setup failed");
        }
        opened = true;
    }

    public boolean isOpened() {
        return opened;
    }

    public int write(byte[] data) {
        return connection.bulkTransfer(out, data, data.length, 500);
    }

    /** One received byte; readSucceeded tells whether there was one. */
    public byte readByte() {
        if (packetIndex >= packetLength) {
            packetIndex = 0;
            packetLength = Math.max(0, connection.bulkTransfer(in, packet, packet.length, 100));
        }
        succeeded = packetIndex < packetLength;
        return succeeded ? packet[packetIndex++] : 0;
    }

    public boolean readSucceeded() {
        return succeeded;
    }

    public void close() {
        if (opened) {
            connection.controlTransfer(0x21, 0x22, 0, 0, null, 0, 500);
            opened = false;
        }
    }

    public void release() {
        if (connection != null) {
            connection.releaseInterface(iface);
            connection.close();
            connection = null;
        }
    }
}
