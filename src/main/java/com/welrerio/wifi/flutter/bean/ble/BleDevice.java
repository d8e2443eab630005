/*
 * Pairs a Flutter-side device description with the matching library device, which is null when
 * none is cached. Auto-connect cache data is attached separately and starts as null.
 */
package com.welrerio.wifi.flutter.bean.ble;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData.AutoConnectCacheData;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData.FlutterDevice;

public class BleDevice {
    private AutoConnectCacheData autoConnectCacheData;
    private FlutterDevice flutterDevice;
    private BaseDevice libDevice;

    public BleDevice(FlutterDevice flutterDevice, BaseDevice baseDevice) {
        this.flutterDevice = flutterDevice;
        this.libDevice = baseDevice;
    }

    public AutoConnectCacheData getAutoConnectCacheData() {
        return this.autoConnectCacheData;
    }

    public FlutterDevice getFlutterDevice() {
        return this.flutterDevice;
    }

    public BaseDevice getLibDevice() {
        return this.libDevice;
    }

    /**
     * True only when both halves are present.
     */
    public boolean haveDevice() {
        return this.libDevice != null && this.flutterDevice != null;
    }

    /**
     * The constructor never sets this; findDeviceInfoByMacAddress falls back to it when no library
     * device exists.
     */
    public void setAutoConnectCacheData(AutoConnectCacheData autoConnectCacheData) {
        this.autoConnectCacheData = autoConnectCacheData;
    }
}
