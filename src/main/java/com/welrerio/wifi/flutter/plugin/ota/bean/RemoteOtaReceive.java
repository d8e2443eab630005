/*
 * Holds one message received on the device topic; both fields are filled only by deserialization,
 * since there are no setters.
 */
package com.welrerio.wifi.flutter.plugin.ota.bean;

/**
 * An MQTT message on the device topic, read with Gson: its type ("device.ota" for firmware
 * progress) and its body as text.
 */
public class RemoteOtaReceive {
    private String type;
    private String body;

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }
}
