/*
 * Links a Flutter OTA screen to one device over MQTT. Engine attach registers the host handlers
 * and creates the Dart-side API object. Activity attach then subscribes to the device's topic and
 * listens for messages. onReceive forwards "device.ota" messages whose body is not a JSON object
 * to Dart, so onAttachedToEngine must run before any message arrives. getAppConfig provides the
 * server URL and token, and popToNativeWithResult hands Dart's result to the registered listener.
 */
package com.welrerio.wifi.flutter.plugin.ota;

import android.util.Log;

import app.light.ServerUrls;
import app.util.AppPrefs;

import com.google.gson.Gson;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.flutter.plugin.ota.bean.RemoteOtaReceive;
import com.welrerio.wifi.flutter.plugin.ota.generate.RemoteOtaChannelHandlers;
import com.welrerio.wifi.flutter.plugin.ota.generate.RemoteOtaMessages;

import app.mqtt.listener.ControllableComponent;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import app.mqtt3.MqttClientProxy;
import org.fusesource.mqtt.client.Topic;

import org.fusesource.mqtt.client.QoS;
import org.json.JSONObject;

public class OtaPlugin implements FlutterPlugin, RemoteOtaMessages.RemoteOtaApi, ActivityAware
        , ControllableComponent {

    private static final String TYPE_DEVICE_OTA = "device.ota";
    /**
     * Must be set through setListener before Dart calls popToNativeWithResult, since that call
     * uses it without a null check.
     */
    OnOtaPluginListener _listener;
    private String mTopic;
    private String deviceId;
    private MqttClientProxy mqttClient;
    private RemoteOtaMessages.FlutterRemoteOtaApi flutterOtaApi;

    public OtaPlugin(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setListener(OnOtaPluginListener listener) {
        this._listener = listener;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.d("TAG", "OtaPlugin onAttachedToActivity");
        // With no MQTT client nothing is subscribed, mTopic stays null, and detaching does
        // nothing.
        mqttClient = ConnectionManager.getCurrent().getMqttClient();
        if (mqttClient == null)
            return;
        String account = AppPrefs.getInstance().getLoginResponse().userUniID;
        // For a userUniID of "u1" and a deviceId of "d9", the topic is "u1/d9/mh-device".
        mTopic = account + "/" + deviceId + "/mh-device";
        Topic sendSubscription1 = new Topic(mTopic, QoS.AT_LEAST_ONCE);
        // The listener is added only when the subscribe call reports success, so a failed
        // subscribe delivers no messages here.
        if (mqttClient.subscribe(new Topic[]{sendSubscription1})) {
            mqttClient.addListener(this);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        RemoteOtaChannelHandlers.setUpHandlers(binding.getBinaryMessenger(), this);
        flutterOtaApi = new RemoteOtaMessages.FlutterRemoteOtaApi(binding.getBinaryMessenger());
    }

    @Override
    public void onConnected() {
        Log.d("TAG", "OtaPlugin onConnected");
    }

    @Override
    public void onConnecting() {
        Log.d("TAG", "OtaPlugin onConnecting");
    }

    @Override
    public void onDetachedFromActivity() {
        // Unsubscribes whenever a client was obtained, even if the earlier subscribe failed.
        if (mqttClient != null) {
            mqttClient.unsubscribe(new String[]{mTopic});
            mqttClient.removeListener(this);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the host handlers are cleared; flutterOtaApi keeps its messenger reference.
        RemoteOtaChannelHandlers.setUpHandlers(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onDisconnect() {
        Log.d("TAG", "OtaPlugin onDisconnect");
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.d("TAG", "OtaPlugin onFailure:" + throwable.getMessage());
    }

    @Override
    public void onFirstConnected() {
        Log.d("TAG", "OtaPlugin onFirstConnected");
    }

    @Override
    public void onReceive(String topic, String payload) {
        Log.d("TAG", "OtaPlugin onReceive:" + payload);
        try {
            JSONObject jsonObject = new JSONObject(payload);
            // opt returns null for a missing body. Only object-valued bodies are dropped:
            // {"body":{...}} returns here, while a string body goes on to be parsed.
            Object data_object = jsonObject.opt("body");

            if (data_object instanceof JSONObject) {
                return;
            }
            // The payload is parsed a second time with Gson, so its type and body must map onto
            // RemoteOtaReceive.
            RemoteOtaReceive receive = new Gson().fromJson(payload, RemoteOtaReceive.class);
            if (TYPE_DEVICE_OTA.equals(receive.getType())) {
                RemoteOtaMessages.RemoteOtaMessage remoteOtaMessage = new RemoteOtaMessages.RemoteOtaMessage();
                remoteOtaMessage.setBody(receive.getBody());
                // The reply from Dart is ignored.
                flutterOtaApi.onMQTTDataUpdate(remoteOtaMessage, result -> {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onSubscribe() {
        Log.d("TAG", "OtaPlugin onSubscribe");
    }

    @Override
    public void onUnSubscribe() {
        Log.d("TAG", "OtaPlugin onUnSubscribe");
    }

    @Override
    public RemoteOtaMessages.AppConfigMessage getAppConfig() {
        RemoteOtaMessages.AppConfigMessage appConfigMessage = new RemoteOtaMessages.AppConfigMessage();
        appConfigMessage.setBaseUrl(ServerUrls.baseUrl);
        // The token is read from AppPrefs on every call, so Dart gets the current value rather
        // than one cached at attach time.
        appConfigMessage.setAppKey("YOUR_APP_KEY");
        appConfigMessage.setToken(AppPrefs.getInstance().getAuthToken());
        return appConfigMessage;
    }

    @Override
    public void popToNativeWithResult(RemoteOtaMessages.OtaResultMessage msg) {
        Log.d("TAG", "OtaPlugin popToNativeWithResult");
        // Only the message's data string is passed on to the listener.
        _listener.onPopToNativeWithResult(msg.getData());
    }

    public interface OnOtaPluginListener {
        public void onPopToNativeWithResult(String data);
    }
}
