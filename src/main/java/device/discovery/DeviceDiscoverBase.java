/*
 * Shared base for the two page sessions. It collects discovered devices into resultsByKey, merging
 * a Wi-Fi access point and a BLE advertisement under one key. start() seeds the map from the
 * phone's current Wi-Fi scan, starts the session and subscribes to ConnectionManager. BLE devices
 * then arrive through onDeviceScanned. Each device-state change re-checks every BLE entry with the
 * subclass's shouldKeepDevice and evicts those now rejected.
 */
package device.discovery;

import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;

import network.CurrentWifiReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class DeviceDiscoverBase extends DiscoverSession implements Observer {

    /**
     * Keyed by MAC string. A Wi-Fi result and a BLE result share one entry only when the
     * BSSID-derived key equals the BLE device's getMacAddress().
     */
    protected HashMap<String, ResultEntry> resultsByKey = new HashMap<>();

    public static class ResultEntry {
        public WifiInfo wifiInfo;  // WiFi 扫描到时非null
        public LEDNetWFDevice bleDevice; // BLE 时非null

        /**
         * Both sides present gives a BleWifiInfo with the Wi-Fi fields copied in, and BLE only
         * gives a fresh BleWifiInfo. Wi-Fi only returns the stored object itself, and neither
         * gives null, which the add methods never leave because each sets one side.
         */
        public WifiInfo toWifiInfo() {
            if (wifiInfo != null && bleDevice != null) {
                BleWifiInfo mergedWifiInfo = new BleWifiInfo(bleDevice);
                mergedWifiInfo.copyFrom(wifiInfo);
                return mergedWifiInfo;
            }
            if (wifiInfo == null && bleDevice != null) {
                return new BleWifiInfo(bleDevice);
            }
            if (wifiInfo != null) {
                return wifiInfo;
            }
            return null;
        }
    }

    @Override
    public void start() {
        Log.i("扫描设备", "resultList clear");
        // Clearing happens before the Wi-Fi seeding, and the seeding runs before super.start().
        // Subclass add hooks therefore fire, and post their events, while the session is not yet
        // running.
        resultsByKey.clear();
        CurrentWifiReader currentWifiReader = new CurrentWifiReader(App.getInstance());
        currentWifiReader.scan();
        List<WifiInfo> wifiInfoList = WifiInfo.fromScanResults(currentWifiReader.getScanResults());

        for (WifiInfo wifiInfo : wifiInfoList) {
            if (wifiInfo.getSsid().startsWith("LEDnet") || wifiInfo.getSsid().startsWith("Armacost")
                    || wifiInfo.getSsid().startsWith("FluxNet")) {
                addWifiResult(wifiInfo);
            }
        }

        super.start();
        ConnectionManager connectionManager = ConnectionManager.getCurrent();
        if (connectionManager != null) {
            connectionManager.addObserver(this);
        }
        Log.i("DeviceDiscoverBase", this.getClass() + " start");
    }

    @Override
    public void stop() {
        super.stop();
        ConnectionManager connectionManager = ConnectionManager.getCurrent();
        if (connectionManager != null) {
            connectionManager.deleteObserver(this);
        }
        Log.i("DeviceDiscoverBase", this.getClass() + " stop");
    }

    protected abstract boolean shouldKeepDevice(LEDNetWFDevice device);
    protected abstract void onDeviceRemoved(LEDNetWFDevice device);

    protected void addBleResult(LEDNetWFDevice device) {
        Log.i("扫描设备", " addResultListForBLE:" + device.getMacAddress());
        ResultEntry existing = resultsByKey.get(device.getMacAddress());
        if (existing == null) {
            ResultEntry entry = new ResultEntry();
            entry.bleDevice = device;
            resultsByKey.put(device.getMacAddress(), entry);
        } else {
            existing.bleDevice = device;
        }
    }

    protected void addWifiResult(WifiInfo wifiInfo) {
        // The BSSID is normalised by dropping colons and uppercasing. For example,
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        String macKey = wifiInfo.getScanResult().BSSID.replace(":", "").toUpperCase();
        Log.i("扫描设备", " addResultListForWiFi:" + macKey);
        ResultEntry existing = resultsByKey.get(macKey);
        if (existing == null) {
            ResultEntry entry = new ResultEntry();
            entry.wifiInfo = wifiInfo;
            resultsByKey.put(macKey, entry);
        } else {
            existing.wifiInfo = wifiInfo;
        }
    }

    public void onDeviceScanned(LEDNetWFDevice device) {
        if (isFiltered(device)) return;

        // Only state 0 and supported types count. The id is recorded before shouldKeepDevice runs,
        // so a device rejected here is not reconsidered later in the same session.
        if (device.getState() == 0
                && LEDNetWFDevice.isSupportedType(device.getDeviceType())) {
            recordDevice(device);
            if (this.shouldKeepDevice(device)) {
                addBleResult(device);
            }
        }
    }

    @Override
    public void update(Observable observable, Object type) {
        // Entries holding only Wi-Fi data are never removed here. onDeviceRemoved runs after the
        // removal, so the size it reports already excludes that entry. Removal goes through the
        // iterator to avoid a ConcurrentModificationException.
        if (type.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged)) {
            Iterator<Map.Entry<String, ResultEntry>> iterator = resultsByKey.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ResultEntry> mapEntry = iterator.next();
                ResultEntry resultEntry = mapEntry.getValue();
                LEDNetWFDevice device = resultEntry.bleDevice;
                if (device != null) {
                    Log.i("DeviceDiscoverBase", " update check:" + device.getMacAddress());
                    if (!this.shouldKeepDevice(device)) {
                        iterator.remove();
                        onDeviceRemoved(device);
                        Log.i("DeviceDiscoverBase", " update 删除:" + device.getMacAddress());
                    }
                }
            }
        }
    }
}
