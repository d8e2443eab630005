/*
 * Report of one device's status: whether it is online, its state string and its MAC. The first two
 * are written under the JSON keys "online" and "state", and deviceMac uses its field name. Nothing
 * can change after construction.
 */
package com.welrerio.wifi.COMM.mqtt.usecase.command;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MqttDeviceStateUpload {
    @SerializedName("online")
    private boolean isOnline;

    @SerializedName("state")
    private String stateData;

    private String deviceMac;

    public MqttDeviceStateUpload(boolean isOnline, String stateData, String deviceMac) {
        this.isOnline = isOnline;
        this.stateData = stateData;
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getStateData() {
        return stateData;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
