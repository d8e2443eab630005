/*
 * Main Flutter screen for the BLE app, built on ZGFlutterActivity with an engine supplied by
 * EngineBindings. It starts the page at "3/main" with a fixed app key. While it lives, it keeps an
 * AutoConnectingChecker registered for every activity in the application. It adds the auto-connect
 * plugin before the base class adds the shared plugins. A new intent carrying "cancelConnect" is
 * relayed to Dart over the "AutoConnectEvent" message channel. If no splash screen is configured,
 * it falls back to a splash_bg drawable when the app has one.
 */
package com.welrerio.wifi.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welrerio.wifi.flutter.engine.EngineBindings;
import com.welrerio.wifi.flutter.engine.EngineBindingsDelegate;
import com.welrerio.wifi.flutter.plugin.ble_app.AutoConnectPlugin;
import com.welrerio.wifi.flutter.plugin.ble_app.AutoConnectingChecker;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformPlugin;

import androidx.core.content.ContextCompat;

import json.GsonHelper;
import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;
import java.util.Map;

public class WelrerioBleFlutterActivity extends ZGFlutterActivity implements EngineBindingsDelegate {
    private EngineBindings engineBindings;
    private AutoConnectingChecker autoConnectingChecker;
    public static final int DEFAULT_CODE = 0;

    @Override
    public String getInitRoute() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "LiteWRX");
        // Gson turns the map into {"appKey":"LiteWRX"}, so the route is
        // "3/main?params={"appKey":"LiteWRX"}".
        return "3/main?params=" + GsonHelper.getInstance().toJson(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so provideFlutterEngine has an engine to return when
        // FlutterActivity asks for it.
        engineBindings = new EngineBindings(this, this,null);
        super.onCreate(savedInstanceState);
        engineBindings.attach();
        autoConnectingChecker = new AutoConnectingChecker();
        // Registered on the Application, so it sees lifecycle events of all activities until
        // onDestroy unregisters it.
        getApplication().registerActivityLifecycleCallbacks(autoConnectingChecker);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        engineBindings.detach();
        getApplication().unregisterActivityLifecycleCallbacks(autoConnectingChecker);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String result = intent.getStringExtra("AutoConnectPluginResult");
        // Only the exact value "cancelConnect" is relayed. Other values and a missing extra are
        // ignored.
        if ("cancelConnect".equals(result)) {
            new BasicMessageChannel<>(getFlutterEngine().getDartExecutor(), "AutoConnectEvent", new StandardMessageCodec())
                    .send("cancelConnect");
        }
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return engineBindings.engine;
    }

    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        // Added before super, whose PluginManager then registers the shared plugins on the same
        // engine.
        flutterEngine.getPlugins().add(new AutoConnectPlugin());

        return super.providePlatformPlugin(activity, flutterEngine);
    }

    @Override
    public SplashScreen provideSplashScreen() {
        // FlutterActivity's own splash screen wins when one is set; the drawable lookup is only a
        // fallback.
        SplashScreen super_mine = super.provideSplashScreen();
        if(super_mine != null) {
            return super_mine;
        }

        int resource_id = this.getResources().getIdentifier(this.getPackageName()+":drawable/splash_bg", null, null);
        // getIdentifier returns 0 when the app has no drawable named splash_bg. Then, or if the
        // drawable cannot be loaded, no splash screen is shown.
        if (resource_id != 0) {
            Drawable splash_drawable = ContextCompat.getDrawable(this, resource_id);
            if (splash_drawable != null) {
                return new DrawableSplashScreen(splash_drawable);
            }
        }

        return null;
    }
}
