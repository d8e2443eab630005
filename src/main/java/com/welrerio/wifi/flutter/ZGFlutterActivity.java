/*
 * Base Flutter host for device control pages. It reads a group's MAC list, title, device type and
 * wiring type from the launching intent. onCreate resolves the MACs to known devices and presets a
 * refresh result for the caller. Plugins are registered through a PluginManager, together with the
 * generated plugin registrant. The LedWifiPlugin calls back here to open the native timer list or
 * to finish with a string result. Subclasses such as the BLE screen extend it and add their own
 * engines and plugins.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.plugin.control_pages.LedWifiPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;

public class ZGFlutterActivity extends FlutterActivity implements LedWifiPlugin.OnLedWifiPluginListener {
    public final static int RESULT_CODE = 98;

    /**
     * Created lazily in providePlatformPlugin and null before then; subclasses and pages reach
     * plugins through getPluginManager.
     */
    private PluginManager pluginManager;

    private ArrayList<String> _deviceMacList;
    private String _Title = "";
    private ArrayList<BaseDeviceInfo> _devicesList = new ArrayList<>();
    private int _wiringType  = 5;
    private int _DeviceType;

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * 用于接收插件向Android 中发送事件的监听
     */
    @Override
    public void onClickedTimer() {
        // Passes the intent values kept by onCreate, so the timer list works on the same group,
        // title, type and wiring.
        Intent timerListActivity = new Intent(this, ActivityCMDTimerList.class);
        timerListActivity.putExtra("DEVICE_TITLE", _Title);
        timerListActivity.putExtra("DEVICE_TYPE", _DeviceType);
        timerListActivity.putExtra("GROUP_DEVICE_MAC", _deviceMacList);
        timerListActivity.putExtra("WIRING_TYPE", _wiringType);

        getActivity().startActivity(timerListActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if("wifi".equals("blev2")) {
            ConnectionManager.createConnectionManager(null);
        }

        Intent intent = getIntent();
        _deviceMacList = intent.getStringArrayListExtra("GROUP_DEVICE_MAC");
        // Without a MAC list nothing is resolved and the caller receives the default result.
        if (_deviceMacList != null) {
            for (String macString :
                    _deviceMacList) {
                // A MAC is dropped when there is no current ConnectionManager or it has no device
                // with that address.
                if (ConnectionManager.getCurrent() != null) {
                    BaseDeviceInfo dev = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(macString);
                    if (dev != null) {
                        _devicesList.add(dev);
                    }
                }
            }

            // Set up front so the caller can refresh these MACs whenever the screen closes, unless
            // a pop result overrides it.
            Intent dataIntent = new Intent();
            dataIntent.putExtra("REFRESH_DEVICES", _deviceMacList);
            setResult(RESULT_CODE, dataIntent);
        }

        _DeviceType = intent.getIntExtra("DEVICE_TYPE", 0);
        // Defaults: device type 0 and wiring type 5 when the extras are absent; a missing title
        // becomes null.
        _wiringType = intent.getIntExtra("WIRING_TYPE", 5);
        _Title = intent.getStringExtra("DEVICE_TITLE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if("wifi".equals("blev2")) {
            ConnectionManager.getCurrent().Close();
        }
    }

    @Override
    public void onPopToNativeWithResult(String any) {
        Intent intent = new Intent();
        intent.putExtra("content", any);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEnginesdf) {

        // Kept across calls, but initPlugin runs each time and replaces the manager's plugins.
        if (pluginManager == null) {
            pluginManager = new PluginManager();
        }
        pluginManager.initPlugin(activity, flutterEnginesdf);
        // Without this listener, the timer and pop events from the page would reach no activity.
        pluginManager.getLedWifiPlugin().setListener(this);
        return super.providePlatformPlugin(activity, flutterEnginesdf);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Registers the generated plugins first, then lets FlutterActivity finish its own engine
        // setup.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
    }
}
