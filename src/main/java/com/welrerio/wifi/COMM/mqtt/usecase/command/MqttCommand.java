/*
 * One command for one device, pairing its MAC with the command bytes as a hex string. These are
 * written under the JSON keys "mac" and "value", and neither can change after construction.
 */
package com.welrerio.wifi.COMM.mqtt.usecase.command;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MqttCommand {
    @SerializedName("mac")
    private String deviceMac;
    @SerializedName("value")
    private String hex;

    public MqttCommand(String deviceMac, String hex) {
        this.deviceMac = deviceMac;
        this.hex = hex;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getHex() {
        return hex;
    }
}
