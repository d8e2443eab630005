/*
 * Single-method callback that hands over the parameters chosen in a multi-color picker.
 */
package com.welrerio.wifi.activity.Scene.sceneEdit;

import com.welrerio.wifi.flutter.bean.MultiColorPickerParams;

interface MultiColorPickerCallback {
    void onMultiColorPicked(MultiColorPickerParams data);
}
