package com.welrerio.wifi.bug;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this bean fails unless module and every element of devices are also
 * serializable.
 */
public class ConnectRemoteErrorBean implements Serializable {
    public String errorCode;
    public String errorMessage;
    public String remoteUrl;
    /**
     * The only field with a non-null default; all others start null.
     */
    public String remark = "";

    public String ssid;
    public String password;

    public String deviceMac;
    public String deviceName;

    public welrerio.wifi.library.model.Module module;
    public List<BaseDeviceInfo> devices;
    /** Security of the chosen router, written as Android's ScanResult capabilities. */
    public String capabilities;
    /** What the device reported when the setup failed. */
    public String errorDetail;
    /** The phone's own Wi-Fi network and its signal at the start of the setup. */
    public String phoneSsid;
    public String phoneRssi;
    /** The network the phone was on before the setup moved it. */
    public String fromSsid;
    /** The phone's last network where a setup succeeded, and the network and IP it was on recently. */
    public String lastSuccessSsid;
    public String recentlySsid;
    public String recentlyIp;
    /** The device's own access point and the device's address there. */
    public String deviceSsid;
    public String address;
    /** Devices the app already knew when the setup started. */
    public List<BaseDeviceInfo> deviceModules;
    /** The device's reply to the configuration query (or its log), sent with the report. */
    public String deviceLog;
}
