/*
 * Registers a device that has just been set up over BLE. start refuses when six or more devices
 * are already stored. Otherwise it asks the device's client to switch net type, then reads the
 * device's network info, builds and saves a device record from it, and reports through
 * SetupCallback. A failure in either request reports failure and disconnects the client.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.content.Context;
import android.text.TextUtils;

import app.christmas.DeviceStore;
import device.wifi.WifiDeviceRegistry;

import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.BleWifiInfo;

import ble.BleDeviceHelper;

public class BleDeviceSetupHelper {
    private BleWifiInfo bleWifiInfo;
    private Context context;

    private SetupCallback callback;

    interface SetupCallback {
        //添加成功
        void onDeviceAdded(BaseDeviceInfo deviceInfo);
        //用完配额
        void onDeviceLimitReached();
        //添加失败
        void onSetupFailed();
    }


    private void onFetchError(Throwable throwable) {
        finishWithFailure();
    }

    /**
     * The reply text is ignored; only the success of the net-type switch matters before network
     * info is read.
     */
    private void retryFetch(String s) {
        fetchNetworkInfo();
    }

    private void onRetryError(Throwable throwable) {
        finishWithFailure();
    }


    public BleDeviceSetupHelper(BleWifiInfo bleWifiInfo, Context context, SetupCallback callback) {
        this.bleWifiInfo = bleWifiInfo;
        this.context = context;
        this.callback = callback;
    }

    private void fetchNetworkInfo() {
        WifiDeviceRegistry.getOrCreateClient(this.bleWifiInfo.toLedNetDevice())
                .getNetworkInfo(network -> addDeviceFromInfo(network), throwable -> onFetchError(throwable));
    }

    public void start() {
        if (DeviceStore.getAllDeviceInfos().size() >= 6){
            callback.onDeviceLimitReached();
        } else {
            WifiDeviceRegistry.getOrCreateClient(this.bleWifiInfo.toLedNetDevice())
                    .switchNetType(2, string -> retryFetch(string), throwable -> onRetryError(throwable));
        }
    }


    /**
     * Failure is reported before the client is told to disconnect, and the disconnect result is
     * ignored.
     */
    private void  finishWithFailure() {
        callback.onSetupFailed();
        WifiDeviceRegistry.getOrCreateClient(this.bleWifiInfo.toLedNetDevice()).disconnect(v -> { });
    }

    private void  addDeviceFromInfo(WifiNetworkInfo networkInfo) {
        // Any record already stored under the reported MAC is passed to the factory along with the
        // product id.
        DeviceInfo deviceInfo = DeviceStore.getDeviceInfo(networkInfo.getMAC(), App.getInstance());
        BaseDeviceInfo baseInfo = com.welrerio.wifi.Device.DeviceUiFactory.createDevice(this.bleWifiInfo.getProductId(), deviceInfo);
        baseInfo.setMacAddressValue(networkInfo.getMAC());
        baseInfo.setLedVersion(this.bleWifiInfo.getLedVersion());
        baseInfo.setModuleTypeByName(networkInfo.getMID());
        baseInfo.setAlias("");
        baseInfo.getDeviceInfo().setSortIndex(2);
        // Fall back to "<device type hex>_<BLE firmware version>" when the module reports no version
        String firmwareVer;
        if (!TextUtils.isEmpty(networkInfo.getLver())){
            firmwareVer = networkInfo.getLver();
        } else {
            // For example, device type 0x1A with BLE firmware version 5 gives "1A_5".
            firmwareVer = String.format("%02X",baseInfo.getDeviceType()) + "_" + this.bleWifiInfo.getFirmwareVer();
        }
        baseInfo.setFirmwareVer(firmwareVer);
        // Saved before the callback fires, so the callback can already find the device in the
        // store.
        DeviceStore.saveDeviceInfoMode2(baseInfo, context,  true);

        callback.onDeviceAdded(baseInfo);

        BleDeviceHelper.refreshDevice(baseInfo);
    }
}
