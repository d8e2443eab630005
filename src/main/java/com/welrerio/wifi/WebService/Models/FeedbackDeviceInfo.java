/*
 * Per-device feedback entry whose private fields are reached only through plain getters and
 * setters; FeedbackAllInfo collects these in its feedbackList. Nothing is validated, so null
 * names, MAC addresses or module IDs pass through unchanged.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class FeedbackDeviceInfo implements Serializable {

    private String macAddress;
    private String deviceName;
    private String moduleID;

    /**
     * Stays 0 until setVersionNum is called.
     */
    private int versionNum = 0;
    private int deviceType;
    /**
     * remote and local are separate flags, so both or neither may be true.
     */
    private boolean remote;
    private boolean local;

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModuleID() {
        return moduleID;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

}
