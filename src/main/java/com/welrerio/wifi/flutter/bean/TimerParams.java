/*
 * Carries the devices a timer screen works on: their MAC list, a title and a numeric type, each
 * set and read through plain accessors.
 */
package com.welrerio.wifi.flutter.bean;

import java.util.ArrayList;

public class TimerParams {
    private ArrayList<String> deviceMacList;
    private String deviceTitle;
    private int deviceType;

    /**
     * Returns the stored list itself, not a copy, and it stays null until set.
     */
    public ArrayList<String> getDeviceMacList() {
        return deviceMacList;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceMacList(ArrayList<String> deviceMacList) {
        this.deviceMacList = deviceMacList;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
