/*
 * Answers Flutter's queries about what BLE needs to run (Bluetooth permissions and adapter, coarse
 * location permission, location service) and opens the system screens that grant them. It also
 * pushes device and group JSON into BleDataSource and starts or stops the worker's control
 * handling. Changes are reported back through PermissionStateNotify from two sources: a broadcast
 * receiver for Bluetooth state and location provider changes, and every activity resume. Engine
 * attach must come first, because it creates the notifier and the Bluetooth adapter. Activity
 * attach then initialises the worker and registers the receiver and the lifecycle observer. A
 * configuration change moves the receiver and observer to the new activity, and only a final
 * detach destroys the BleDataSource data.
 */
package com.welrerio.wifi.flutter.plugin.ble_app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.BleAppConfigChannelSetup;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.BleAppConfigMessages;

import json.GsonHelper;

import java.util.Arrays;
import java.util.Objects;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * flutter plugin that handle ble app config
 * 1. permission : runtime permission {@link Manifest.permission.ACCESS_COARSE_LOCATION }
 * 2. location service enabled
 * 3. permission : bluetooth permission for android 12 and higher(include - scan and connect)
 * 4. bluetooth enabled
 * 5. sync flutter data which refresh
 */

public class FlutterBleAppConfigPlugin implements BleAppConfigMessages.ConfigPlugin, FlutterPlugin, ActivityAware, DefaultLifecycleObserver {
    /**
     * Request code shared by the location-settings launch and its result listener; the two must
     * match for the Flutter result to complete.
     */
    private static final int REQUEST_CODE = 10;
    private static final int STATE_CMD_ID = 12;
    /**
     * Created on engine attach; the null checks stop notifications from being sent before then.
     */
    private BleAppConfigMessages.PermissionStateNotify permissionStateNotify;
    private ActivityPluginBinding activityPluginBinding;
    /**
     * Taken from BluetoothManager on engine attach and read by isBluetoothEnable.
     */
    private BluetoothAdapter bluetoothAdapter;

    //region parent(flutter) call native method

    @Override
    public void syncDevicesAndGroups(BleAppConfigMessages.BleDevicesAndGroupsJson devicesAndGroupsJson, BleAppConfigMessages.Result<Void> result) {
        // The whole JSON is parsed with Gson into one FlutterAppData and handed to
        // refreshFlutterData. Flutter gets a null success because the result type is Void.
        FlutterAppData flutterAppData = GsonHelper.getInstance().fromJson(devicesAndGroupsJson.getJson(), FlutterAppData.class);
        Log.i("flutter", "syncDevicesAndGroups: " + devicesAndGroupsJson.getJson());
        BleDataSource.getInstance().refreshFlutterData(flutterAppData);
        result.success(null);
    }

    /**
     * 1. permission : runtime permission {@link Manifest.permission.ACCESS_COARSE_LOCATION }
     * 2. location service enabled
     * 3. permission : bluetooth permission for android 12 and higher(include - scan and connect)
     * 4. bluetooth enabled
     */
    @Override
    public void getDependenciesPermissions(BleAppConfigMessages.Result<BleAppConfigMessages.AppDependenciesPermissionList> result) {
        // Each entry carries the enum constant's name as its permission string, and Flutter
        // matches on that string.
        BleAppConfigMessages.AppDependenciesPermission bluetoothPermission = new BleAppConfigMessages.AppDependenciesPermission();
        bluetoothPermission.setPermission(AppRunPermission.bluetooth.name());
        // Bluetooth counts as granted only if the runtime permissions are held (API 31 and above)
        // and the adapter is on.
        bluetoothPermission.setIsGrant(isBluetoothEnable());


        BleAppConfigMessages.AppDependenciesPermission locationPermission = new BleAppConfigMessages.AppDependenciesPermission();
        locationPermission.setPermission(AppRunPermission.locationPermission.name());
        // Checks coarse location for this process's own pid and uid.
        locationPermission.setIsGrant(activityPluginBinding.getActivity().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);

        // The entries are serialized to JSON strings in a fixed order: bluetooth,
        // locationPermission, locationServer. With no scheduler, RxJava runs this chain
        // synchronously on subscribe, so result.success is called before the method returns.
        Observable.fromIterable(Arrays.asList(
                        bluetoothPermission, locationPermission, createLocationServerPermission()))
                .map(it -> GsonHelper.getInstance().toJson(it))
                .toList()
                .subscribe(it -> {
                    BleAppConfigMessages.AppDependenciesPermissionList permissionList = new BleAppConfigMessages.AppDependenciesPermissionList();
                    permissionList.setJsons(new java.util.ArrayList<>(it));
                    result.success(permissionList);
                });


    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestPermission(BleAppConfigMessages.AppDependenciesPermission required, BleAppConfigMessages.Result<Void> result) {

        // The request is chosen by permission name. "locationPermission" matches neither branch
        // and falls through to the immediate success at the end, with no prompt.
        if (Objects.equals(required.getPermission(), AppRunPermission.bluetooth.name())) {

            // From API 31, the scan, connect and advertise permissions must be granted at runtime
            // before Bluetooth can be enabled.
            if (Build.VERSION.SDK_INT >= 31) {

                // The listener is added before requestPermissions, so the callback cannot be
                // missed. It reacts only to request code 9, the code used in the request below.
                activityPluginBinding.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
                    @Override
                    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == 9) {
                            // Every result must be granted. For example, [GRANTED, DENIED,
                            // GRANTED] gives false; an empty array, as from an interrupted
                            // request, leaves it true.
                            boolean isGranted = true;
                            for (int grantResult : grantResults) {
                                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                    isGranted = false;
                                }
                            }

                            Activity activity = activityPluginBinding.getActivity();
                            if (isGranted) {
                                // With the permissions granted, the system dialog to turn
                                // Bluetooth on is shown next.
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activity.startActivity(intent);
                            } else {
                                // If the system would no longer show a rationale for
                                // BLUETOOTH_CONNECT after a denial, the prompt cannot appear
                                // again, so the user is sent to this app's details page in
                                // Settings.
                                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                                    Uri uri = Uri.parse("package:" + activityPluginBinding.getActivity().getPackageName());
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                    activity = activityPluginBinding.getActivity();
                                    activity.startActivity(intent);
                                }
                            }

                            // Removal is deferred to a later main-thread message, so the listener
                            // is taken off after the current dispatch has finished.
                            HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> {
                                activityPluginBinding.removeRequestPermissionsResultListener(this);
                            });
                            // Flutter is answered once the next screen has been launched, not once
                            // the user acts; the outcome arrives later through onResume and the
                            // receiver.
                            result.success(null);
                        }
                        // Returning false does not claim the result, so other registered listeners
                        // still see it.
                        return false;
                    }
                });

                activityPluginBinding.getActivity().requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT}, 9);
            } else {
                // Below API 31 no runtime Bluetooth permission is needed, so only the enable
                // dialog is shown and the result completes at once at the end of the method.
                activityPluginBinding.getActivity().startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        } else if (Objects.equals(required.getPermission(), AppRunPermission.locationServer.name())) {

            // The result completes when the location settings screen returns with REQUEST_CODE,
            // whatever its resultCode.
            activityPluginBinding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == REQUEST_CODE) {
                        HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> {
                            activityPluginBinding.removeActivityResultListener(this);
                        });
                        result.success(null);
                    }
                    return false;
                }
            });
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activityPluginBinding.getActivity().startActivityForResult(locationIntent, REQUEST_CODE);
            // Returns early so the listener, not the trailing success, answers Flutter.
            return;
        }
        result.success(null);
    }


    @Override
    public void startHandler() {
        BleDataSource.getInstance().getBleWorker().startControlHandle();
    }

    @Override
    public void stopHandler(BleAppConfigMessages.StopHandlerParams stopHandlerParams) {
        // The stop parameters are passed to the worker unchanged.
        BleDataSource.getInstance().getBleWorker().stopControlHandle(stopHandlerParams);
    }

    //endregion

    //region native method invoke parent(flutter)


    enum AppRunPermission {
        /**
         * These names are sent to Flutter as permission strings through name(), so renaming a
         * constant changes what Flutter receives and must match.
         */
        bluetooth,
        locationPermission,
        locationServer
    }

    private boolean isBluetoothEnable() {
        // From API 31, all three Bluetooth permissions and an enabled adapter are required. For
        // example, scan and connect granted but advertise denied gives false even with Bluetooth
        // on. Below API 31, only the adapter state counts.
        boolean isGranted = true;

        boolean isBLEEnable = false;

        if (Build.VERSION.SDK_INT >= 31) {
            boolean accessScan = ContextCompat.checkSelfPermission(activityPluginBinding.getActivity(), Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;

            boolean accessConnect = ContextCompat.checkSelfPermission(activityPluginBinding.getActivity(), Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;

            boolean accessAdvertise = ContextCompat.checkSelfPermission(activityPluginBinding.getActivity(), Manifest.permission.BLUETOOTH_ADVERTISE)
                == PackageManager.PERMISSION_GRANTED;

            isGranted = accessScan && accessConnect && accessAdvertise;

            isBLEEnable = isGranted && bluetoothAdapter.isEnabled();
        } else {
            isGranted = true;
            isBLEEnable = bluetoothAdapter.isEnabled();
        }
        return isGranted && isBLEEnable;
    }

    private BleAppConfigMessages.AppDependenciesPermission createLocationServerPermission() {
        BleAppConfigMessages.AppDependenciesPermission locationServer = new BleAppConfigMessages.AppDependenciesPermission();
        locationServer.setPermission(AppRunPermission.locationServer.name());
        LocationManager manager = (LocationManager) activityPluginBinding.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The location service counts as on if either the GPS or the network provider is enabled.
        locationServer.setIsGrant(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return locationServer;
    }

    /**
     * Registered on the activity in onAttachedToActivity and
     * onReattachedToActivityForConfigChanges; it turns system broadcasts into worker pause or
     * resume calls and Flutter notifications.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }


            if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // 0 is the fallback when the extra is missing, and such broadcasts are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == 0) {
                    return;
                }

                BleAppConfigMessages.AppDependenciesPermission bluetoothPermission = new BleAppConfigMessages.AppDependenciesPermission();
                bluetoothPermission.setPermission(AppRunPermission.bluetooth.name());

                // This runs for every state broadcast. isEnabled is true only once the adapter is
                // fully on, so intermediate states pause the worker and the final on-state resumes
                // it.
                if (isBluetoothEnable()) {
                    //蓝牙打开
                    BleDataSource.getInstance().getBleWorker().resumeWork();
                } else {
                    //蓝牙关闭
                    BleDataSource.getInstance().getBleWorker().pauseWork();
                }
                // Recomputed rather than reused, so a permission change made since the check above
                // is reflected.
                bluetoothPermission.setIsGrant(isBluetoothEnable());
                if (permissionStateNotify != null) {
                    // Flutter's reply is ignored; the notification is one-way.
                    permissionStateNotify.onPermissionStateChange(bluetoothPermission, (reply) -> {
                    });
                }

            } else if (Objects.equals(intent.getAction(), LocationManager.PROVIDERS_CHANGED_ACTION)) {

                // A provider change sends only the location service state; the location permission
                // is not re-sent here.
                if (permissionStateNotify != null) {
                    permissionStateNotify.onPermissionStateChange(createLocationServerPermission(), reply -> {
                    });
                }
            }
        }
    };
    //endregion

    //region flutter plugin

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The plugin's channel and the notifier share the same messenger. The adapter comes from
        // the application context, so it does not depend on an activity.
        BleAppConfigChannelSetup.setUp(binding.getBinaryMessenger(), this);
        permissionStateNotify = new BleAppConfigMessages.PermissionStateNotify(binding.getBinaryMessenger());
        BluetoothManager bluetoothManager = (BluetoothManager) binding.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Stored first because everything below, and the channel methods, read the activity
        // through this binding.
        this.activityPluginBinding = binding;
        // The worker is initialised only on a first attach; a config-change reattach does not call
        // initWorker again.
        BleDataSource.getInstance().getBleWorker().initWorker(binding.getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on this activity, so it must be unregistered from the same activity before
        // the binding changes, as the detach methods do.
        binding.getActivity().registerReceiver(receiver, intentFilter);
        ((LifecycleOwner) activityPluginBinding.getActivity()).getLifecycle().addObserver(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The receiver and the observer move to the recreated activity; the BLE data stays.
        ((LifecycleOwner) activityPluginBinding.getActivity()).getLifecycle().removeObserver(this);
        activityPluginBinding.getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Repeats the receiver and observer registration on the recreated activity, without
        // reinitialising the worker or clearing data.
        this.activityPluginBinding = binding;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        binding.getActivity().registerReceiver(receiver, intentFilter);
        ((LifecycleOwner) binding.getActivity()).getLifecycle().addObserver(this);
    }

    @Override
    public void onDetachedFromActivity() {
        ((LifecycleOwner) activityPluginBinding.getActivity()).getLifecycle().removeObserver(this);
        // This teardown runs only on a real detach. The receiver is unregistered before the
        // binding is cleared because that needs the activity.
        BleDataSource.getInstance().destroy();
        activityPluginBinding.getActivity().unregisterReceiver(receiver);
        activityPluginBinding = null;
    }

    @Override
    public void onCreate(@NonNull @NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull @NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onResume(@NonNull @NotNull LifecycleOwner owner) {
        // Runs on every resume, including the return from the enable dialog or app settings, so
        // Flutter learns the result of a request that was already answered.
        boolean bluetoothEnable = isBluetoothEnable();
        BleAppConfigMessages.AppDependenciesPermission bluetoothPermission = new BleAppConfigMessages.AppDependenciesPermission();
        bluetoothPermission.setPermission(AppRunPermission.bluetooth.name());
        bluetoothPermission.setIsGrant(bluetoothEnable);
        if (permissionStateNotify != null) {
            permissionStateNotify.onPermissionStateChange(bluetoothPermission, (reply) -> {
            });
        }
    }

    @Override
    public void onPause(@NonNull @NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull @NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NonNull @NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }
    //endregion
}
