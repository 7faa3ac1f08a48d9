package com.daldavo.dispatch;

/**
 * One message as it came from the broker; MqttConnection posts each one on EventBus.
 */
public class PublishedMessage {

    public final String topic;
    public final byte[] payload;

    public PublishedMessage(String topic, byte[] payload) {
        this.topic = topic;
        this.payload = payload;
    }
}
