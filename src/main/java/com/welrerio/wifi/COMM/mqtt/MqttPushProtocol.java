/*
 * Envelope for an MQTT push: a message type, a user id and a list of payload items.
 * getCommandProtocol is the preset for device commands; it tags the body with type "device.hex"
 * and carries MqttCommand items. After construction only the body can be replaced.
 */
package com.welrerio.wifi.COMM.mqtt;

import androidx.annotation.Keep;

import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;

import java.util.List;

@Keep
public class MqttPushProtocol<T> {
    private String type;
    private String userId;
    private List<T> body;

    public static MqttPushProtocol<MqttCommand> getCommandProtocol(String userId, List<MqttCommand> commands){
        return new MqttPushProtocol<>("device.hex", userId, commands);
    }

    public MqttPushProtocol(String type, String userId, List<T> body) {
        this.type = type;
        this.userId = userId;
        // The list is stored as given, not copied, so later changes to the caller's list show up
        // in this message.
        this.body = body;
    }

    public List<T> getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setBody(List<T> body) {
        this.body = body;
    }
}
