/*
 * Bundles the control info and app theme given at construction; no accessors are declared here.
 */
package com.welrerio.wifi.flutter.bean;

public class StartFlutterControlParam {
    AppTheme appTheme;
    ControlInfo controlInfo;

    public StartFlutterControlParam(ControlInfo controlInfo, AppTheme appTheme) {
        this.controlInfo = controlInfo;
        this.appTheme = appTheme;
    }
}
