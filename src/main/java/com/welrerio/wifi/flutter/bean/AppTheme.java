/*
 * Holds a single int theme type, set only through the constructor.
 */
package com.welrerio.wifi.flutter.bean;

public class AppTheme {
    int themeType;

    public AppTheme(int themeType) {
        this.themeType = themeType;
    }
}
