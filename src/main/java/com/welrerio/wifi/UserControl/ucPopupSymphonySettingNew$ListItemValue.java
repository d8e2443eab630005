package com.welrerio.wifi.UserControl;

import java.io.Serializable;
import java.util.List;

/**
 * One colour order of an addressable controller: the code sent to the device and its label.
 * Its callers name it by this binary-style name.
 */
public class ucPopupSymphonySettingNew$ListItemValue implements Serializable {
    public int value;
    private final String name;

    public ucPopupSymphonySettingNew$ListItemValue(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The entry whose code is {@code value}, or null. */
    public static ucPopupSymphonySettingNew$ListItemValue findByValue(int value, List<ucPopupSymphonySettingNew$ListItemValue> items) {
        if (items == null) {
            return null;
        }
        for (ucPopupSymphonySettingNew$ListItemValue item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
