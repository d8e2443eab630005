package com.welrerio.wifi.activity.DeviceSetup.ble.bean;

/**
 * Body of the request that switches a module's network type.
 */
public class NetworkType {
    private int type;

    public NetworkType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
