/*
 * Flutter screen for controlling a group of devices, run on its own "mainGroup" engine from
 * EngineBindings. The launching intent supplies the group's MACs, title, device type and wiring
 * type. onCreate resolves the MACs to known devices and presets a refresh result for the caller.
 * Plugins come from a PluginManager, whose LedWifiPlugin reports back through this activity. Timer
 * taps open the native timer list with the group data. A pop request finishes this screen with the
 * page's string as the result.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.engine.EngineBindings;
import com.welrerio.wifi.flutter.engine.EngineBindingsDelegate;
import com.welrerio.wifi.flutter.plugin.control_pages.LedWifiPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.ArrayList;

public class EngineGroupFlutterActivity extends FlutterActivity implements EngineBindingsDelegate ,LedWifiPlugin.OnLedWifiPluginListener
{
    /**
     * Result code that goes back with the REFRESH_DEVICES list of group MACs.
     */
    public final static int RESULT_CODE = 98;

    private EngineBindings controlBindings;
    private PluginManager pluginManager;

    private ArrayList<String> _deviceMacList;
    private String _Title = "";
    private ArrayList<BaseDeviceInfo> _devicesList = new ArrayList<>();
    private int _wiringType  = 5;
    private int _DeviceType;
    private String initRoute;

    @Override
    public String getInitRoute() {
        return initRoute;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * 用于接收插件向Android 中发送事件的监听
     */
    @Override
    public void onClickedTimer() {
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
            initRoute = "3/main?params={}";
        }

        Intent intent = getIntent();
        _deviceMacList = intent.getStringArrayListExtra("GROUP_DEVICE_MAC");
        // With no MAC list, no devices are resolved and no result is preset, so the caller gets
        // the default result.
        if (_deviceMacList != null) {
            for (String macString :
                    _deviceMacList) {
                // A MAC is skipped when there is no current ConnectionManager or the manager knows
                // no device with that address.
                if (ConnectionManager.getCurrent() != null) {
                    BaseDeviceInfo dev = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(macString);
                    if (dev != null) {
                        _devicesList.add(dev);
                    }
                }
            }

            // The result is set up front, so the caller gets the refresh list however the screen
            // closes, unless onPopToNativeWithResult replaces it.
            Intent dataIntent = new Intent();
            dataIntent.putExtra("REFRESH_DEVICES", _deviceMacList);
            setResult(RESULT_CODE, dataIntent);
        }

        _DeviceType = intent.getIntExtra("DEVICE_TYPE", 0);
        // Same default of 5 as the field, used when the caller sends no wiring type.
        _wiringType = intent.getIntExtra("WIRING_TYPE", 5);
        _Title = intent.getStringExtra("DEVICE_TITLE");
        // Uses the caller's "initRoute" extra only when no route was set above.
        if(TextUtils.isEmpty(initRoute)) {
            initRoute = intent.getStringExtra("initRoute");
        }

        // controlBindings is only assigned inside provideFlutterEngine, which runs during
        // super.onCreate, so attach must come after that call.
        controlBindings.attach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controlBindings.detach();
        // The engine is destroyed here because provideFlutterEngine makes a new one for each
        // instance of this screen.
        controlBindings.engine.destroy();
    }

    @Override
    public void onPopToNativeWithResult(String any) {
        // Replaces the preset code 98 result with RESULT_OK and the page's string under "content".
        Intent intent = new Intent();
        intent.putExtra("content", any);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        controlBindings = new EngineBindings(this, this,"mainGroup");
        return controlBindings.engine;
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        // Keeps one manager for this activity; initPlugin still registers a fresh set of plugins
        // on each call.
        if (pluginManager == null) {
            pluginManager = new PluginManager();
        }

        pluginManager.initPlugin(activity, flutterEngine);
        // Routes the LedWifiPlugin's timer and pop events to this activity's onClickedTimer and
        // onPopToNativeWithResult.
        pluginManager.getLedWifiPlugin().setListener(this);

        return super.providePlatformPlugin(activity, flutterEngine);
    }
}
