package com.welrerio.wifi.COMM.mqtt.usecase.command;

import androidx.annotation.Keep;

import s6.c_2;

@Keep
public class MqttCommand {
    @c_2("mac")
    private String deviceMac;
    @c_2("value")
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
