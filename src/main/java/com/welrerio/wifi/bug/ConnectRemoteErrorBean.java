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
}
