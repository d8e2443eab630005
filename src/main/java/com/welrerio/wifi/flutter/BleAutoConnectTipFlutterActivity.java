/*
 * Transparent Flutter screen that opens the auto-connect tips page for a device named by the
 * launching intent's "id" and "type" extras. onCreate builds the EngineBindings first, and
 * provideFlutterEngine then hands its engine to FlutterActivity. The bindings are attached after
 * setup and detached on destroy. providePlatformPlugin adds the auto-connect and BLE control
 * plugins to that engine before the normal platform plugin is made.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welrerio.wifi.flutter.engine.EngineBindings;
import com.welrerio.wifi.flutter.engine.EngineBindingsDelegate;
import com.welrerio.wifi.flutter.plugin.ble_app.AutoConnectPlugin;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterBleControl;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.platform.PlatformPlugin;

public class BleAutoConnectTipFlutterActivity extends FlutterActivity
        implements EngineBindingsDelegate {
    private EngineBindings engineBindings;
    public static final int DEFAULT_CODE = 0;

    @Override
    public String getInitRoute() {
        // Example: extras id "7" and type "bulb" give
        // "3/auto_connect_tips?params={"id":"7","type":"bulb"}". A missing extra is null, and
        // org.json's put with null removes the key, so no extras give params={}.
        String id = getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");
        JSONObject params = new JSONObject();
        try {
            params.put("id",id);
            params.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "3/auto_connect_tips?params=" + params;
    }

    @Override
    public String getInitialRoute() {
        return super.getInitialRoute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must exist before super.onCreate, because FlutterActivity asks provideFlutterEngine for
        // its engine while it is being created.
        engineBindings = new EngineBindings(this, this,null);
        // FlutterActivity reads the "background_mode" extra during super.onCreate, so it has to be
        // set before that call for the page to draw transparent.
        getIntent().putExtra("background_mode", "transparent");
        super.onCreate(savedInstanceState);
        engineBindings.attach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        engineBindings.detach();
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return engineBindings.engine;
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AutoConnectPlugin());
        flutterEngine.getPlugins().add(new FlutterBleControl());
        return super.providePlatformPlugin(activity, flutterEngine);
    }
}
