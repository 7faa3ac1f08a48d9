package com.daldavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.device.LocalBoxInfoManager;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.reader.ReaderDevice;
import stubs.devices.LockBoard;
import stubs.devices.SerialDevice;
import stubs.host.KioskDevices;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;

/** The shelf light strip: a shelf box's open has WxdtUtils light its strip over the OTG serial link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = KioskDevices.UsbCable.class)
public class WxdtUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openLightsTheBoxStripOverOtg() throws Exception {
        ReaderDevice controller = new ReaderDevice(0x0A0B0C0D);
        Context app = RuntimeEnvironment.getApplication();
        KioskDevices.plugLightStrip(app, controller);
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
}
