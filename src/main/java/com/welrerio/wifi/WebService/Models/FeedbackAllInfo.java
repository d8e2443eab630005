/*
 * Feedback payload that combines user, network, app and OS details, a log text and a list of
 * FeedbackDeviceInfo entries.
 */
package com.welrerio.wifi.WebService.Models;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackAllInfo implements Serializable {
    public String userName;
    public String token;
    public String ssid;

    public String buglyDeviceId;

    private String appType = "Android";
    private String appKey = "LiteWRX";
    public String appVer;

    public int buildVersion;

    /**
     * These private fields have no accessors in this class and are fixed at construction from the
     * running device's Build values.
     */
    private String osVersion = Build.VERSION.RELEASE;

    private String phoneInfo = Build.MODEL;

    public String timeZone;

    public boolean localModeUsed;

    public String log;

    public ArrayList<FeedbackDeviceInfo> feedbackList = new ArrayList<>();
}
