/*
 * Connects the app's ConnectionManager API to the BLE devices kept in BleDataSource. It builds
 * BaseDeviceInfo objects from the Flutter device list and library device state, sends
 * fire-and-forget and blocking request commands through the shared FlutterBleWorker, and forwards
 * connected-device updates as state-changed notifications. Process lifecycle callbacks track
 * foreground and background: going to the background queues delayed disconnects for
 * auto-disconnect products, each write pushes its device's disconnect back, and returning to the
 * foreground cancels them. Close must be called to undo the constructor's registrations.
 */
package com.welrerio.wifi.flutter.bean.ble;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.reflect.TypeToken;
import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.handler.zghb.Result;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData.FlutterDevice;

import json.GsonHelper;

import io.reactivex.plugins.RxJavaPlugins;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

import app.device.query.CommandBuilder;
import app.device.query.CommandBuilder.ResponseParser;

import io.reactivex.Single;

import androidx.core.os.HandlerCompat;

import util.HexUtils;

public class BleAppConnectionManager extends ConnectionManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static final int APP_STATE_QUERY_CMD_ID = 65535;
    /**
     * Command ids placed on FlutterBleWorker.Command: 11 for writes that expect no reply, and 10
     * for requests, which also reuse it as their resultId.
     */
    public static final int NO_RESPONSE_CMD_ID = 11;
    public static final int WITH_RESPONSE_CMD_ID = 10;
    private final Observer<BaseDevice> deviceUpdateObserver = this::onDeviceUpdate;
    /**
     * Set by onStop and cleared by onStart; disconnectBackgroundTimerReset only reschedules while
     * it is true.
     */
    private boolean isAppBackground = false;
    // Disconnects the connected device whose MAC is carried in message.obj
    private final Handler disconnectBackgroundHandler = HandlerCompat.createAsync(Looper.getMainLooper(), message -> {
        // A null obj is ignored. Because the scan walks the Flutter device list, a MAC missing
        // from that list, or one not CONNECTED through a ZGHBDevice, is left alone and the message
        // reports false.
        if (message.obj != null) {
            for (FlutterDevice device : BleDataSource.getInstance().getFlutterAppData().getDevices()) {
                BleDevice bleDevice = BleDataSource.getInstance().getBleDevice(device.getMac());
                if (bleDevice != null && (bleDevice.getLibDevice() instanceof ZGHBDevice)
                        && bleDevice.getLibDevice().isStatus() == Status.CONNECTED) {
                    if (message.obj.equals(device.getMac())) {
                        BleDataSource.getInstance().getBleWorker().disconnectBleDevice(device.getMac());
                        return true;
                    }
                }
            }
        }
        return false;
    });

    public BleAppConnectionManager() {
        // This is a process-wide RxJava setting, so errors that cannot reach a subscriber are
        // logged rather than rethrown.
        RxJavaPlugins.setErrorHandler(throwable -> Log.i("BleAppConnectionManager", "Rxjava error: " + throwable));
        // observeForever keeps this object referenced by the worker's LiveData until Close removes
        // it.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        BleDataSource.getInstance().getBleWorker().updateDevice.observeForever(deviceUpdateObserver);
        App.getInstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized void Close() {
        // After the base close, pending disconnects are cancelled and the three registrations made
        // in the constructor are removed.
        super.Close();
        disconnectBackgroundHandler.removeCallbacksAndMessages(null);
        BleDataSource.getInstance().getBleWorker().updateDevice.removeObserver(deviceUpdateObserver);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        App.getInstance().unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Only while the app is in the background and the product id is listed for auto-disconnect, it
     * drops queued messages whose obj is this mac and posts a new one 5 s out. For example, writes
     * at 0 s and 3 s leave one disconnect due at 8 s.
     */
    public void disconnectBackgroundTimerReset(int productId, String mac) {
        if (this.isAppBackground && BleDataSource.getInstance().getFlutterAppData().getNeedAutoDisconnectProductIds().contains(productId)) {
            this.disconnectBackgroundHandler.removeMessages(0, mac);
            // Message.obtain(handler) leaves what at 0, which matches the removeMessages(0, mac)
            // call above.
            Message obtain = Message.obtain(this.disconnectBackgroundHandler);
            obtain.obj = mac;
            this.disconnectBackgroundHandler.sendMessageDelayed(obtain, 5000);
        }
    }

    @Override
    public BaseDeviceInfo findDeviceInfoByMacAddress(String macAddress) {
        BaseDeviceInfo baseDeviceInfo = null;
        BleDevice bleDevice = BleDataSource.getInstance().getBleDevice(macAddress);
        if (bleDevice != null && Objects.equals(bleDevice.getFlutterDevice().getEntityType(), "BLE")) {
            BaseDevice libDevice = bleDevice.getLibDevice();
            baseDeviceInfo = DeviceUiFactory.createDevice(bleDevice.getFlutterDevice().getProductId(), null);
            baseDeviceInfo.setAlias("");
            baseDeviceInfo.setMacAddressValue(bleDevice.getFlutterDevice().getMac());
            // Marked BLE-online whatever the library connection status.
            baseDeviceInfo.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleOnline);
            DeviceInfo deviceInfo = new DeviceInfo();
            if (bleDevice.getFlutterDevice() != null) {
                deviceInfo.setMacAddress(bleDevice.getFlutterDevice().getName());
                deviceInfo.setDeviceType(bleDevice.getFlutterDevice().getProductId());
                // moduleID is cast to String, while lver goes through toString, so any value type
                // works for it.
                Map property = bleDevice.getFlutterDevice().getProperty();
                if (property.get("moduleID") != null) {
                    deviceInfo.setModuleType((String) property.get("moduleID"));
                    baseDeviceInfo.setModuleTypeByName((String) property.get("moduleID"));
                }
                if (property.get("lver") != null) {
                    deviceInfo.setFirmwareVersion(property.get("lver").toString());
                }
            }
            if (libDevice != null) {
                ZGHBDevice zGHBDevice = (ZGHBDevice) libDevice;
                deviceInfo.setMacAddress(bleDevice.getFlutterDevice().getName());
                deviceInfo.setDeviceType(zGHBDevice.getProductId());
                // The library firmware version replaces any lver value read above.
                deviceInfo.setFirmwareVersion(zGHBDevice.getFirmwareVer() + "");
                if (libDevice.isStatus() == Status.CONNECTED) {
                    deviceInfo.setSortIndex(2);
                }
                deviceInfo.setLedVersion(zGHBDevice.getLedVersion());
                baseDeviceInfo.setLedVersion(zGHBDevice.getLedVersion());
                baseDeviceInfo.setStateDataCode(zGHBDevice.getLedVersion());
                baseDeviceInfo.setDeviceInfo(deviceInfo);
                if (zGHBDevice.getState() != null) {
                    // State is parsed only when the library device holds state bytes.
                    baseDeviceInfo.setDeviceState(ResponseParser.parseAnyDeviceState(zGHBDevice.getState(), false));
                }
            } else if (bleDevice.getAutoConnectCacheData() != null) {
                deviceInfo.setMacAddress(bleDevice.getFlutterDevice().getName());
                deviceInfo.setDeviceType(bleDevice.getFlutterDevice().getProductId());
                int version = bleDevice.getAutoConnectCacheData().getVersion();
                deviceInfo.setLedVersion(version);
                baseDeviceInfo.setLedVersion(version);
                baseDeviceInfo.setStateDataCode(version);
                baseDeviceInfo.setDeviceInfo(deviceInfo);
                // The cached state is kept as hex text and is decoded to bytes before the same
                // parser runs.
                baseDeviceInfo.setDeviceState(ResponseParser.parseAnyDeviceState(HexUtils.hexToBytes(bleDevice.getAutoConnectCacheData().getStateHex()), false));
            }
            // Attaches deviceInfo even when neither branch ran, so a non-null result carries the
            // Flutter-derived fields.
            baseDeviceInfo.setDeviceInfo(deviceInfo);
        }
        return baseDeviceInfo;
    }

    // Sends the current date and time to connected devices when the timer list opens
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Expects the intent to carry GROUP_DEVICE_MAC. Only devices connected through a
        // ZGHBDevice receive the command.
        if (activity instanceof ActivityCMDTimerList) {
            for (String mac : activity.getIntent().getStringArrayListExtra("GROUP_DEVICE_MAC")) {
                BleDevice bleDevice = BleDataSource.getInstance().getBleDevice(mac);
                if (bleDevice != null) {
                    BaseDevice libDevice = bleDevice.getLibDevice();
                    if ((libDevice instanceof ZGHBDevice) && libDevice.isStatus() == Status.CONNECTED) {
                        Calendar instance = Calendar.getInstance();
                        // The year is sent as an offset from 2000, and the month is shifted from
                        // Calendar's 0-based value, so January (0) is sent as 1. The weekday comes
                        // from CommandBuilder.previousDayIndex applied to DAY_OF_WEEK, where
                        // Sunday is 1 and Saturday is 7.
                        byte[] data = CommandBuilder.buildSceneCommand(
                                (instance.get(Calendar.YEAR) - 2000),
                                (instance.get(Calendar.MONTH) + 1),
                                instance.get(Calendar.DAY_OF_MONTH),
                                instance.get(Calendar.HOUR_OF_DAY),
                                instance.get(Calendar.MINUTE),
                                instance.get(Calendar.SECOND),
                                CommandBuilder.previousDayIndex(instance.get(Calendar.DAY_OF_WEEK)),
                                false
                        );

                        // Going through sendDataByDevice means the command is skipped during
                        // background connecting and also reschedules any background disconnect.
                        BaseDeviceInfo deviceInfoByMacAddress = findDeviceInfoByMacAddress(mac);
                        sendDataByDevice(deviceInfoByMacAddress, data);
                    }
                }
            }
        }
    }

    /**
     * The remaining activity callbacks are required by the interface and need no work.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Background handling lives in onStart and onStop; these other lifecycle hooks keep the
     * interface defaults.
     */
    @Override
    public void onCreate(LifecycleOwner ignored) {
        DefaultLifecycleObserver.super.onCreate(ignored);
    }

    @Override
    public void onDestroy(LifecycleOwner ignored) {
        DefaultLifecycleObserver.super.onDestroy(ignored);
    }

    /**
     * Only updates whose status is CONNECTED raise DeviceStateChanged, so disconnect updates are
     * not forwarded to listeners.
     */
    public void onDeviceUpdate(BaseDevice baseDevice) {
        if (baseDevice.isStatus() == Status.CONNECTED) {
            NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
        }
    }

    @Override
    public void onPause(LifecycleOwner ignored) {
        DefaultLifecycleObserver.super.onPause(ignored);
    }

    @Override
    public void onResume(LifecycleOwner ignored) {
        DefaultLifecycleObserver.super.onResume(ignored);
    }

    @Override
    public void onStart(LifecycleOwner ignored) {
        this.isAppBackground = false;
        // Every pending delayed disconnect is dropped, whichever MAC it carries.
        this.disconnectBackgroundHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop(LifecycleOwner ignored) {
        // ProcessLifecycleOwner reports an app-wide stop, so this marks the whole app as being in
        // the background.
        this.isAppBackground = true;
        FlutterAppData flutterAppData = BleDataSource.getInstance().getFlutterAppData();
        if (flutterAppData != null) {
            for (FlutterDevice flutterDevice : flutterAppData.getDevices()) {
                // Each listed device gets its own disconnect 8 s out, which a later write may
                // replace with a 5 s one.
                if (flutterAppData.getNeedAutoDisconnectProductIds().contains(flutterDevice.getProductId())) {
                    Message obtain = Message.obtain(this.disconnectBackgroundHandler);
                    obtain.obj = flutterDevice.getMac();
                    this.disconnectBackgroundHandler.sendMessageDelayed(obtain, 8000L);
                }
            }
        }
    }

    @Override
    public void sendDataByDevice(BaseDeviceInfo device, byte[] command) {
        // While a background connection is in progress, writes are dropped silently rather than
        // queued.
        if (BleDataSource.getInstance().isBackgroundConnecting()) {
            return;
        }
        // The observer ignores every outcome, so write failures never reach the caller.
        FlutterBleWorker.Command command2 = new FlutterBleWorker.Command();
        command2.data = command;
        command2.cmdId = NO_RESPONSE_CMD_ID;
        BleDataSource.getInstance().getBleWorker().write("BLE", device.getMacAddress(), command2, new io.reactivex.rxjava3.core.Observer<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Boolean success) {
            }

            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
            }
        });
        // Runs once the write has been handed to the worker, whether or not it later succeeds.
        disconnectBackgroundTimerReset(device.getDeviceType(), device.getMacAddress());
    }

    /**
     * Blocks the calling thread in blockingGet until the worker answers, then returns the reply
     * bytes or throws its error. It throws at once while a background connection is in progress.
     */
    public byte[] sendRequestCommand(BaseDeviceInfo device, final byte[] command, int flags) {
        if (BleDataSource.getInstance().isBackgroundConnecting()) {
            throw new RuntimeException("BackgroundConnecting unable send command");
        }
        FlutterBleWorker.Command command2 = new FlutterBleWorker.Command();
        command2.data = command;
        command2.cmdId = WITH_RESPONSE_CMD_ID;
        command2.resultId = (byte) WITH_RESPONSE_CMD_ID;
        return (byte[]) Single.create(emitter -> BleDataSource.getInstance().getBleWorker().request("BLE", device.getMacAddress(), command2, new io.reactivex.rxjava3.core.Observer<byte[]>() {
            @Override
            public void onComplete() {
                // After onSuccess the emitter is disposed and this does nothing; completing
                // without any reply becomes an error.
                if (!emitter.isDisposed()) {
                    emitter.onError(new RuntimeException());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(throwable);
                }
            }

            @Override
            public void onNext(byte[] response) {
                if (response.length == 0) {
                    emitter.onError(new RuntimeException());
                    return;
                }
                // The reply is first read as UTF-8 JSON holding a Result with a String payload,
                // and that payload goes through HexUtils.hexToBytes. If any step throws, the raw
                // reply bytes are returned unchanged.
                try {
                    Result fromJson = (Result) GsonHelper.getGson().fromJson(new String(response, StandardCharsets.UTF_8), new TypeToken<Result<String>>() {
                    }.getType());
                    byte[] fromHex = HexUtils.hexToBytes((String) fromJson.getPayload());
                    emitter.onSuccess(fromHex);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onSuccess(response);
                }
            }

            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
            }
        })).blockingGet();
    }
}
