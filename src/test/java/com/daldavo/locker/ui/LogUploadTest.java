package com.daldavo.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.events.EventUpLog;
import com.daldavo.util.KodoUtils;
import com.daldavo.util.SaveLogHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.backend.BackendServer;
import stubs.backend.MqttCommands;
import stubs.broker.MqttBroker;
import stubs.kodo.KodoServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private MqttBroker broker;
    private KodoServer kodo;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("daldavo.server.url", backend.url());
        broker = new MqttBroker().start("127.0.0.1", 0);
        kodo = new KodoServer(0, tmp.newFolder("storage"), "AK", "SK");
        kodo.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_mqtt_server", "127.0.0.1:" + broker.getPort())
                .putString(KodoUtils.PREF_UPLOAD_URL, kodo.url())
                .putString(KodoUtils.PREF_BUCKET, "logs")
                .putString(KodoUtils.PREF_ACCESS_KEY, "AK")
                .putString(KodoUtils.PREF_SECRET_KEY, "SK")
                .commit();
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setTerminalId("PB0001");
    }

    @After
    public void tearDown() {
        System.clearProperty("daldavo.server.url");
        kodo.stop();
        broker.stop();
        backend.stop();
    }

    private static void idleFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uplogCommandUploadsTheLastDaysLogsOneAfterAnother() throws Exception {
        Robolectric.buildActivity(MainActivity_.class).setup();
        // the command is only acted on once the home screen listens for it
        for (int i = 0; i < 600 && !EventBus.getDefault().hasSubscriberForEvent(EventUpLog.class); i++) {
            idleFor(100);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long dayMs = 24 * 3600 * 1000L;
        String yesterday = day.format(new Date(System.currentTimeMillis() - dayMs)) + ".log";
        String weekAgo = day.format(new Date(System.currentTimeMillis() - 7 * dayMs)) + ".log";
        for (String name : Arrays.asList(yesterday, weekAgo)) {
            Files.write(new File(SaveLogHelper.PATH_LOGCAT, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        String today = day.format(new Date()) + ".log";
        new File(SaveLogHelper.PATH_LOGCAT, today).createNewFile();

        MqttCommands backendCommands = new MqttCommands("127.0.0.1", broker.getPort(),
                ServerClient.getDeviceId(RuntimeEnvironment.getApplication()));
        // the backend's uplog command, again until the machine, once subscribed, answers it
        boolean answered = false;
        for (int i = 0; i < 60 && !answered; i++) {
            String logId = backendCommands.send("uplog");
            idleFor(1000);
            for (String receipt : backendCommands.receipts) {
                answered |= receipt.contains("\"mqtt_log_id\":\"" + logId + "\"");
            }
        }
        for (int i = 0; i < 1200 && !"上传结束".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idleFor(100);
        }
        backendCommands.close();

        File stored = kodo.fileOf("logs", "device_log");
        String[] names = stored.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList(yesterday, today), Arrays.asList(names));
        assertEquals(yesterday, new String(Files.readAllBytes(new File(stored, yesterday).toPath()), StandardCharsets.UTF_8));
    }
}
