/*
 * Base picker parameters; subclasses inherit the package-private isPicker flag.
 */
package com.welrerio.wifi.flutter.bean;

public class PickerParams {
    // 默认true
    boolean isPicker = true;
}
