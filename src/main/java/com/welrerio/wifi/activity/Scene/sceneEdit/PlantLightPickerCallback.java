/*
 * Single-method callback that hands over the parameters chosen in a plant-light picker.
 */
package com.welrerio.wifi.activity.Scene.sceneEdit;

import com.welrerio.wifi.flutter.bean.PlantLightPickerParams;

interface PlantLightPickerCallback {
    void onPlantLightPicked(PlantLightPickerParams data);
}
