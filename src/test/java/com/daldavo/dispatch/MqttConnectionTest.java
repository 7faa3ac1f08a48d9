package com.daldavo.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.mqtt.data.ConnectServerOk;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.broker.MqttBroker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttConnectionTest {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private MqttBroker broker;

    @Subscribe
    public void onConnected(ConnectServerOk ok) {
        events.add(ok);
    }

    @Subscribe
    public void onMessage(PublishedMessage message) {
        events.add(message);
    }

    @Before
    public void setUp() throws Exception {
        broker = new MqttBroker().start("127.0.0.1", 0);
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.appContext = app;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_mqtt_server", "127.0.0.1:" + broker.getPort())
                .putString("pref_terminal_id", "T1")
                .putString("global_config_url_base", "https://main.parcelbox.example")
                .commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        broker.stop();
    }

    @Test
    public void aCommandToTheMachineReachesEventBusAndItsReceiptTheLogTopic() throws Exception {
        MqttConnection mqtt = MqttConnection.getInstance();
        mqtt.connectAsync();
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof ConnectServerOk);
        String machine = "msg/to/m/example/parcelbox/main/t1";
        assertTrue(mqtt.subscribe(machine));
        assertTrue(mqtt.subscribe("msg/to/s/example/parcelbox/main/t1/log"));

        mqtt.publish(machine, "{\"action\":\"hide_main_menu\",\"mqtt_log_id\":\"9\"}".getBytes(StandardCharsets.UTF_8));

        PublishedMessage command = (PublishedMessage) events.poll(10, TimeUnit.SECONDS);
        assertEquals(machine, command.topic);
        PublishedMessage receipt = (PublishedMessage) events.poll(10, TimeUnit.SECONDS);
        assertEquals("msg/to/s/example/parcelbox/main/t1/log", receipt.topic);
        String text = new String(receipt.payload, StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"mqtt_log_id\":\"9\"") && text.contains("收到隐藏主菜单消息"));

        // the broker restarts: the client reconnects by itself and says so again, for the topics to be subscribed anew
        int port = broker.getPort();
        broker.stop();
        broker = new MqttBroker().start("127.0.0.1", port);
        Object event;
        do {
            event = events.poll(60, TimeUnit.SECONDS);
        } while (event != null && !(event instanceof ConnectServerOk));
        assertTrue(event instanceof ConnectServerOk);
    }
}
