/*
 * Preset picker payload: a named function with its numeric value, plus a speed.
 */
package com.welrerio.wifi.flutter.bean;

public class PresetPickerParams extends PickerParams {
    public static class Function {
        public String funName;
        public int funValue;
    }

    public Function function;
    public int speed;
}
