/*
 * Picker parameters for a custom function: an outer speed and a Function holding two colour
 * arrays, IDs and its own speed.
 */
package com.welrerio.wifi.flutter.bean;

public class CustomPickerParams extends PickerParams {

    public int speed;

    public Function function = new Function();


    public static class Function {
        /**
         * Starts as an empty string and the arrays as empty, not null; funName and uniID start
         * null.
         */
        public String builtinFuncUniID = "";
        public long[] color1SelectedColors = new long[0];
        public long[] color2SelectedColors = new long[0];
        public String funName;
        public String uniID;
        public int speed;
    }
}
