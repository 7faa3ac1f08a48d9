// Stand-in for the USB OTG cable between the device and the shelf light-strip controller: plug() makes
// a CH340 adapter (vendor 0x1A86, one bulk IN/OUT interface) appear on the device's USB host, and this
// Robolectric shadow of UsbDeviceConnection carries the bulk OUT bytes to the controller stand-in
// (stub.reader.ReaderDevice) and the bulk IN reads what it answers.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.reader.ReaderDevice;

@Implements(UsbDeviceConnection.class)
public class UsbCable {
    private static volatile BlockingQueue<Integer> toDevice = new LinkedBlockingQueue<>();
    private static volatile BlockingQueue<Integer> toApp = new LinkedBlockingQueue<>();

    /** Plugs the controller in on a fresh cable. */
    public static void plug(Context context, ReaderDevice controller) {
        BlockingQueue<Integer> in = new LinkedBlockingQueue<>(), out = new LinkedBlockingQueue<>();
        toDevice = in;
        toApp = out;
        controller.attach(new InputStream() {
            @Override
            public int read() throws InterruptedIOException {
                try {
                    return in.take();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws InterruptedIOException {
                b[off] = (byte) read();
                int n = 1;
                for (Integer v; n < len && (v = in.poll()) != null; n++) {
                    b[off + n] = (byte) (int) v;
                }
                return n;
            }
        }, new OutputStream() {
            @Override
            public void write(int b) {
                out.add(b & 0xff);
            }
        });
        UsbInterface iface = new UsbInterface(0, 0, "serial", 0xFF, 1, 2);
        iface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        config.setInterfaces(new Parcelable[]{iface});
        UsbDevice ch340 = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, 0, 0, "WCH", "USB Serial",
                "2.64", new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(ch340, true);
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return 0;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            for (int i = 0; i < length; i++) {
                toDevice.add(buffer[i] & 0xff);
            }
            return length;
        }
        BlockingQueue<Integer> from = toApp;
        Integer v = from.poll(timeout, TimeUnit.MILLISECONDS);
        int n = 0;
        for (; v != null && n < length; v = n < length ? from.poll() : null) {
            buffer[n++] = (byte) (int) v;
        }
        return n;
    }
}
