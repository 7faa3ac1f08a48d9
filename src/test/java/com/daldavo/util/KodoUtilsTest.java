package com.daldavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.preference.PreferenceManager;

import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.ui.AppGlobals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.kodo.KodoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KodoUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KodoServer server;
    private final Uplog uplog = new Uplog();

    public static class Uplog {
        public final List<String> messages = new ArrayList<String>();

        @Subscribe
        public void on(MessageEvent e) {
            if ("UPLOG".equals(e.getAction())) messages.add(e.getMsg());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new KodoServer(0, tmp.newFolder("storage"), "AK", "SK");
        server.start();
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                .putString(KodoUtils.PREF_UPLOAD_URL, server.url())
                .putString(KodoUtils.PREF_BUCKET, "logs")
                .putString(KodoUtils.PREF_ACCESS_KEY, "AK")
                .putString(KodoUtils.PREF_SECRET_KEY, "SK")
                .commit();
        EventBus.getDefault().register(uplog);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(uplog);
        server.stop();
    }

    @Test
    public void refusedUploadStillReportsUplogSoTheLogRunGoesOn() throws Exception {
        File log = tmp.newFile("2024-05-01.log");
        // a token signed with another secret than the storage's
        PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                .putString(KodoUtils.PREF_SECRET_KEY, "other").commit();

        KodoUtils.getInstance().upLoad(3, log.getPath(), "device_log/" + log.getName(), false, null, null);

        assertEquals(Arrays.asList(log.getPath() + "上传失败"), uplog.messages);
        assertFalse(server.fileOf("logs", "device_log/" + log.getName()).exists());
    }
}
