/*
 * Connects to and disconnects from BLE devices by MAC address on request from Flutter. It keeps
 * the Flutter cache data and the background-connecting flag in the shared BleDataSource singleton.
 * Only one connect runs at a time. currentConnectingInfo is set while the worker's connectDevice
 * call is in flight and cleared in its callback. getCurrentConnectingInfo reports that pending
 * MAC. Connect replies that go through the worker are posted to a main-looper handler, and
 * detaching from the engine drops any that are still queued. The activity binding is kept so that
 * cancelConnect can start the host activity.
 */
package com.welrerio.wifi.flutter.plugin.ble_app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.os.HandlerCompat;

import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.wifi.flutter.WelrerioBleFlutterActivity;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.bean.ble.BleDevice;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.AutoConnectChannelSetup;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.AutoConnectMessages;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * 自动重连
 */
public class AutoConnectPlugin implements FlutterPlugin, AutoConnectMessages.AutoConnectPlugin, ActivityAware {

    /**
     * Holds the MAC of the connection in progress; a non-null instance of this in
     * currentConnectingInfo means a connect is running.
     */
    static class ConnectingInfo {
        String mac;
    }

    /**
     * Connect replies are posted here, so Flutter receives the reply on the main thread whichever
     * thread the worker's callback runs on.
     */
    private final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
    /**
     * Acts as the busy flag for connect: while it is non-null, any further connect call is
     * answered false at once.
     */
    private ConnectingInfo currentConnectingInfo;
    private ActivityPluginBinding activityPluginBinding;

    @Override
    public void setIsBackgroundConnecting(AutoConnectMessages.SetIsBackgroundConnectingParams isBackgroundConnectingParams) {
        // Stores the flag that AutoConnectingChecker reads to block toolbar menu items and show a
        // toast on tab changes.
        BleDataSource.getInstance().setBackgroundConnecting(isBackgroundConnectingParams.getIsConnecting());
    }

    @Override
    public void setAutoConnectCacheData(AutoConnectMessages.AutoConnectCacheData autoConnectCacheData) {
        // An id that BleDataSource does not know is ignored silently, with no error sent back to
        // Flutter.
        BleDevice device = BleDataSource.getInstance().getBleDevice(autoConnectCacheData.getId());
        if (device != null) {
            // The version is parsed from its text form; text that is not a decimal integer makes
            // Integer.parseInt throw NumberFormatException to the caller.
            device.setAutoConnectCacheData(new FlutterAppData.AutoConnectCacheData(Integer.parseInt(autoConnectCacheData.getVersion().toString()), autoConnectCacheData.getStateHex()));
        }
    }

    @Override
    public void getCurrentConnectingInfo(AutoConnectMessages.Result<AutoConnectMessages.ConnectInfo> result) {
        AutoConnectMessages.ConnectInfo connectInfo = new AutoConnectMessages.ConnectInfo();
        // The field is read once into a local, so the null check and the mac read use the same
        // object even if a connect callback clears the field in between.
        ConnectingInfo info = currentConnectingInfo;
        // Flutter gets a null mac when no connect is pending.
        connectInfo.setMac(info == null ? null : info.mac);
        result.success(connectInfo);
    }

    @Override
    public void cancelConnect() {
        // Cancels by starting the host activity with a marker extra rather than calling the worker
        // directly; this needs an attached activity.
        Intent intent = new Intent(activityPluginBinding.getActivity(), WelrerioBleFlutterActivity.class);
        intent.putExtra("AutoConnectPluginResult", "cancelConnect");
        activityPluginBinding.getActivity().startActivity(intent);
    }

    @Override
    public void connect(AutoConnectMessages.ConnectParams connectParams, AutoConnectMessages.Result<AutoConnectMessages.ConnectResult> result) {
        AutoConnectMessages.ConnectResult connectResult = new AutoConnectMessages.ConnectResult();
        BleDevice device = BleDataSource.getInstance().getBleDevice(connectParams.getMac());
        // Wraps the single reply to Flutter; an exception thrown while replying is only printed,
        // so it cannot escape the worker's callback.
        Function<Boolean, Void> callResult = aBoolean -> {
            try {
                connectResult.setSuccess(aBoolean);
                result.success(connectResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        };

        // Connect proceeds only when nothing else is connecting and the MAC maps to a device with
        // a library device. For example, a second connect while the first is pending finds the
        // field non-null and is answered false.
        boolean flag = currentConnectingInfo == null && device != null && device.getLibDevice() != null;

        if (flag) {
            // An already connected device is answered true at once, and the busy flag is not set.
            if (device.getLibDevice().isStatus() == Status.CONNECTED) {
                // already connected
                callResult.apply(true);
                return;
            }
            try {
                // The busy flag is set before connectDevice, so a connect request that arrives
                // during the attempt is refused.
                currentConnectingInfo = new ConnectingInfo();
                currentConnectingInfo.mac = connectParams.getMac();
                BleDataSource.getInstance().getBleWorker().connectDevice((ZGHBDevice) device.getLibDevice(), new Function<Boolean, Void>() {
                    @Override
                    public Void apply(Boolean aBoolean) {
                        // Cleared before the reply is posted, so a connect that Flutter sends
                        // after receiving this reply is accepted.
                        currentConnectingInfo = null;
                        handler.post(() -> callResult.apply(aBoolean));
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If connectDevice throws, the busy flag is released and false is still delivered
                // on the main thread, so Flutter always gets an answer.
                currentConnectingInfo = null;
                handler.post(() -> callResult.apply(false));
            }
        } else {
            // A refused request is answered false synchronously, in the caller's thread.
            callResult.apply(false);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void disconnect(AutoConnectMessages.ConnectParams connectParams) {
        BleDataSource.getInstance().getBleWorker().disconnectBleDevice(connectParams.getMac());
    }

    //region flutter plugin

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        AutoConnectChannelSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Drops connect replies that are still queued, so none are sent after the engine detaches.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Kept for cancelConnect, which needs the current activity to start the host activity.
        this.activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        this.activityPluginBinding = null;
    }
    //endregion

}
