/*
 * Named custom lighting mode that pairs a type with a command stored as hex text.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SoCustomMode implements Serializable {
    /**
     * Values 1 to 9 for the type field, one per mode family such as 16 colors, symphony,
     * Christmas, plant light and candle.
     */
    public static final int CUSTOM_TYPE_DEFAULT_16COLORS = 1;
    public static final int CUSTOM_TYPE_SYMPHONY_A1 = 2;
    public static final int CUSTOM_TYPE_SYMPHONY_NEW = 3;
    public static final int CUSTOM_TYPE_CHRISTMAS_MULTI_COLOR = 4;
    public static final int CUSTOM_TYPE_CHRISTMAS_CUSTOM = 5;
    public static final int CUSTOM_TYPE_PLANT_LIGHT = 6;
    public static final int CUSTOM_TYPE_CANDLE_RGB = 7;
    public static final int CUSTOM_TYPE_CANDLE_CCT = 8;
    public static final int CUSTOM_TYPE_CANDLE_DIM = 9;

    public int type;

    public String cmdHex;

    public String name;
}
