package com.welrerio.wifi.activity.DeviceSetup;

/**
 * The naming step that ends the setup of a digital-light device (Digital_Light_0xd1). It takes
 * the same extras as ActivitySetupRouterOK ("BaseDeviceInfo", "FromSSID"), names the device the
 * same way and returns to the main screen.
 */
public class ActivitySetupRouterOKForDigitalLights extends ActivitySetupRouterOK {
}
