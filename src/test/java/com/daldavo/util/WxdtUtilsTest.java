package com.daldavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.device.LocalBoxInfoManager;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.reader.ReaderDevice;
import stubs.devices.LockBoard;
import stubs.devices.SerialDevice;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;

/** The shelf light strip: a shelf box's open has WxdtUtils light its strip over the OTG serial link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = WxdtUtilsTest.UsbCable.class)
public class WxdtUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openLightsTheBoxStripOverOtg() throws Exception {
        ReaderDevice controller = new ReaderDevice(0x0A0B0C0D);
        controller.attach(UsbCable.deviceIn, UsbCable.deviceOut);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(ch340(), true);
        DeviceInformationTable._clients.clear();

        WxdtUtils.getInstance().init(app);
        WxdtUtils.getInstance().setCurrent(WxdtUtils.Red);
        // a pickup opens shelf box 7, whose light strip is 305419896, for the pickup's light time
        AppGlobals.appContext = app;
        Machine machine = new Machine();
        machine.machine_id = "T1";
        Channel box = new Channel();
        box.channel_number = "7";
        box.board_address = 5;
        box.channel_address = 1;
        box.is_shelf_channel = true;
        box.dengtiao_sn = "305419896";
        machine.deliver_array = new ArrayList<>(Collections.singletonList(box));
        String path = tmp.newFile().getPath();
        SerialDevice.attach(path, new LockBoard(0, 1, 9600));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_terminal_id", "T1")
                .putString("machine_json", new Gson().toJson(machine)).putInt("wx_dt_qj", 30)
                .putString("pref_drive_type", "0").putString("pref_locker_controller_address", path).commit();
        LocalBoxInfoManager shelf = BoxInfoManagerFactory.getBoxInfoManager(app, false);
        assertTrue(shelf.updateBoxInfo());
        assertTrue(shelf.openBoxWithTrace("7", true, null));

        byte[] frame = awaitFrame(controller);
        // colour 0x04 (red), default flag 1, strip id 0x12345678, 30 s as 10 units of 3 s, 10
        assertArrayEquals(new byte[]{4, 1, 0x12, 0x34, 0x56, 0x78, 10, 10}, Arrays.copyOfRange(frame, 3, 11));
        assertEquals(WxdtUtils.Purple, WxdtUtils.colors[WxdtUtils.current]);
        AsyncSocketState otg = DeviceInformationTable._clients.get(0);
        for (int i = 0; i < 100 && otg.LastRecvCmdData == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("0A0B0C0D", otg.dev);
        assertEquals("BBF40612345678040A", otg.LastRecvCmdData.substring(0, 18));
    }

    private static byte[] awaitFrame(ReaderDevice controller) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (controller.received) {
                for (byte[] f : controller.received) {
                    if (f[1] == (byte) 0xF4) {
                        return f;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no light command");
    }

    /** A CH340 adapter (vendor 0x1A86) with one bulk IN/OUT interface. */
    private static UsbDevice ch340() {
        UsbInterface iface = new UsbInterface(0, 0, "serial", 0xFF, 1, 2);
        iface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        config.setInterfaces(new Parcelable[]{iface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, 0, 0, "WCH", "USB Serial",
                "2.64", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    /** The USB cable: bulk OUT goes to the controller stand-in, bulk IN reads what it answers. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbCable {
        static final BlockingQueue<Integer> toDevice = new LinkedBlockingQueue<>();
        static final BlockingQueue<Integer> toApp = new LinkedBlockingQueue<>();
        static final InputStream deviceIn = new InputStream() {
            @Override
            public int read() throws java.io.IOException {
                try {
                    return toDevice.take();
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                b[off] = (byte) read();
                int n = 1;
                for (Integer v; n < len && (v = toDevice.poll()) != null; n++) {
                    b[off + n] = (byte) (int) v;
                }
                return n;
            }
        };
        static final OutputStream deviceOut = new OutputStream() {
            @Override
            public void write(int b) {
                toApp.add(b & 0xff);
            }
        };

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
            Integer v = toApp.poll(timeout, TimeUnit.MILLISECONDS);
            int n = 0;
            for (; v != null && n < length; v = n < length ? toApp.poll() : null) {
                buffer[n++] = (byte) (int) v;
            }
            return n;
        }
    }
}
