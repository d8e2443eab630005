/*
 * Connects two Flutter feedback calls to native app state. On engine attach it registers itself
 * through FeedbackApiSetup, so messages from Dart reach getFeedbackInfo or getUserInfo, and on
 * engine detach it clears those handlers. getFeedbackInfo collects the logged-in user's identity,
 * the recent SSID and one JSON string per available device from ConnectionManager. getUserInfo
 * returns the stored account id, auth token and client id with fixed app values. The activity
 * binding is held from attach to detach so getUserInfo can reach a content resolver.
 */
package com.welrerio.wifi.flutter.plugin.feedback;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.plugin.feedback.generate.FeedbackApiSetup;
import com.welrerio.wifi.flutter.plugin.feedback.generate.FeedbackMessages;

import app.util.AppPrefs;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackPlugin implements FlutterPlugin, FeedbackMessages.FeedbackApi, ActivityAware {

    /**
     * Kept so that onDetachedFromEngine can clear the handlers on the same messenger they were
     * registered on.
     */
    FlutterPlugin.FlutterPluginBinding mBinding;
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activityBinding = binding;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mBinding = flutterPluginBinding;
        // From here on, both feedback channels dispatch to this instance until setUp is called
        // again with null.
        FeedbackApiSetup.setUp(mBinding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromActivity() {
        if (this.activityBinding != null) {
            this.activityBinding = null;
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The messenger is read before mBinding is nulled, and passing null removes both channel
        // handlers.
        FeedbackApiSetup.setUp(mBinding.getBinaryMessenger(), null);
        mBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.activityBinding = binding;
    }

    @Override
    public FeedbackMessages.FeedbackInfo getFeedbackInfo() {
        FeedbackMessages.FeedbackInfo feedbackInfo = new FeedbackMessages.FeedbackInfo();
        feedbackInfo.setUid(AppPrefs.getInstance().getLoginResponse().userUniID);
        feedbackInfo.setEmailAccount(AppPrefs.getInstance().getLoginResponse().userEmail);
        feedbackInfo.setCurrentSSID(AppPrefs.getInstance().getRecentlySsid());
        // An empty log string and an empty attribute map are sent instead of leaving these fields
        // null.
        feedbackInfo.setLogContent("");
        feedbackInfo.setAttributes(new HashMap());
        ArrayList<BaseDeviceInfo> allDevice = ConnectionManager.getCurrent().getAllAvailableDevice();
        ArrayList deviceList = new ArrayList();
        // Each device becomes a JSON string, so allDevice is a list of strings rather than a list
        // of maps.
        for (int i = 0; i < allDevice.size(); i++) {
            BaseDeviceInfo deviceInfo = allDevice.get(i);
            HashMap deviceMap = new HashMap();
            deviceMap.put("deviceId", deviceInfo.getDeviceInfo().getId());
            deviceMap.put("moduleId", deviceInfo.getModuleType().getId());
            deviceMap.put("macAddress", deviceInfo.getMacAddress());
            deviceMap.put("name", deviceInfo.getName());
            // "local" is true for either local status, BLE or Wi-Fi, and "remote" only for
            // remote-only, so any other status sends both as false.
            deviceMap.put("local", (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE || deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
            deviceMap.put("remote", (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly));
            deviceMap.put("entityType", "TCP_WF");
            deviceMap.put("productId", deviceInfo.getDeviceType());
            deviceMap.put("version", deviceInfo.getDeviceInfo().getVersion());
            deviceMap.put("firmwareVer", deviceInfo.getDeviceInfo().getFirmwareVersion());
            HashMap propertyMap = new HashMap();
            // The property map is always empty, so "property" is the string "{}", nested as
            // escaped text inside the device JSON.
            deviceMap.put("property", new Gson().toJson(propertyMap));
            deviceList.add(new Gson().toJson(deviceMap));
        }
        feedbackInfo.setAllDevice(deviceList);
        return feedbackInfo;
    }

    @Override
    public FeedbackMessages.FeedbackUserInfo getUserInfo() {
        String userId = AppPrefs.getInstance().getString("AccountUserID", "");
        String token = AppPrefs.getInstance().getAuthToken();
        String cliend_id = AppPrefs.getInstance().getString("CLIENT_ID", "");
        // A client id is derived only when none is stored, and only when the platform name equals
        // "blev2"; otherwise an empty stored value is returned as is.
        if (TextUtils.isEmpty(cliend_id)) {
            String platform_name = "wifi";
            if ("blev2".equals(platform_name)) {
                // The derived id is the Android id followed by Build.SERIAL, cached under
                // CLIENT_ID so later calls reuse it.
                cliend_id = Settings.System.getString(activityBinding.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
                AppPrefs.getInstance().saveString("CLIENT_ID", cliend_id);
            }
        }
        FeedbackMessages.FeedbackUserInfo feedbackUserInfo = new FeedbackMessages.FeedbackUserInfo();
        feedbackUserInfo.setUserId(userId);
        feedbackUserInfo.setCliendId(cliend_id);
        feedbackUserInfo.setToken(token);
        feedbackUserInfo.setAppName("BrightHome");
        feedbackUserInfo.setAppKey("YOUR_APP_KEY");
        return feedbackUserInfo;
    }

}
