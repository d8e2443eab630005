/*
 * Connects Flutter's device-provisioning channel to the BLE worker. startScan clears the
 * discovered list and starts a scan, and scan timeouts reach Flutter through scanTimeout.
 * onDeviceDiscover, an event bus handler, keeps devices one per MAC and pushes the whole list to
 * Flutter as JSON. provisionDevice looks a device up by MAC in that list and runs the worker's
 * provisioning path for its class, keeping the subscription so stopProvisionDevice can cancel it.
 * While an activity is attached, a LiveData observer drops devices that left the app's device
 * records. The scan-result notifier is created in onAttachedToEngine, so that must run before any
 * scan reports.
 */
package com.welrerio.wifi.flutter.plugin.ble_app;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.handler.zghb.ProvisionException;
import com.welrerio.hagallbjarkan.handler.zghb.WifiNetworkInfo;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.data.DataTransformationToFlutter;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.DeviceProvisionChannelSetup;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.DeviceProvisionMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import json.GsonHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


import io.reactivex.Observable;

public class FlutterDeviceProvisionPlugin implements DeviceProvisionMessages.DeviceProvisionPlugin, FlutterPlugin, ActivityAware {
    /**
     * Codes returned in ProvisionDeviceResult: -1 when a failure is not a ProvisionException, -5
     * when the MAC is not in the discovered list, while success paths use 0.
     */
    private static final int FAILED_CODE_UN_KNOWN = -1;
    private static final int FAILED_CODE_DEVICE_NOT_FOUND = -5;
    private static final String TAG = "FlutterDeviceProvision";
    private ActivityPluginBinding activityPluginBinding;
    /**
     * Devices seen in the current scan, at most one per MAC address; cleared by startScan and
     * destroy, pruned by dataUpdateObserver, and searched by MAC in getSearchDeviceInfo and
     * provisionDevice.
     */
    private List<BaseDevice> discoverDevices = new ArrayList<>();
    private DeviceProvisionMessages.ScanResultNotify flutterScanResultNotify;
    /**
     * Subscription of the most recent provisionDevice call; each new call overwrites it, so
     * stopProvisionDevice cancels only the latest one.
     */
    private io.reactivex.rxjava3.disposables.Disposable disposable;

    @SuppressLint({"CheckResult"})
    private final Observer<Object> dataUpdateObserver;

    public FlutterDeviceProvisionPlugin() {
        // Runs on each refreshLiveData change while an activity is attached: it collects the MACs
        // of the app's device records and removes every discovered device whose MAC is missing,
        // without notifying Flutter. Example: records {A, B} and discovered [A, C] leave [A].
        dataUpdateObserver = o -> {
            Observable.fromIterable(BleDataSource.getInstance().getFlutterAppData().getDevices()).map(FlutterAppData.FlutterDevice::getMac).toList().subscribe(dbIds -> { //当前底层的设备记录 如果有底层的不在的就移除掉
                for (Iterator<BaseDevice> iterator = discoverDevices.iterator(); iterator.hasNext(); ) {
                    if (!dbIds.contains(iterator.next().getMacAddress())) {
                        iterator.remove();
                    }
                }
            });
        };
    }

    private static DeviceProvisionMessages.ProvisionDeviceResult createResult(int code) {
        DeviceProvisionMessages.ProvisionDeviceResult result = new DeviceProvisionMessages.ProvisionDeviceResult();
        result.setCode((long) code);
        return result;
    }

    private static DeviceProvisionMessages.ProvisionDeviceResult createResult(int code, String msg) {
        DeviceProvisionMessages.ProvisionDeviceResult result = new DeviceProvisionMessages.ProvisionDeviceResult();
        result.setCode((long) code);
        result.setMsg(msg);
        return result;
    }

    /**
     * Converts every discovered device to a NativeSearchDevice, serializes each to JSON and sends
     * the full list, not only the new device, to Flutter; the reply from Flutter is ignored.
     */
    private void notifyScanResult() {
        Observable.fromIterable(discoverDevices).map(baseDevice -> {
            DeviceProvisionMessages.NativeSearchDevice nativeSearchDevice = DataTransformationToFlutter.transFormationFromBaseDevice(baseDevice);
            return GsonHelper.getInstance().toJson(nativeSearchDevice);
        }).toList().subscribe(json -> {
            DeviceProvisionMessages.NativeSearchDevices nativeSearchDevices = new DeviceProvisionMessages.NativeSearchDevices();
            nativeSearchDevices.setJson(new java.util.ArrayList<>(json));
            flutterScanResultNotify.scanResult(nativeSearchDevices, o -> {

            });
        });
    }

    /**
     * Failures are reported through result.success rather than as an error, so Flutter always
     * reads a code: a ProvisionException keeps its own code and message, anything else becomes -1
     * with a fixed message.
     */
    private void onProvisionDeviceError(DeviceProvisionMessages.Result<DeviceProvisionMessages.ProvisionDeviceResult> result, Throwable throwable) {
        if (throwable instanceof ProvisionException) {
            result.success(createResult(((ProvisionException) throwable).getCode(), throwable.getMessage()));
        } else {
            result.success(createResult(FAILED_CODE_UN_KNOWN, "Unknown error"));
        }
    }

    /**
     * Handed to the BLE worker as the scan timeout callback; forwards the scan type string to
     * Flutter's onTimeout.
     */
    private void scanTimeout(String type) {
        DeviceProvisionMessages.TimeoutParam timeoutParam = new DeviceProvisionMessages.TimeoutParam();
        timeoutParam.setType(type);
        flutterScanResultNotify.onTimeout(timeoutParam, o -> {
        });
    }

    /**
     * Empties the discovered list and cancels any running provisioning; called when the engine
     * detaches.
     */
    public void destroy() {
        discoverDevices.clear();
        stopProvisionDevice();
    }

    @Override
    public void getSearchDeviceInfo(DeviceProvisionMessages.GetSearchDeviceParam getSearchDeviceParam, DeviceProvisionMessages.Result<DeviceProvisionMessages.NativeSearchDevice> result) {
        // Linear search by exact MAC string; the first match is the only one as long as
        // onDeviceDiscover keeps MACs unique.
        BaseDevice baseDevice = null;
        for (BaseDevice discoverDevice : discoverDevices) {
            if (discoverDevice.getMacAddress().equals(getSearchDeviceParam.getMac())) {
                baseDevice = discoverDevice;
                break;
            }
        }
        // An unknown MAC throws instead of answering through result, unlike provisionDevice, which
        // answers with code -5.
        if (baseDevice == null) {
            throw new RuntimeException("Device not found!");
        }
        result.success(DataTransformationToFlutter.transFormationFromBaseDevice(baseDevice));
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityPluginBinding = binding;
        // observeForever binds the observer to no lifecycle, so onDetachedFromActivity has to
        // remove it.
        BleDataSource.getInstance().refreshLiveData.observeForever(dataUpdateObserver);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Created only once, so a later engine attach keeps the first messenger's notifier while
        // the channel handlers are registered again on the new messenger.
        if (flutterScanResultNotify == null) {
            flutterScanResultNotify = new DeviceProvisionMessages.ScanResultNotify(flutterPluginBinding.getBinaryMessenger());
        }
        DeviceProvisionChannelSetup.setUp(flutterPluginBinding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromActivity() {
        BleDataSource.getInstance().refreshLiveData.removeObserver(dataUpdateObserver);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        destroy();
    }

    /**
     * Delivered on the main thread. A device with an unseen MAC is appended and triggers a push of
     * the whole list; a known MAC replaces the old entry at the same index without notifying
     * Flutter, so Flutter only hears of additions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDiscover(BaseDevice baseDevice) {
        BaseDevice tBaseDevice = null;
        for (BaseDevice discoverDevice : discoverDevices) {
            if (discoverDevice.getMacAddress().equals(baseDevice.getMacAddress())) {
                tBaseDevice = discoverDevice;
                break;
            }
        }
        if (tBaseDevice == null) { //未找到设备 加入到数据
            discoverDevices.add(baseDevice);
            notifyScanResult();
        } else {
            discoverDevices.set(discoverDevices.indexOf(tBaseDevice), baseDevice);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void provisionDevice(DeviceProvisionMessages.ProvisionParam provisionParam, DeviceProvisionMessages.Result<DeviceProvisionMessages.ProvisionDeviceResult> result) {
        // The target must still be in the discovered list; if it was pruned or a new scan cleared
        // the list, Flutter gets -5.
        BaseDevice baseDevice = null;
        for (BaseDevice discoverDevice : discoverDevices) {
            if (discoverDevice.getMacAddress().equals(provisionParam.getDeviceMac())) {
                baseDevice = discoverDevice;
                break;
            }
        }
        if (baseDevice == null) {
            result.success(createResult(FAILED_CODE_DEVICE_NOT_FOUND, "Device not found!"));
            return;
        }
        // The branch is chosen by device class: a ZGHBDevice is provisioned with no config and
        // answers code 0 with the WifiNetworkInfo as JSON in msg.
        if (baseDevice instanceof ZGHBDevice) {
            BleDataSource.getInstance().getBleWorker().provisionDevice(baseDevice, null, new io.reactivex.rxjava3.core.Observer<WifiNetworkInfo>() {

                @Override
                public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                    // Kept so stopProvisionDevice can dispose this provisioning stream.
                    disposable = d;
                }

                @Override
                public void onNext(WifiNetworkInfo wifiNetworkInfo) {
                    DeviceProvisionMessages.ProvisionDeviceResult dd = new DeviceProvisionMessages.ProvisionDeviceResult();
                    dd.setCode(0L);
                    dd.setMsg(GsonHelper.getInstance().toJson(wifiNetworkInfo));
                    result.success(dd);
                }

                @Override
                public void onError(Throwable e) {
                    onProvisionDeviceError(result, e);
                }

                @Override
                public void onComplete() {

                }
            });
        } else if (baseDevice instanceof NonConnectHBDevice) {
            // A NonConnectHBDevice gets the networkId from provisionData; if that key is absent, a
            // null value is put in the config. Success answers code 0 with no message.
            Map mapConfig = new HashMap();
            mapConfig.put("networkId", provisionParam.getProvisionData().get("networkId")); //向配网器传入选择的网络
            BleDataSource.getInstance().getBleWorker().provisionDevice(baseDevice, mapConfig, new io.reactivex.rxjava3.core.Observer<NonConnectHBDevice>() {

                @Override
                public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(NonConnectHBDevice hgDevice) {
                    result.success(createResult(0));
                }

                @Override
                public void onError(Throwable e) {
                    onProvisionDeviceError(result, e);
                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            // Any other device class throws rather than answering through result.
            throw new RuntimeException("unKnown device : " + baseDevice.getMacAddress());
        }

    }

    @Override
    public void startScan(DeviceProvisionMessages.ScanParam scanParam) {
        Log.i(TAG, "startScan");
        String type = scanParam.getType();
        // Clearing first keeps results of an earlier scan out, so provisionDevice cannot target a
        // device until it is rediscovered.
        discoverDevices.clear();
        // The boxed timeout is narrowed through its string form, so 10000 becomes 10000; a value
        // outside int range makes parseInt throw NumberFormatException.
        final int timeout = Integer.parseInt(scanParam.getTimeout().toString());
        BleDataSource.getInstance().getBleWorker().startScan(timeout, type, this, this::scanTimeout);

    }

    @Override
    public void stopProvisionDevice() {
        // The null check and reset let destroy call this even when nothing is running.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void stopScan() {
        Log.i(TAG, "stopScan");
        BleDataSource.getInstance().getBleWorker().stopScan();
    }


}
