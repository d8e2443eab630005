/*
 * Transport names; FlutterCommandWrap matches incoming channel strings exactly against these
 * constant names.
 */
package com.welrerio.wifi.flutter.bean;

public enum CommunicationChannels {
    TCP,
    HTTP,
    BLE,
    MQTT,
    BROADCAST_BLUETOOTH
}
