/*
 * Keeps one device and its screen and builds a new ShareDevicePresenter from them on each call,
 * device first and screen second, so repeated calls never return the same presenter.
 */
package modules;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;
import com.welrerio.wifi.activity.ShareDevice.ShareDevicePresenter;

/**
 * Provides the presenter of a ShareDeviceActivity for one device.
 */
public class ShareDeviceModule {
    private final BaseDeviceInfo deviceInfo;
    private final ShareDeviceActivity activity;

    public ShareDeviceModule(BaseDeviceInfo deviceInfo, ShareDeviceActivity activity) {
        this.deviceInfo = deviceInfo;
        this.activity = activity;
    }

    public ShareDevicePresenter provideShareDevicePresenter() {
        return new ShareDevicePresenter(deviceInfo, activity);
    }
}
