/*
 * A device's reply, with the hex payload under the JSON key "value". deviceMac has no key
 * override, so it maps by its own field name. Unlike the hex payload, it can be replaced through
 * its setter.
 */
package com.welrerio.wifi.COMM.mqtt.usecase.command;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MqttDeviceResponse {
    @SerializedName("value")
    private String hex;

    private String deviceMac;

    public MqttDeviceResponse(String hex, String deviceMac) {
        this.hex = hex;
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getHex() {
        return hex;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
