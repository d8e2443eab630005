/*
 * Creates the Flutter plugins that the control screens share and registers them on a given engine.
 * Screens call initPlugin from providePlatformPlugin. The manager then keeps the LED, audio, mic,
 * control and provisioning plugins so the host activity can reach them through the getters. The
 * audio and mic plugins also follow the host activity's lifecycle when it has one.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.welrerio.wifi.flutter.plugin.FlutterNewControlPlugin;
import com.welrerio.wifi.flutter.plugin.ble_app.FlutterBleAppConfigPlugin;
import com.welrerio.wifi.flutter.plugin.ble_app.FlutterDeviceProvisionPlugin;
import com.welrerio.wifi.flutter.plugin.ble_app.FlutterOTAPlugin;
import com.welrerio.wifi.flutter.plugin.business.BusinessPlugin;
import com.welrerio.wifi.flutter.plugin.control_pages.FlutterAudioPlayer;
import com.welrerio.wifi.flutter.plugin.control_pages.FlutterMicPlugin;
import com.welrerio.wifi.flutter.plugin.control_pages.LedWifiPlugin;
import com.welrerio.wifi.flutter.plugin.feedback.FeedbackPlugin;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterBleControl;

import io.flutter.embedding.engine.FlutterEngine;

public class PluginManager {
    /**
     * The LedWifiPlugin, returned by getLedWifiPlugin, through which pages send timer and pop
     * events to the host activity.
     */
    private LedWifiPlugin plugin;
    private FlutterAudioPlayer flutterAudioPlayer;
    private FlutterMicPlugin flutterMicPlugin;
    private FlutterNewControlPlugin flutterNewControlPlugin;
    private FlutterBleControl flutterBleControl;
    private FlutterDeviceProvisionPlugin deviceProvisionPlugin;

    public FlutterAudioPlayer getFlutterAudioPlayer() {
        return flutterAudioPlayer;
    }

    public FlutterMicPlugin getFlutterMicPlugin() {
        return flutterMicPlugin;
    }

    public LedWifiPlugin getLedWifiPlugin() {
        return plugin;
    }

    public FlutterBleControl getFlutterBleControl() {
        return flutterBleControl;
    }

    /**
     * The getters return null until this runs. Each call replaces the kept plugins with new
     * instances on the given engine.
     */
    void initPlugin(Activity activity, FlutterEngine flutterEnginesdf) {
        plugin = new LedWifiPlugin();
        flutterEnginesdf.getPlugins().add(plugin);

        flutterAudioPlayer = new FlutterAudioPlayer();
        flutterEnginesdf.getPlugins().add(flutterAudioPlayer);
        flutterMicPlugin = new FlutterMicPlugin();
        flutterEnginesdf.getPlugins().add(flutterMicPlugin);
        // BLE builds use the BLE control and OTA plugins, others the new control plugin
        if ("wifi".equals("blev2") || "liteWRX".equals("zenggeblev2")||"liteWRX".equals("tsrarey")) {
            flutterBleControl = new FlutterBleControl();
            flutterEnginesdf.getPlugins().add(flutterBleControl);
            flutterEnginesdf.getPlugins().add(new FlutterOTAPlugin());
        } else {
            flutterNewControlPlugin = new FlutterNewControlPlugin();
            flutterEnginesdf.getPlugins().add(flutterNewControlPlugin);
        }

        deviceProvisionPlugin = new FlutterDeviceProvisionPlugin();
        flutterEnginesdf.getPlugins().add(deviceProvisionPlugin);

        flutterEnginesdf.getPlugins().add(new FlutterBleAppConfigPlugin());

        flutterEnginesdf.getPlugins().add(new FeedbackPlugin());

        flutterEnginesdf.getPlugins().add(new BusinessPlugin());

        // FlutterActivity is a LifecycleOwner, so for the activities here the audio and mic
        // plugins receive the activity's lifecycle events.
        if (activity instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver(flutterAudioPlayer);
            lifecycle.addObserver(flutterMicPlugin);
        }
    }
}
