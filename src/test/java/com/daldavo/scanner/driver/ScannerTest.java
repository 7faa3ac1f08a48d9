package com.daldavo.scanner.driver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.devices.BarcodeScanner;
import stubs.devices.SerialDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gmScannerReturnsTheCodeInFrontOfIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppGlobals.appContext = ctx;
        Field prefs = MyPreference.class.getDeclaredField("sIns");
        prefs.setAccessible(true);
        prefs.set(null, null);
        String path = tmp.newFile().getPath();
        BarcodeScanner gm = new BarcodeScanner(2);
        gm.present("YT4410092573351");
        SerialDevice.attach(path, gm);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_scanner_type", "2").putString("pref_scanner_address", path).commit();

        // as the delivery screen drives it: connect, init, start, read
        SerialScanner scanner = ScannerFactory.getScanner(ctx);
        scanner.connect();
        scanner.clearReceiveBuffer();
        scanner.closeSerialHelper();
        assertEquals("YT4410092573351", scanner.throttleBeforeSend().trim());
        SerialDevice.detach(path);
    }
}
