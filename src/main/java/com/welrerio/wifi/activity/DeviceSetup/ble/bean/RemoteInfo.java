package com.welrerio.wifi.activity.DeviceSetup.ble.bean;

/**
 * Body of the request that gives a module the cloud server: host, port and the server id.
 */
public class RemoteInfo {
    private String host;
    private int port;
    private String uuid;

    public RemoteInfo(String host, int port, String uuid) {
        this.host = host;
        this.port = port;
        this.uuid = uuid;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }
}
