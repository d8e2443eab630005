/*
 * Picker parameters holding the chosen colours as longs, empty by default.
 */
package com.welrerio.wifi.flutter.bean;

public class MultiColorPickerParams extends PickerParams {
    public long[] selectedColors = new long[0];
}
