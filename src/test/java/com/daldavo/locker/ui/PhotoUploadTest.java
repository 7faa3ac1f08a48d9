package com.daldavo.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.util.CameraListener;
import com.daldavo.util.KodoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubs.backend.BackendServer;
import stubs.kodo.KodoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private KodoServer kodo;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("daldavo.server.url", backend.url());
        kodo = new KodoServer(0, tmp.newFolder("storage"), "AK", "SK");
        kodo.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(KodoUtils.PREF_UPLOAD_URL, kodo.url())
                .putString(KodoUtils.PREF_DOMAIN, kodo.url() + "/photos")
                .putString(KodoUtils.PREF_BUCKET, "photos")
                .putString(KodoUtils.PREF_ACCESS_KEY, "AK")
                .putString(KodoUtils.PREF_SECRET_KEY, "SK")
                .commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("daldavo.server.url");
        kodo.stop();
        backend.stop();
    }

    @Test
    public void capturedPhotoIsWatermarkedSavedUploadedAndItsUrlSubmitted() throws Exception {
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setTerminalId("PB0001");
        // the receiver has taken parcel YT1000000001 out of box 103
        ServerClient.getInstance().confirmPickup(103, null, false, "PB0001", "code");
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).create().start().get();
        activity.createCameraHelper();
        Field f = MainActivity.class.getDeclaredField("cameraListener");
        f.setAccessible(true);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);

        // the camera's capture callback, as Camera2Helper calls it for a photo request
        ((CameraListener) f.get(activity)).getBitmap(photo, "YT1000000001", "1003", "24681012");

        String report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(100);
            synchronized (backend) {
                for (String r : backend.reports) if (r.startsWith("/apis/wei/boxitem/outboundimg")) report = r;
            }
        }
        assertTrue(String.valueOf(backend.reports), report != null);
        String url = report.replaceAll(".*img_url_outbound=([^,}]*).*", "$1");
        assertTrue(report, report.contains("package_code=YT1000000001") && report.contains("verify_code=24681012"));
        File stored = kodo.fileOf("photos", url.substring((kodo.url() + "/photos/").length()));
        assertTrue(url, url.startsWith(kodo.url() + "/photos/device_out/") && stored.isFile());
        byte[] jpeg = Files.readAllBytes(stored.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, saved.getWidth());
        // the watermark's first line is drawn in red at the top left
        boolean red = false;
        for (int x = 20; x < 300 && !red; x++)
            for (int y = 10; y < 60 && !red; y++)
                red = Color.red(saved.getPixel(x, y)) > 200 && Color.green(saved.getPixel(x, y)) < 100;
        assertTrue("watermark", red);
        // the local copy is deleted after the upload
        assertEquals(0, new File(com.daldavo.util.BitmapUtils.PATH_IMG).list().length);
    }
}
