/*
 * Flutter screen for a device firmware update. It hands the "deviceId" extra to an OtaPlugin on
 * the engine, and finishes with RESULT_OK when the page asks to return.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welrerio.wifi.flutter.plugin.ota.OtaPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

public class ZGFlutterOtaActivity extends FlutterActivity implements OtaPlugin.OnOtaPluginListener {
    private OtaPlugin otaPlugin;

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        Intent intent = getIntent();
        // A missing extra reaches OtaPlugin as null.
        String data = intent.getStringExtra("deviceId");
        Log.d("TAG", "getStringExtra deviceId:" + data);
        otaPlugin = new OtaPlugin(data);
        otaPlugin.setListener(this);
        flutterEngine.getPlugins().add(otaPlugin);
        return super.providePlatformPlugin(activity, flutterEngine);
    }

    @Override
    public void onPopToNativeWithResult(String any) {
        Log.d("TAG", "onPopToNativeWithResult");
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
