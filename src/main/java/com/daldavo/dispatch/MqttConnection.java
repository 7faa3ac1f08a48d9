package com.daldavo.dispatch;

import android.preference.PreferenceManager;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.service.RemoteSession;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.mqtt.data.ConnectServerOk;
import com.daldavo.mqtt.data.RequestConnect;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttClientState;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAck;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.suback.Mqtt3SubAck;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.suback.Mqtt3SubAckReturnCode;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * The machine's one MQTT connection (hivemq-mqtt-client, MQTT 3.1.1). The broker is the setting
 * pref_mqtt_server ("host:port"). Topics are built from the reversed device id, as RemoteSession
 * builds its own: msg/to/m/&lt;host reversed&gt;/&lt;terminal&gt; for this machine (plus /request for
 * phone session requests), msg/to/m/&lt;host reversed&gt; for the organisation, msg/to/m/clients for
 * every machine, and receipts go to msg/to/s/&lt;host reversed&gt;/&lt;terminal&gt;/log.
 */
public class MqttConnection {

    private static final String DEFAULT_SERVER = "mqtt.parcelbox.example:1883";
    private static MqttConnection instance;

    private final Gson gson = new Gson();
    private final ExecutorService executor = ThreadPoolManager.fixed("mqtt-message", 4);
    private Mqtt3AsyncClient client;
    private String deviceTopic;

    public static synchronized MqttConnection getInstance() {
        if (instance == null) {
            instance = new MqttConnection();
        }
        return instance;
    }

    /**
     * Connects once; afterwards the client reconnects by itself, and each (re)connect posts
     * ConnectServerOk so the topics are subscribed again.
     */
    public synchronized void connectAsync() {
        if (client == null) {
            deviceTopic = null;
            String server = PreferenceManager.getDefaultSharedPreferences(AppGlobals.appContext).getString("pref_mqtt_server", DEFAULT_SERVER);
            int colon = server.lastIndexOf(':');
            client = MqttClient.builder().useMqttVersion3()
                    .identifier(ServerClient.getDeviceId(AppGlobals.appContext))
                    .serverHost(server.substring(0, colon))
                    .serverPort(Integer.parseInt(server.substring(colon + 1)))
                    .automaticReconnectWithDefaultConfig()
                    .addConnectedListener(new MqttClientConnectedListener() {
                        @Override
                        public void onConnected(MqttClientConnectedContext context) {
                            Mylog.e("[MQTT] connected");
                            EventBus.getDefault().post(new ConnectServerOk());
                        }
                    })
                    .addDisconnectedListener(new MqttClientDisconnectedListener() {
                        @Override
                        public void onDisconnected(MqttClientDisconnectedContext context) {
                            Mylog.e("[MQTT] disconnected: " + context.getCause());
                        }
                    })
                    .buildAsync();
            client.publishes(MqttGlobalPublishFilter.ALL, new Consumer<Mqtt3Publish>() {
                @Override
                public void accept(Mqtt3Publish publish) {
                    onMessage(publish.getTopic().toString(), publish.getPayloadAsBytes());
                }
            });
        }
        if (client.getState() == MqttClientState.DISCONNECTED) {
            Mylog.e("[MQTT] connecting");
            client.connect().whenComplete(new BiConsumer<Mqtt3ConnAck, Throwable>() {
                @Override
                public void accept(Mqtt3ConnAck ack, Throwable e) {
                    if (e != null) {
                        Mylog.e("[MQTT] connect failed: " + e);
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        return client != null && client.getState().isConnected();
    }

    /**
     * Starts a connection when there is none and waits up to 10 s for it.
     */
    public boolean ensureConnected() {
        if (isConnected()) {
            return true;
        }
        connectAsync();
        for (int i = 0; i < 100 && !isConnected(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return isConnected();
    }

    public void publish(final String topic, byte[] payload) {
        if (client == null) {
            Mylog.e("[MQTT] not connected, dropped message to " + topic);
            return;
        }
        client.publishWith().topic(topic).qos(MqttQos.AT_LEAST_ONCE).payload(payload).send().whenComplete(new BiConsumer<Mqtt3Publish, Throwable>() {
            @Override
            public void accept(Mqtt3Publish publish, Throwable e) {
                if (e != null) {
                    Mylog.e("[MQTT] publish to " + topic + " failed: " + e);
                }
            }
        });
    }

    /** Waits for the connection first: a phone session may subscribe before the start has connected. */
    public boolean subscribe(String topic) {
        if (!ensureConnected()) {
            Mylog.e("[MQTT] not connected, cannot subscribe " + topic);
            return false;
        }
        try {
            Mqtt3SubAck ack = client.subscribeWith().topicFilter(topic).qos(MqttQos.AT_LEAST_ONCE).send().get(10, TimeUnit.SECONDS);
            return !ack.getReturnCodes().contains(Mqtt3SubAckReturnCode.FAILURE);
        } catch (Exception e) {
            Mylog.e("[MQTT] subscribe " + topic + " failed: " + e);
            return false;
        }
    }

    public boolean unsubscribe(String topic) {
        try {
            client.unsubscribeWith().topicFilter(topic).send().get(10, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            Mylog.e("[MQTT] unsubscribe " + topic + " failed: " + e);
            return false;
        }
    }

    public boolean subscribeRequestTopic() {
        return subscribe(getRequestTopic());
    }

    public boolean unsubscribeRequestTopic() {
        return unsubscribe(getRequestTopic());
    }

    public String getMachineTopic() {
        return "msg/to/m/" + getDeviceTopic();
    }

    public String getOrgTopic() {
        String machine = getMachineTopic();
        return machine.substring(0, machine.lastIndexOf('/'));
    }

    public String getClientsTopic() {
        return "msg/to/m/clients";
    }

    public String getLogTopic() {
        return "msg/to/s/" + getDeviceTopic() + "/log";
    }

    private String getRequestTopic() {
        return getMachineTopic() + "/request";
    }

    /** The device id's parts in reverse order, e.g. T1.MAIN.PARCELBOX.EXAMPLE gives example/parcelbox/main/t1. */
    private synchronized String getDeviceTopic() {
        if (deviceTopic == null) {
            String[] splits = ServerClient.getDeviceId(AppGlobals.appContext).split("\\.");
            StringBuilder sb = new StringBuilder();
            for (int i = splits.length - 1; i >= 0; i--) {
                sb.append(splits[i]).append(i > 0 ? "/" : "");
            }
            deviceTopic = sb.toString().toLowerCase();
        }
        return deviceTopic;
    }

    /**
     * Every message goes to EventBus (phone sessions pick theirs by topic); commands to this
     * machine, its organisation or all machines go to MqttMessageHandler, and a request starts a
     * phone session. Both run on a pool, as they block (box opening, server calls, subscribing).
     */
    private void onMessage(final String topic, byte[] payload) {
        final String text = new String(payload, StandardCharsets.UTF_8);
        Mylog.e("[MQTT] message on " + topic);
        EventBus.getDefault().post(new PublishedMessage(topic, payload));
        if (topic.equals(getRequestTopic())) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new RemoteSession(gson.fromJson(text, RequestConnect.class));
                    } catch (Throwable e) {
                        Mylog.e(e);
                    }
                }
            });
        } else if (topic.equals(getMachineTopic()) || topic.equals(getOrgTopic()) || topic.equals(getClientsTopic())) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MqttMessageHandler.getInstance().handleMessage(text);
                    } catch (Throwable e) {
                        Mylog.e(e);
                    }
                }
            });
        }
    }
}
