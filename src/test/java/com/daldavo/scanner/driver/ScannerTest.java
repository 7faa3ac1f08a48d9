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
    public void eachScannerTypeReturnsTheCodeInFrontOfIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppGlobals.appContext = ctx;
        Field prefs = MyPreference.class.getDeclaredField("sIns");
        prefs.setAccessible(true);
        prefs.set(null, null);
        for (int type = 0; type <= 2; type++) {
            String path = tmp.newFile().getPath();
            BarcodeScanner device = new BarcodeScanner(type);
            device.present("YT441009257335" + type);
            SerialDevice.attach(path, device);
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString("pref_scanner_type", "" + type).putString("pref_scanner_address", path).commit();

            // as the delivery screen drives it: connect, init, start, read
            SerialScanner scanner = ScannerFactory.getScanner(ctx);
            scanner.connect();
            scanner.clearReceiveBuffer();
            scanner.closeSerialHelper();
            assertEquals("type " + type, "YT441009257335" + type, scanner.throttleBeforeSend().trim());
            scanner.disconnect();
            SerialDevice.detach(path);
        }
    }
}
