/*
 * Adds a background image string and its alpha to the Flutter control start parameters, both fixed
 * at construction.
 */
package com.welrerio.wifi.flutter.bean;

public class WifiControlParam extends StartFlutterControlParam {
    String bgImage;
    int bgImageAlpha;

    public WifiControlParam(ControlInfo controlInfo, AppTheme appTheme, String bgImage, int bgImageAlpha) {
        super(controlInfo, appTheme);
        this.bgImage = bgImage;
        this.bgImageAlpha = bgImageAlpha;
    }
}
