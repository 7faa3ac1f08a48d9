package com.daldavo.device.lock;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daldavo.locker.ui.AppGlobals;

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
public class LockerControllerDeviceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checksumBelowSixteenGoesOutAsTwoDigitsAndReplyStarting81IsRead() throws Exception {
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        String path = tmp.newFile().getPath();
        SerialDevice.attach(path, new LockBoard(4, 1, 9600));
        ScannerSettings config = new ScannerSettings();
        config.setPath(path);
        config.setBaud(9600);
        config.setTimeout(1);
        LockerControllerDevice device = LockerControllerDevice.getInstance(config);
        device.connect();

        // 81 47 00 CC gives the checksum 0A; the board echoes the frame
        assertTrue(device.disableActiveFeedback(0x47));
        SerialDevice.detach(path);
    }
}
