/*
 * Flutter picker screen that registers a LedWifiPlugin and the generated plugins. It returns the
 * page's chosen string to the caller under "content" with RESULT_OK. Timer events from the plugin
 * are ignored.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welrerio.wifi.flutter.plugin.control_pages.LedWifiPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class ZGFlutterPickerActivity extends FlutterActivity implements LedWifiPlugin.OnLedWifiPluginListener {
    private LedWifiPlugin plugin;

    @Override
    public String getInitialRoute() {
        // Uses FlutterActivity's normal route choice unchanged and only logs it.
        String route = super.getInitialRoute();
        Log.d("TAG", route);
        return route;
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEnginesdf) {

        // A new plugin is made and registered on each call, and this activity listens to it.
        plugin = new LedWifiPlugin();
        plugin.setListener(this);
        flutterEnginesdf.getPlugins().add(plugin);
        return super.providePlatformPlugin(activity, flutterEnginesdf);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
    }

    /**
     * 用于接收插件向Android 中发送事件的监听
     */
    @Override
    public void onClickedTimer() {}

    /**
     * The page's string goes back under "content" with RESULT_OK, then the screen closes.
     */
    @Override
    public void onPopToNativeWithResult(String any) {
        Intent intent = new Intent();
        intent.putExtra("content", any);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
