/*
 * Feeds the device list page with BLE-only results, because Wi-Fi results are discarded. It posts
 * a NewDeviceEvent with the entry count after every addition or removal.
 */
package device.discovery;

import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;

import app.core.EventBus;

public class ListPageDiscover extends DeviceDiscoverBase {

    @Override
    protected void addBleResult(LEDNetWFDevice device) {
        super.addBleResult(device);
        EventBus.postValue(new EventBus.NewDeviceEvent(resultsByKey.size()));
    }

    @Override
    protected void addWifiResult(WifiInfo wifiInfo) {}

    /**
     * Drops a known device that is online. It keeps the device when RSSI is 5 or more, when no
     * ConnectionManager exists, or when the device is unknown or offline.
     */
    @Override
    protected boolean shouldKeepDevice(LEDNetWFDevice device) {
        int rssi = device.getRssi();
        if (rssi >= 5) return true;

        ConnectionManager cm = ConnectionManager.getCurrent();
        if (cm == null) return true;

        BaseDeviceInfo deviceInfo = cm.findDeviceInfoByMacAddress(device.getMacAddress());
        if (deviceInfo != null && deviceInfo.isOnline()) {
            Log.i("DeviceDiscoverListPage", " needToAddResultList 过滤:" + device.getMacAddress());
            return false;
        }
        return true;
    }

    @Override
    protected void onDeviceRemoved(LEDNetWFDevice device) {
        EventBus.postValue(new EventBus.NewDeviceEvent(resultsByKey.size()));
    }
}
