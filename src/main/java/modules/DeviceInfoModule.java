/*
 * Keeps one device and its screen and builds a new DeviceInfoPresenter from them each time it is
 * asked, so repeated calls give separate presenters for the same device and screen.
 */
package modules;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;

import ui.deviceinfo.DeviceInfoPresenter;

/**
 * Provides the presenter of a DeviceInfoActivity for one device.
 */
public class DeviceInfoModule {
    private final BaseDeviceInfo deviceInfo;
    private final DeviceInfoActivity activity;

    public DeviceInfoModule(BaseDeviceInfo deviceInfo, DeviceInfoActivity activity) {
        this.deviceInfo = deviceInfo;
        this.activity = activity;
    }

    public DeviceInfoPresenter provideDeviceInfoPresenter() {
        return new DeviceInfoPresenter(deviceInfo, activity);
    }
}
