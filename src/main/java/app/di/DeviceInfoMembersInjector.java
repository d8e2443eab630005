/*
 * Single entry point through which DeviceInfoComponent injects its activity.
 */
package app.di;

import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;

public interface DeviceInfoMembersInjector {
    void injectMembers(DeviceInfoActivity activity);
}
