/*
 * Single entry point through which ShareDeviceComponent injects its activity.
 */
package app.di;

import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;

public interface ShareDeviceMembersInjector {
    void injectMembers(ShareDeviceActivity shareDeviceActivity);
}
