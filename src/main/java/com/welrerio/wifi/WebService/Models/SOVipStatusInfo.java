/*
 * Holds a subscription status code, with its enable time kept as text and parsed on demand.
 */
package com.welrerio.wifi.WebService.Models;

import utils.TimeFormatter;

import java.util.Date;

public class SOVipStatusInfo {
    /**
     * Codes that vipStatus takes: valid, expired and not subscribed.
     */
    public static final int VipStatus_Valid = 1;
    public static final int VipStatus_Expired = 2;
    public static final int VipStatus_NotSubscribed = 3;

    private int vipStatus;
    private String enableTime;

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    /**
     * Parses the text on every call and returns null when no time is set or parsing fails.
     */
    public Date getEnableTime() {
        if (this.enableTime != null) {
            try {
                return TimeFormatter.parseDateTime(enableTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setEnableTime(String enableTime) {
        this.enableTime = enableTime;
    }
}
