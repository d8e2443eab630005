/*
 * Gives Flutter the signed-in user's identity over the generated BusinessApi channel. Attaching to
 * the engine registers this object as the getUserInfo handler, and detaching clears it. Each call
 * reads the stored values from AppPrefs afresh rather than caching them.
 */
package com.welrerio.wifi.flutter.plugin.business;

import com.welrerio.wifi.flutter.plugin.business.generate.BusinessApiSetup;
import com.welrerio.wifi.flutter.plugin.business.generate.BusinessMessages.BusinessApi;
import com.welrerio.wifi.flutter.plugin.business.generate.BusinessMessages.BusinessUserInfo;

import app.util.AppPrefs;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class BusinessPlugin implements FlutterPlugin, BusinessApi, ActivityAware {


    /**
     * Held between onAttachedToActivity and onDetachedFromActivity.
     */
    private ActivityPluginBinding activityBinding;
    /**
     * Kept so that detaching can unregister on the same messenger it registered on.
     */
    FlutterPluginBinding mBinding;


    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mBinding = binding;

        BusinessApiSetup.setUpHandler(binding.getBinaryMessenger(), this);
    }

    @Override
    public BusinessUserInfo getUserInfo() {

        // A missing user ID or client ID comes back as an empty string rather than null.
        String userId = AppPrefs.getInstance().getString("AccountUserID", "");
        String token = AppPrefs.getInstance().getAuthToken();
        String cliendId = AppPrefs.getInstance().getString("CLIENT_ID", "");

        BusinessUserInfo data = new BusinessUserInfo();
        data.setUserId(userId);
        data.setCliendId(cliendId);
        data.setToken(token);
        // The app name and app key are fixed values, not read from prefs.
        data.setAppName("ExampleApp");
        data.setAppKey("ExampleApp");

        return data;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // This relies on mBinding set in onAttachedToEngine, and it clears mBinding afterwards.
        BusinessApiSetup.setUpHandler(mBinding.getBinaryMessenger(), null);
        mBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activityBinding = activityPluginBinding;
    }

    /**
     * Configuration changes leave activityBinding unchanged.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {

    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
    }
}
