package com.daldavo.inbound;

import com.daldavo.dispatch.MqttConnection;
import com.daldavo.mqtt.data.BaseReport;
import com.daldavo.util.Mylog;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * 在线上报：MQTT 连通后每分钟向本机的日志主题报一次在线
 */
public class OnlineReporterThread extends Thread {
    private static OnlineReporterThread instance;
    private Gson gson = new Gson();

    /**
     * Called on every MQTT connect; a live reporter is kept.
     */
    public static synchronized void ensureStarted() {
        if (instance == null || !instance.isAlive()) {
            instance = new OnlineReporterThread();
            instance.start();
        }
    }

    @Override
    public void run() {
        super.run();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // While MQTT is down nothing is sent; the next connect finds this thread alive.
                if (MqttConnection.getInstance().isConnected()) {
                    BaseReport report = new BaseReport();
                    report.setResponse_message("在线");
                    MqttConnection.getInstance().publish(MqttConnection.getInstance().getLogTopic(),
                            gson.toJson(report).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                Mylog.e("在线上报异常：" + e.getMessage());
            }
            try {
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
