// Stand-in for the CH341 USB-serial driver jar (not served; the code names it
// usb.serial.driver.Ch341Driver and usb.driver.ch341.Ch341Driver): one CH340/CH341 adapter over
// the Android USB host API, with the chip's vendor requests for the line. Only the members
// otg/Ch341Otg calls.
package usb.serial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class Ch341Driver {

    private final UsbManager manager;
    private final UsbDevice device;
    private final int baudRate;
    private UsbDeviceConnection connection;
    private UsbInterface iface;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public Ch341Driver(UsbManager manager, UsbDevice device, int baudRate) {
        this.manager = manager;
        this.device = device;
        this.baudRate = baudRate;
    }

    public void open() throws IOException {
        connection = manager.openDevice(device);
        if (connection == null) {
            throw new IOException("openDevice failed");
        }
        iface = device.getInterface(0);
        if (!connection.claimInterface(iface, true)) {
            close();
            throw new IOException("claimInterface failed");
        }
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                else out = ep;
            }
        }
        // Baud divisor of the 12 MHz clock: prescaler in the low bits, 0x10000 - factor above.
        int factor = 1532620800 / baudRate;
        int prescaler = 3;
        while (factor > 0xfff0 && prescaler > 0) {
            factor >>= 3;
            prescaler--;
        }
        factor = 0x10000 - factor;
        // Serial init with line control 8N1 (0xC39C), then DTR and RTS on (written inverted).
        if (connection.controlTransfer(0x40, 0xA1, 0xC39C, (factor & 0xff00) | prescaler | 0x88, null, 0, 500) < 0
                || connection.controlTransfer(0x40, 0xA4, ~0x60 & 0xffff, 0, null, 0, 500) < 0) {
            close();
            throw new IOException("line setup failed");
        }
    }

    public int write(byte[] data, int length) {
        return connection.bulkTransfer(out, data, length, 500);
    }

    public int read(byte[] buffer, int length) {
        return connection.bulkTransfer(in, buffer, length, 100);
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(iface);
            connection.close();
            connection = null;
        }
    }
}
