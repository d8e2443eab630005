/*
 * Module details sent in a bind request: identity, firmware, network state, router signal and time
 * zone offsets.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SOModuleItem implements Serializable {
    public String deviceName;
    public String moduleID; // 模块ID
    public String macAddress;
    public int deviceType;

    public String firmwareVer; // 设备固件版本
    public String localIP;

    public boolean isOnline;

    public String timeZoneID;
    public int routerRssi; // 路由器信号强度
    public int ledVersionNum; // LED版本号
    public String routerSSID; // 路由器SSID
    /**
     * rawOffset and dstOffset are stored as given, with no unit conversion here.
     */
    public int rawOffset;
    public int dstOffset;

}
