/*
 * Single-method callback that hands over the parameters chosen in a custom picker.
 */
package com.welrerio.wifi.activity.Scene.sceneEdit;

import com.welrerio.wifi.flutter.bean.CustomPickerParams;

interface CustomPickerCallback {
    void onCustomPicked(CustomPickerParams colors);
}
