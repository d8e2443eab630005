/*
 * The three connection states an MQTT client can be in: connecting, connected and disconnected.
 */
package com.welrerio.wifi.COMM.mqtt.usecase.command;

public enum MqttClientState {
    Connecting,
    Connected,
    DisConnect
}
