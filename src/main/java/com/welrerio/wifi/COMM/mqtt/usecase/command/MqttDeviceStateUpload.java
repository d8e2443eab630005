package com.welrerio.wifi.COMM.mqtt.usecase.command;

import androidx.annotation.Keep;

import s6.c_2;

@Keep
public class MqttDeviceStateUpload {
    @c_2("online")
    private boolean isOnline;

    @c_2("state")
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
