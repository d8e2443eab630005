/*
 * Connection states, each tagged with a fixed Long code: OffLine 0, OnlineLocal 1, OnLineRemote 2.
 */
package com.welrerio.wifi.flutter.bean;

public enum ConnectionStatus {
    OffLine(0L),
    OnlineLocal(1L),
    OnLineRemote(2L);
    Long value;

    ConnectionStatus(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}
