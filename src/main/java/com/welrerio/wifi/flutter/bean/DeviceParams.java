/*
 * Mutable bean for a device page: a background image string with an int alpha, a title, and a list
 * of DeviceInfoBase entries, all null or zero until set.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;

import java.util.List;

public class DeviceParams {
    private String bgImage;
    private int bgImageAlpha;
    private List<Messages.DeviceInfoBase> devList;
    private String title;

    public String getBgImage() {
        return bgImage;
    }

    public int getBgImageAlpha() {
        return bgImageAlpha;
    }

    public List<Messages.DeviceInfoBase> getDevList() {
        return devList;
    }

    public String getTitle() {
        return title;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBgImageAlpha(int bgImageAlpha) {
        this.bgImageAlpha = bgImageAlpha;
    }

    /**
     * Keeps the list reference as given, so later changes by the caller alter this bean too.
     */
    public void setDevList(List<Messages.DeviceInfoBase> devList) {
        this.devList = devList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
