/*
 * Keeps the add-device page's discovery list, reusing the shared BLE and Wi-Fi merge logic. After
 * every addition or removal it posts a DeviceSizeEvent with the current entry count so the page
 * can refresh. BLE devices that are already locally connected are kept out.
 */
package device.discovery;

import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;

import app.core.EventBus;

public class AddPageDiscover extends DeviceDiscoverBase {

    @Override
    protected void addBleResult(LEDNetWFDevice device) {
        super.addBleResult(device);
        EventBus.postCode(new EventBus.DeviceSizeEvent(resultsByKey.size()));
    }

    @Override
    protected void addWifiResult(WifiInfo wifiInfo) {
        super.addWifiResult(wifiInfo);
        EventBus.postCode(new EventBus.DeviceSizeEvent(resultsByKey.size()));
    }

    /**
     * Keeps a device when its RSSI is 5 or more, when no ConnectionManager exists, or when the
     * device is unknown or not LocalConnected. Only a known LocalConnected device is dropped.
     */
    @Override
    protected boolean shouldKeepDevice(LEDNetWFDevice device) {
        int rssi = device.getRssi();
        if (rssi >= 5) return true;

        ConnectionManager cm = ConnectionManager.getCurrent();
        if (cm == null) return true;

        BaseDeviceInfo deviceInfo = cm.findDeviceInfoByMacAddress(device.getMacAddress());
        if (deviceInfo != null
                && deviceInfo.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected) {
            Log.i("DiscoverForAddPage", " needToAddResultList 过滤:" + device.getMacAddress());
            return false;
        }
        return true;
    }

    @Override
    protected void onDeviceRemoved(LEDNetWFDevice device) {
        EventBus.postCode(new EventBus.DeviceSizeEvent(resultsByKey.size()));
    }
}
