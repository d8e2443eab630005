/*
 * Holds the connection details for an MQTT session: server, SSL flag, user name, password and a
 * topic id. Field names serve as JSON keys, except the SSL flag, which maps to "ssl". @Keep keeps
 * the class and its members from being removed or renamed by code shrinking. equals and hashCode
 * cover all five fields, so two instances match only when every value, password included, is the
 * same.
 */
package com.welrerio.wifi.COMM.mqtt;

import androidx.annotation.Keep;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

@Keep
public class MQTTLoginInfo {


    private String mqttServer;
    @SerializedName("ssl")
    private boolean useSSL;
    private String mqttName;
    private String mqttPassword;
    private String topicUuid;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MQTTLoginInfo that = (MQTTLoginInfo) o;
        // Objects.equals treats two null strings as equal, so two partly filled instances match
        // when they have the same values and the same nulls.
        return useSSL == that.useSSL && Objects.equals(mqttServer, that.mqttServer) && Objects.equals(mqttName, that.mqttName) && Objects.equals(mqttPassword, that.mqttPassword) && Objects.equals(topicUuid, that.topicUuid);
    }

    public String getMqttName() {
        return mqttName;
    }

    public String getMqttPassowrd() {
        return mqttPassword;
    }

    public String getMqttServer() {
        return mqttServer;
    }

    public String getTopicUuid() {
        return topicUuid;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent for use
        // in sets or as map keys.
        return Objects.hash(mqttServer, useSSL, mqttName, mqttPassword, topicUuid);
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setMqttName(String mqttName) {
        this.mqttName = mqttName;
    }

    public void setMqttPassowrd(String mqttPassowrd) {
        this.mqttPassword = mqttPassowrd;
    }

    public void setMqttServer(String mqttServer) {
        this.mqttServer = mqttServer;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }


}
