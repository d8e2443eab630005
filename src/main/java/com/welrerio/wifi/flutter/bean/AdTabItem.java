/*
 * Mutable bean for one tab entry that pairs a display name and a route string with an icon
 * drawable.
 */
package com.welrerio.wifi.flutter.bean;

import android.graphics.drawable.Drawable;

public class AdTabItem {
    Drawable iconImage;
    String name;
    String route;

    /**
     * The no-argument constructor leaves name, route and icon null until the setters fill them.
     */
    public AdTabItem() {
    }

    public AdTabItem(String name, String route, Drawable iconImage) {
        this.name = name;
        this.route = route;
        this.iconImage = iconImage;
    }

    public Drawable getIconImage() {
        return iconImage;
    }

    public String getName() {
        return name;
    }

    public String getRoute() {
        return route;
    }

    public void setIconImage(Drawable iconImage) {
        this.iconImage = iconImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
