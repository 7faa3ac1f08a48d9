package com.daldavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
    public void logFileIsStoredUnderItsKeyAndEachTryReportsUplog() throws Exception {
        File log = tmp.newFile("2024-05-01.log");
        Files.write(log.toPath(), "first line\n".getBytes(StandardCharsets.UTF_8));

        KodoUtils.getInstance().upLoad(3, log.getPath(), "device_log/" + log.getName(), false, null, null);

        assertEquals("first line\n", new String(Files.readAllBytes(
                server.fileOf("logs", "device_log/" + log.getName()).toPath()), StandardCharsets.UTF_8));
        assertTrue(log.exists());

        // a token signed with another secret is refused; the failure is reported all the same, so
        // the log upload goes on to the next file
        PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).edit()
                .putString(KodoUtils.PREF_SECRET_KEY, "other").commit();
        KodoUtils.getInstance().upLoad(3, log.getPath(), "device_log/again.log", false, null, null);

        assertEquals(java.util.Arrays.asList(log.getPath() + "上传成功", log.getPath() + "上传失败"), uplog.messages);
    }
}
