/*
 * Reuses the type 6 controller as device type 38, always reporting wiring type 4 regardless of
 * stored state.
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;

public class Ctrl_Mini_RGBW_0x26 extends Ctrl_Mini_RGBW_0x06 {
  public Ctrl_Mini_RGBW_0x26(DeviceInfo deviceInfo) {
    super(deviceInfo);
  }

  @Override
  public int getDeviceType() {
    return 38;
  }

  @Override
  public int getWiringType() {
    return 4;
  }
}
