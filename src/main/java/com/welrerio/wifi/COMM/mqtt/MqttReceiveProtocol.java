/*
 * Fields have no setters or constructor, so they stay null unless filled reflectively, as a JSON
 * mapper does; @Keep preserves the names that mapping relies on.
 */
package com.welrerio.wifi.COMM.mqtt;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * A message devices publish: {@code type} is "device.response" or "device.status", {@code body}
 * holds its fields (value, or online and state).
 */
@Keep
public class MqttReceiveProtocol {
    private String type;
    private Map<String, Object> body;

    public String getType() {
        return type;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
