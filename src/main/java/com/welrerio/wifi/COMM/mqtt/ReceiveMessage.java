/*
 * Immutable pair of a topic and its payload text, both fixed at construction.
 */
package com.welrerio.wifi.COMM.mqtt;

/**
 * One message received from the broker, with the topic it arrived on.
 */
public class ReceiveMessage {
    private final String topic;
    private final String message;

    public ReceiveMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Meant for logging; a null topic or message prints as null inside the quotes.
        return "ReceiveMessage{topic='" + topic + "', message='" + message + "'}";
    }
}
