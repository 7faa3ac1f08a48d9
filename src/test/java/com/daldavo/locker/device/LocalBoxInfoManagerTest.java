package com.daldavo.locker.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.devices.LockBoard;
import stubs.devices.SerialDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBoxInfoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensAndReadsBoxesOnEveryDriveType() throws Throwable {
        Context ctx = RuntimeEnvironment.getApplication();
        AppGlobals.appContext = ctx;
        Field prefs = MyPreference.class.getDeclaredField("sIns");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Machine machine = new Machine();
        machine.machine_id = "T1";
        Channel box = new Channel();
        box.channel_number = "7";
        box.box_type = "TYPE_FRESH";
        box.board_address = 1;
        box.channel_address = 5;
        machine.deliver_array = new ArrayList<>(Collections.singletonList(box));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_terminal_id", "T1")
                .putString("machine_json", new Gson().toJson(machine)).commit();
        // the baud rate each board type runs at
        int[] bauds = {9600, 9600, 9600, 19200, 9600, 9600, 115200, 4800, 9600};

        for (int type = 0; type <= 8; type++) {
            // type 2 has no door query, so its open counts only with single-wire locks
            int lockType = type == 2 ? 2 : 1;
            String path = tmp.newFile().getPath();
            LockBoard board = new LockBoard(type, lockType, bauds[type]);
            board.setTemperature(1, -12.3f);
            SerialDevice.attach(path, board);
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString("pref_drive_type", "" + type)
                    .putString("pref_locker_controller_address", path)
                    .putString("pref_channel_lock_type", "" + lockType).commit();
            LocalBoxInfoManager manager = new LocalBoxInfoManager(ctx);
            assertTrue(manager.updateBoxInfo());

            assertTrue("type " + type, manager.openBoxWithTrace("7", true, null));
            assertTrue("type " + type, board.isDoorOpen(1, 5));
            // types 2, 6, 7 and 8 have no single-door query
            assertEquals("type " + type, type <= 5 && type != 2, manager.isBoxOpen("7"));
            List<Boolean> doors = manager.getBoxStatus("1");
            assertTrue("type " + type, doors.get(4));
            assertFalse("type " + type, doors.get(3));
            assertEquals(Collections.singletonList(-12.3f), manager.getBoardTemperatures());
            assertTrue(manager.writeBoardValue(1, 300 + type));
            assertEquals(300 + type, manager.getBoardStatus(1));
            SerialDevice.detach(path);
        }
    }
}
