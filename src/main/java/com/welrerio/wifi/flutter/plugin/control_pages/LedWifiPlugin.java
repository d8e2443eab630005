/*
 * Bridges Flutter calls to native Android screens and stored user data. onAttachedToEngine hands
 * the plugin to the generated setup through FlutterState, and onDetachedFromEngine repeats that
 * call with null. The activity callbacks keep activityBinding pointing at the current Activity, or
 * null when detached. jumpPlatformPage maps an action string to an Intent, starts it and answers
 * Flutter with an AsyncResult. For most actions that answer comes at once; for two it comes later
 * from an activity-result listener. getUserInfo reads stored account values, while
 * popToNativeWithResult and the timer action hand work to the optional listener set through
 * setListener.
 */
package com.welrerio.wifi.flutter.plugin.control_pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.flutter.plugin.ble_app.utils.NativeNavigationUtil;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.LedWifiAppApiSetup;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;

import java.util.HashMap;
import java.util.Map;

import json.GsonHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import app.util.AppPrefs;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/**
 * LiteWRX Flutter插件类
 * 实现LedWifiAppApi接口，处理来自Flutter的消息调用
 */
public class LedWifiPlugin implements FlutterPlugin, Messages.LedWifiAppApi, ActivityAware {

    /**
     * Flutter插件状态管理类
     */
    class FlutterState {
        /**
         * Holds the application context and messenger of one engine attachment; onAttachedToEngine
         * makes a new instance each time, and onDetachedFromEngine drops it.
         */
        private Context context;
        private BinaryMessenger binaryMessenger;

        public FlutterState(Context context, BinaryMessenger messenger) {
            this.context = context;
            this.binaryMessenger = messenger;
        }

        /**
         * 开始监听Flutter消息
         * @param plugin 插件实例
         * @param messager 二进制消息通道
         */
        private void startListening(LedWifiPlugin plugin, BinaryMessenger messager) {
            // Passes this messenger and the plugin to LedWifiAppApiSetup.setUp; stopListening
            // makes the same call with null in place of the plugin.
            LedWifiAppApiSetup.setUp(messager, plugin);
        }

        /**
         * 停止监听Flutter消息
         * @param messenger 二进制消息通道
         */
        private void stopListening(BinaryMessenger messenger) {
            // Called from onDetachedFromEngine before flutterState is set to null.
            LedWifiAppApiSetup.setUp(messenger, null);
        }
    }

    /**
     * 创建错误状态的异步结果
     * @param code 错误代码
     * @param msg 错误消息
     * @return 异步结果对象
     */
    private Messages.AsyncResult createErrorResult(int code, String msg) {
        // Converts the int code to Long because the message field is Long; content stays null,
        // unlike success results, whose content is always set. Example: createErrorResult(-1, "")
        // gives code -1L, an empty message and null content.
        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode(Long.valueOf(code));
        result.setMessage(msg);
        return result;
    }

    /**
     * 创建成功状态的异步结果
     * @return 异步结果对象
     */
    private Messages.AsyncResult createSuccessResult() {
        // Delegates with empty content, so a bare success still carries code 0 and a non-null
        // content string.
        return this.createSuccessResult("");
    }

    /**
     * 创建成功状态的异步结果
     * @param content 结果内容
     * @return 异步结果对象
     */
    private Messages.AsyncResult createSuccessResult(String content) {
        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode(0L);
        result.setContent(content);
        return result;
    }

    /**
     * 获取用户信息
     * @return 用户信息对象
     */
    @Override
    public Messages.UserInfo getUserInfo() {
        // Missing preferences fall back to empty strings for the user and client ids; the token is
        // taken from AppPrefs.getAuthToken as returned.
        String userId = AppPrefs.getInstance().getString("AccountUserID", "");
        String token = AppPrefs.getInstance().getAuthToken();
        String cliendId = AppPrefs.getInstance().getString("CLIENT_ID","");
        // 如果clientId为空且是BleV2产品，则生成一个新的clientId
        if(TextUtils.isEmpty(cliendId) && "wifi".equals("blev2")) {
            cliendId = Settings.System.getString(activityBinding.getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + Build.SERIAL;
            AppPrefs.getInstance().saveString("CLIENT_ID", cliendId);
        }

        // App name and app key are fixed values and are not read from preferences.
        Messages.UserInfo userInfo = new Messages.UserInfo();
        userInfo.setUserId(userId);
        userInfo.setCliendId(cliendId);
        userInfo.setToken(token);
        userInfo.setAppName("LiteWRX");
        userInfo.setAppKey("LiteWRX");

        return userInfo;
    }

    /**
     * 跳转到平台页面
     * @param msg 平台页面消息
     * @param flutterResult 异步结果回调
     */
    @Override
    public void jumpPlatformPage(Messages.PlatformPageMessage msg, Messages.Result<Messages.AsyncResult> flutterResult){
        // Starts as success (0); failing branches overwrite it with -1, and the shared reply at
        // the end of the method sends it.
        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode(0L);

        // Without an attached Activity nothing can be started, so Flutter gets -1 at once; this is
        // the case before attach and after onDetachedFromActivity.
        if(activityBinding == null) {
            result.setCode(-1L);
            flutterResult.success(result);
            return;
        }

        // 解析附加数据
        Map<String, Object> data = new HashMap<>();
        // Data is an optional JSON object string parsed into a plain map and copied into data; a
        // null or empty string leaves the map empty, so the intent builders get no extras.
        if(!TextUtils.isEmpty(msg.getData())) {
            data.putAll(GsonHelper.getInstance().fromJson(msg.getData(), Map.class));
        }

        Intent intent = null;
        // 根据不同的action跳转到不同页面
        switch (msg.getAction()) {
            case "page_ble_auto_connect_tips":
                // 跳转到BLE自动连接提示页面
                intent = NativeNavigationUtil.createBleAutoConnectTipFlutterActivityIntent(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_only_local_control_help":
                // 跳转到仅本地控制帮助页面
                intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(WebPages.url("http://help.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=LiteWRX")));
                // The help address goes through WebPages.url before an ACTION_VIEW intent opens
                // it, so the system picks an app that can show the page.
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_24G_wireless_pairing_help":
                // 跳转到2.4G无线配对帮助页面
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WebPages.url("http://help.example:8089/wifi/24G_wireless_pairing?webType=Android&appFrom=LiteWRX")));
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_ble_help":
                // 跳转到BLE帮助页面
                intent = NativeNavigationUtil.createBleAppHelpPageIntent(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_app_about":
                // 跳转到应用关于页面
                intent = NativeNavigationUtil.createAppAboutPageIntent(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_set_timer":
                // 跳转到定时器设置页面
                if("wifi".equals("blev2")) {
                    intent = NativeNavigationUtil.createBleTimerPageIntent(activityBinding.getActivity(), data);
                    activityBinding.getActivity().startActivity(intent);
                }
                else if(_listener != null){
                    _listener.onClickedTimer();
                }
                break;
            case "page_device_control":
                // 跳转到设备控制页面
                intent = NativeNavigationUtil.createControlPage(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);
                break;
            case "page_symphony_setting":
                // 跳转到 symphony 设置页面
                Object requestCode = data.get("request_code");
                intent = NativeNavigationUtil.createSymphonySettingPage(activityBinding.getActivity(), data);
                if(intent != null) {
                    if(requestCode != null) {
                        // The value is parsed through its string form, so both 7 and 7.0 become
                        // int 7; a JSON number in an untyped map may arrive as a Double. A
                        // non-numeric value makes parseDouble throw.
                        final int _requestCode = (int)Double.parseDouble(requestCode.toString());
                        // The listener is added before the activity starts, so the result cannot
                        // arrive unheard; for this path it is the only place that replies to
                        // Flutter.
                        activityBinding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
                            @Override
                            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                                Log.i("TAG", "page_symphony_setting onActivityResult" + resultCode);
                                // Results for other request codes return false, leaving them to
                                // other listeners on the binding.
                                if (requestCode == _requestCode) {
                                    if(activityBinding != null) {
                                        // Removing itself first keeps a later result with the same
                                        // request code from answering the same Flutter call again.
                                        activityBinding.removeActivityResultListener(this);
                                        // Only result code 10086 is answered as success (code 0,
                                        // empty content); any other code, including a cancel, is
                                        // answered as -1 with an empty message.
                                        if(resultCode == 10086) {
                                            flutterResult.success(createSuccessResult());
                                        }
                                        else {
                                            flutterResult.success(createErrorResult(-1,""));
                                        }
                                        return true;
                                    }
                                }

                                return false;
                            }
                        });
                        activityBinding.getActivity().startActivityForResult(intent, _requestCode);
                        // Returning skips the shared reply at the end, because the listener
                        // answers later.
                        return;
                    }
                    // Without request_code, Flutter gets code 0 right away, whatever the opened
                    // page then does.
                    activityBinding.getActivity().startActivity(intent);
                }
                else {
                    // A null intent from the builder means no page was opened, which is reported
                    // as -1.
                    result.setCode(-1L);
                }

                break;
            case "page_set_permission":
                // 跳转到应用设置页面
                Uri packageURI = Uri.parse("package:" + activityBinding.getActivity().getPackageName());
                Intent intent_ = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                // Request code 10096 is matched by the listener added just below; the result only
                // comes back after the settings page closes.
                activityBinding.getActivity().startActivityForResult(intent_, 10096);
                activityBinding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Any result code counts here: returning from settings always answers code
                        // 0, and the permission state itself is not checked.
                        if (requestCode == 10096) {
                            Messages.AsyncResult result = new Messages.AsyncResult();
                            result.setCode(0L);
                            flutterResult.success(result);
                            activityBinding.removeActivityResultListener(this);

                            return true;
                        }
                        return false;
                    }
                });
                // Returns so the shared reply is skipped; Flutter's answer comes from the
                // listener.
                return;
            default:
                // 无效的action，设置错误码
                result.setCode(-1L);
                break;
        }

        // The single reply for every path not handled by a listener; the early returns above keep
        // any call from being answered twice.
        flutterResult.success(result);
    }

    /**
     * 处理从Flutter页面pop回本地原生页面时的结果
     * @param msg 结果消息
     */
    @Override
    public void popToNativeWithResult(Messages.ResultMessage msg) {
        // Without a listener, the result content is dropped and nothing else happens.
        if(_listener != null) {
            _listener.onPopToNativeWithResult(msg.getContent());
        }
    }

    // Flutter插件状态
    private FlutterState flutterState;
    // Activity插件绑定
    private ActivityPluginBinding activityBinding;

    // 插件监听器
    OnLedWifiPluginListener _listener;

    /**
     * Callbacks a native host registers through setListener: onPopToNativeWithResult gets the
     * content string Flutter sent, and onClickedTimer runs on the listener branch of
     * page_set_timer.
     */
    public interface OnLedWifiPluginListener {
        /**
         * 当从Flutter pop回原生页面时的回调
         * @param data 返回的数据
         */
        void onPopToNativeWithResult(String data);
        
        /**
         * 当点击定时器时的回调
         */
        void onClickedTimer();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Stores the binding so jumpPlatformPage can reach the Activity and register
        // activity-result listeners on it.
        activityBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        // Cleared so that jumpPlatformPage answers -1 instead of using an Activity that has gone.
        activityBinding = null;
    }

    /**
     * After a configuration change the binding field takes the binding of the recreated Activity.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityBinding = binding;
    }

    /**
     * Left empty, so the old binding stays in the field until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Each engine attachment builds fresh state from the binding's application context and
        // messenger, then starts listening on that same messenger.
        flutterState =
                new FlutterState(
                        flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
        flutterState.startListening(this, flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Uses the messenger from the detach binding, then drops the state; a later
        // onAttachedToEngine builds a new one.
        flutterState.stopListening(binding.getBinaryMessenger());
        flutterState = null;
    }

    /**
     * 设置监听器
     * @param listener 监听器实例
     */
    public void setListener(OnLedWifiPluginListener listener){
        // The listener may be null; popToNativeWithResult and the timer action then skip the
        // callback.
        this._listener = listener;
    }
}
