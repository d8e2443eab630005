/*
 * The public type and value fields start equal but can be changed separately afterwards; both
 * lookups compare only type.
 */
package com.welrerio.wifi.Model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a wiring / LED-chip ("IC type") list: the code sent to the device, its label and
 * the chip's numeric parameters as listed by the callers.
 */
public class SymphonyICTypeItem implements Serializable {
    /** The code sent to the device; {@code value} holds the same code. */
    public int type;
    public int value;
    private final String name;
    /**
     * The five parameters are stored in constructor order and have no getter here.
     */
    private final int[] params;

    public SymphonyICTypeItem(int type, String name, int p1, int p2, int p3, int p4, int p5) {
        this.type = type;
        this.value = type;
        this.name = name;
        this.params = new int[]{p1, p2, p3, p4, p5};
    }

    public String getName() {
        return name;
    }

    /** The entry whose code is {@code type}, or null. */
    public static SymphonyICTypeItem findByType(int type, List<SymphonyICTypeItem> items) {
        if (items == null) {
            return null;
        }
        for (SymphonyICTypeItem item : items) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares against each item's type field, not its value field.
     */
    public static SymphonyICTypeItem findByValue(int value, List<SymphonyICTypeItem> items) {
        return findByType(value, items);
    }
}
