/*
 * Builds Android Intents that open Flutter pages at an initial route, packing each page's input as
 * JSON after "?params=". Each route string joins a module number and a page path, for example
 * "1/wifiControl". Most builders put device or group data into a ControlInfo and pass the route to
 * createFlutterIntent, which starts a new engine on ZGFlutterActivity. The control-page builders
 * also add background settings from AppPrefs. Picker, OTA and engine-group pages use their own
 * activity classes, and startFlutterPickerActivity starts a picker for a result, choosing the
 * request code from the route. A lazily created EventBus is shared through a static getter.
 */
package com.welrerio.wifi.flutter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrerio.wifi.LwlEventBus.EventBus;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.flutter.EngineGroupFlutterActivity;
import com.welrerio.wifi.flutter.ZGFlutterActivity;
import com.welrerio.wifi.flutter.ZGFlutterOtaActivity;
import com.welrerio.wifi.flutter.ZGFlutterPickerActivity;
import com.welrerio.wifi.flutter.bean.AppTheme;
import com.welrerio.wifi.flutter.bean.CommunicationChannels;
import com.welrerio.wifi.flutter.bean.ControlInfo;
import com.welrerio.wifi.flutter.bean.PickerParams;
import com.welrerio.wifi.flutter.bean.PlantLightPickerParams;
import com.welrerio.wifi.flutter.bean.WifiControlParam;
import com.welrerio.wifi.flutter.data.DataTransformationToFlutter;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import json.GsonHelper;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.util.AppPrefs;

import app.scene2.DeviceGroup;

public class FlutterUtil {
    private static FlutterUtil _instance;

    private static EventBus flutterEventBus;

    public static final String REFRESH_DEVICES_KEY = "REFRESH_DEVICES";


    /**
     * Creates the bus on first use. The null check is repeated under the class lock, so a thread
     * that waited for the lock reuses the bus made by the thread that held it.
     */
    public static EventBus getFlutterEventBus() {
        if (flutterEventBus == null) {
            synchronized (FlutterUtil.class) {
                if (flutterEventBus == null) {
                    flutterEventBus = new EventBus();
                }
            }
        }
        return flutterEventBus;
    }


    public static final String ROUTE_NEW_API_TEST = "newApiTest";

    /**
     * 二级页面路由
     */
    private static int MODULE_ID_WIFI_CONTROL = 1;
    /**
     * These fields are not final, but the route constants below are computed once at class
     * initialization. ROUTE_SINGLE_PICK is therefore fixed as "2/cycleSingleStep" and
     * ROUTE_MARKET_COUPON as "5/marketCoupon".
     */
    private static int MODULE_ID_CONTROL_PAGES = 2;
    private static int MODULE_ID_FEEDBACK = 4;
    private static int MODULE_ID_BUSINESS = 5;

    //设备控制页路由
    public static final String ROUTE_WIFI_CONTROL_PAGE = (MODULE_ID_WIFI_CONTROL + "/wifiControl");


    //循环单色页面路由
    public static final String ROUTE_SINGLE_PICK = (MODULE_ID_CONTROL_PAGES + "/cycleSingleStep");
    //循环多色页面路由
    public static final String ROUTE_MULTI_PICK = (MODULE_ID_CONTROL_PAGES + "/cycleMultiStep");
    //循环预设页面路由
    public static final String ROUTE_PRESET_PICK = (MODULE_ID_CONTROL_PAGES + "/cyclePresetStep");
    //循环自定义页面路由
    public static final String ROUTE_CUSTOM_PICK = (MODULE_ID_CONTROL_PAGES + "/cycleCustomStep");
    //植物灯picker
    public static final String ROUTE_PLANT_LIGHT_PICK = (MODULE_ID_CONTROL_PAGES + "/plantLightPick");
    //云端导入音乐页面
    public static final String ROUTE_CLOUD_IMPORT_MUSIC_PICK = (MODULE_ID_CONTROL_PAGES + "/CloudImportMusicPage");
    //市场优惠券页面
    public static final String ROUTE_MARKET_COUPON = (MODULE_ID_BUSINESS + "/marketCoupon");
    //市场免费版页面
    public static final String ROUTE_MARKET_FREE = (MODULE_ID_BUSINESS + "/marketFree");
    //市场版本介绍
    public static final String ROUTE_MARKET_INTRO = (MODULE_ID_BUSINESS + "/marketIntroduction");
    //市场帮助页面
    public static final String ROUTE_MARKET_HELP = (MODULE_ID_BUSINESS + "/marketHelp");
    //加速退款
    public static final String ROUTE_ORDER_QUERY = (MODULE_ID_BUSINESS + "/orderQuery");
    //遥控界面
    public static final String ROUTE_REMOTE_CONTROL = (MODULE_ID_CONTROL_PAGES + "/remoteControlPage");
    //反馈界面
    public static final String ROUTE_FEEDBACK_HISTORY = (MODULE_ID_FEEDBACK + "/feedbackHistory");
    //遥控器底板升级界面
    public static final String ROUTE_REMOTE_OTA = (MODULE_ID_CONTROL_PAGES + "/remoteOtaPage");


    /**
     * 1001：单色
     * 1002：多色
     * 1003：预设
     * 1004：自定义
     */
    public static final int REQUEST_CODE_SINGLE = 1001;
    /**
     * startFlutterPickerActivity hands these codes back to the caller's onActivityResult, which
     * tells picker results apart by them, so they must stay distinct.
     */
    public static final int REQUEST_CODE_MULTI = 1002;
    public static final int REQUEST_CODE_PRESET = 1003;
    public static final int REQUEST_CODE_CUSTOM = 1004;
   //植物灯picker
    public static final int REQUEST_CODE_PLANT_LIGHT = 1005;


    /**
     * 构建设备控制页的跳转Intent
     */
    private static Intent createControlIntent(Context context, ControlInfo controlInfo, String deviceTitle, int deviceType, int wiringMode, ArrayList<String> addressList) {

        /**遮罩的透明值*/
        int maskAlpha = AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255);
        // The mask alpha falls back to 255 when no value has been saved.
        String routeString;
        String fileName = "";

        /**背景图片*/
        String MD5 = AppPrefs.getInstance().getString("BACKGROUND_MD5", "");
        // The bitmap path is looked up only when a background hash is stored. Otherwise an empty
        // file name is sent to Flutter.
        if (!MD5.equals("")) {
            fileName = AppPrefs.getInstance().getBitmapPath(MD5);
        }
        // The theme argument is fixed at 0 for every control page built here.
        WifiControlParam wifiControlParam = new WifiControlParam(controlInfo, new AppTheme(0), fileName, maskAlpha);
        // The whole WifiControlParam, including the nested ControlInfo, is serialized into the
        // route query.
        routeString = ROUTE_WIFI_CONTROL_PAGE + "?params=" + GsonHelper.getInstance().toJson(wifiControlParam);
        Intent intent = createFlutterIntent(context, routeString);

        // Title, type, wiring mode and the MAC list are attached as Intent extras, outside the
        // JSON in the route string.
        intent.putExtra("DEVICE_TITLE", deviceTitle);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("WIRING_TYPE", wiringMode);
        intent.putExtra("GROUP_DEVICE_MAC", addressList);

        return intent;
    }

    /**
     * Both device and group control offer BLE and TCP as local channels and HTTP and MQTT as
     * remote channels. The lists are built fresh on each call.
     */
    public static Intent createWifiControlIntent(Context context, BaseDeviceInfo baseDeviceInfo) {
        //build data
        List<String> localChannels = Arrays.asList(CommunicationChannels.BLE.name(), CommunicationChannels.TCP.name());

        List<String> remoteChannels = Arrays.asList(CommunicationChannels.HTTP.name(), CommunicationChannels.MQTT.name());

        //device
        List<ControlMessages.DeviceAgreementBean> list = Collections.singletonList(DataTransformationToFlutter.transFormationFromBaseDevice(baseDeviceInfo));
        // A single device uses its MAC address as the id, the DEVICE execution type and an online
        // flag of false.
        ControlInfo controlInfo = new ControlInfo(
                baseDeviceInfo.getMacAddress(),
                baseDeviceInfo.getName(),
                ControlInfo.ExeType.DEVICE.name(),
                false, list, localChannels, remoteChannels);
        ArrayList<String> addressList = new ArrayList<>();
        // For a single device, the address list holds just its own MAC.
        addressList.add(baseDeviceInfo.getMacAddress());
        return createControlIntent(context, controlInfo, baseDeviceInfo.getName(), baseDeviceInfo.getDeviceType(), baseDeviceInfo.getWiringMode(), addressList);

    }

    public static Intent createWifiControlIntent(Context context, DeviceGroup deviceGroup, List<BaseDeviceInfo> groupList) {
        //build data
        List<String> localChannels = Arrays.asList(CommunicationChannels.BLE.name(), CommunicationChannels.TCP.name());

        List<String> remoteChannels = Arrays.asList(CommunicationChannels.HTTP.name(), CommunicationChannels.MQTT.name());

        ArrayList<String> addressList = new ArrayList<>();
        ControlInfo controlInfo = null;
        List<ControlMessages.DeviceAgreementBean> list = new ArrayList<>();
        ControlMessages.DeviceAgreementBean transDevice = null;

        /**将groupList中的数据做转换*/
        for (int position = 0; position < groupList.size(); position++) {
            transDevice = DataTransformationToFlutter.transFormationFromBaseDevice(groupList.get(position));
            list.add(transDevice);
            addressList.add(groupList.get(position).getMacAddress());
        }
        /**组内设备数量与传入的设备数量一致时为true*/
        boolean isOnline;
        // For example, a group that holds 3 devices but is given 2 in groupList gets isOnline
        // false. Passing all 3 gives true.
        isOnline = deviceGroup.getDevices().size() == list.size();
        controlInfo = new ControlInfo(
                deviceGroup.getUniId(),
                deviceGroup.getName(),
                ControlInfo.ExeType.GROUP.name(),
                isOnline, list, localChannels, remoteChannels);
        // groupList must not be empty. The first device's type and wiring mode stand for the whole
        // group, and get(0) throws IndexOutOfBoundsException on an empty list.
        return createControlIntent(context, controlInfo, deviceGroup.getName(), groupList.get(0).getDeviceType(), groupList.get(0).getWiringMode(), addressList);

    }

    /**
     * @param context 上下文
     */
    public static Intent createFeedbackIntent(Context context, String appKey, String appSecure) {

        // Both values are serialized into the route JSON under "appKey" and "appSecure" for the
        // feedback history page.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appSecure", appSecure);

        Intent intent = createFlutterIntent(context, ROUTE_FEEDBACK_HISTORY + "?params=" + GsonHelper
                .getInstance()
                .toJson(map));

        return intent;

    }

    public static Intent createRapidRefundIntent(Context context, String appKey, String appSecure) {

        // Builds the same key map as the feedback intent but opens the order query route.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appSecure", appSecure);

        Intent intent = createFlutterIntent(context, ROUTE_ORDER_QUERY + "?params=" + GsonHelper
                .getInstance()
                .toJson(map));
        return intent;

    }

    /**
     * 普通页跳转
     */
    private static Intent createFlutterIntent(Context context, String initialRoute) {

        // NewEngineIntentBuilder makes each launch create its own Flutter engine, opened directly
        // at the given route.
        Intent intent = new FlutterActivity.NewEngineIntentBuilder(ZGFlutterActivity.class).initialRoute(initialRoute).build(context);

        return intent;

    }

    /**
     * 选择器页跳转
     */
    public static Intent createFlutterPickerIntent(Context context, String initialRoute, PickerParams pickerParams) {

        String routeString;
        // A null parameter object leaves the route bare. Otherwise the JSON of the object is
        // appended after "?params=".
        if (pickerParams != null) {
            routeString = initialRoute + "?params=" + GsonHelper.getInstance().toJson(pickerParams);
        } else {
            routeString = initialRoute;
        }

        // Picker pages open in ZGFlutterPickerActivity rather than the general ZGFlutterActivity.
        Intent intent = new FlutterActivity.NewEngineIntentBuilder(ZGFlutterPickerActivity.class).initialRoute(routeString).build(context);

        return intent;

    }


    /**
     * 植物灯跳转信息
     */
    public static Intent createFlutterPlantLightPickerIntent(Context context, PlantLightPickerParams pickerParams) {
        // PlantLightPickerParams is serialized through the general picker path, always with
        // ROUTE_PLANT_LIGHT_PICK.
        return createFlutterPickerIntent(context, ROUTE_PLANT_LIGHT_PICK, pickerParams);
    }


    /**
     * 使用引擎组的页面跳转
     */
    private static Intent createGroupFlutterIntent(Context context, String initRoute) {

        // The route travels as an "initRoute" extra to EngineGroupFlutterActivity instead of going
        // through the Flutter engine intent builder.
        Intent intent = new Intent(context, EngineGroupFlutterActivity.class);
        intent.putExtra("initRoute", initRoute);

        return intent;

    }

    /**
     * The caller chooses the route. The account name and the two key values are serialized under
     * "AccountName", "appKey" and "appSecure".
     */
    public static Intent createMarketIntent(Context context, String initialRoute, String accountName, String appKey, String appSecure) {

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("AccountName", accountName);
        hashMap.put("appKey", appKey);
        hashMap.put("appSecure", appSecure);

        Intent intent = createFlutterIntent(context, initialRoute + "?params=" + GsonHelper
                .getInstance()
                .toJson(hashMap));

        return intent;

    }

    public static Intent createRemoteOtaIntent(Context context, ModuleDetailInfo controlModuleSupportVersion, ModuleDetailInfo baseModuleDetailInfo, String content) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("detailInfo", controlModuleSupportVersion);
        hashMap.put("newDetailInfo", baseModuleDetailInfo);
        hashMap.put("updateContent", content);
        // The OTA page runs in ZGFlutterOtaActivity. The current module info goes under
        // "detailInfo", the new one under "newDetailInfo" and the update text under
        // "updateContent".
        Intent intent = new FlutterActivity.NewEngineIntentBuilder(ZGFlutterOtaActivity.class).initialRoute(ROUTE_REMOTE_OTA + "?params=" + GsonHelper.getInstance().toJson(hashMap)).build(context);
        return intent;
    }

    public static Intent createRemoteControlIntent(Context context, BaseDeviceInfo baseDeviceInfo) {
        List<String> localChannels = Arrays.asList(CommunicationChannels.BLE.name(), CommunicationChannels.TCP.name());

        List<String> remoteChannels = Arrays.asList(CommunicationChannels.HTTP.name(), CommunicationChannels.MQTT.name());

        List<ControlMessages.DeviceAgreementBean> list = Collections.singletonList(DataTransformationToFlutter.transFormationFromBaseDevice(baseDeviceInfo));
        ControlInfo controlInfo = new ControlInfo(
                baseDeviceInfo.getMacAddress(),
                baseDeviceInfo.getName(),
                ControlInfo.ExeType.DEVICE.name(),
                false, list, localChannels, remoteChannels);
        HashMap<String, Object> hashMap = new HashMap<>();
        // The title is resolved from the context's resources when the intent is built, so it
        // follows that context's locale.
        hashMap.put("title", context.getResources().getString(R.string.remote_control_settings));
        hashMap.put("controlInfo", controlInfo);
        // Unlike the device control page, ControlInfo is nested directly under "controlInfo"
        // without background or theme settings.
        return createFlutterIntent(context, ROUTE_REMOTE_CONTROL + "?params=" + GsonHelper.getInstance().toJson(hashMap));


    }


    /*------   循环模式开始调用flutter页面    ------*/
    public static void startFlutterPickerActivity(Activity activity, String initRouter, PickerParams pickerParams) {

        // The route is matched by exact string equality. "2/plantLightPick" gives 1005, and any
        // route not listed, including ROUTE_CUSTOM_PICK, falls through to 1004.
        int requestCode = (initRouter.equals(ROUTE_SINGLE_PICK) ?//单色
                REQUEST_CODE_SINGLE : (initRouter.equals(ROUTE_MULTI_PICK) ?//多色
                REQUEST_CODE_MULTI : (initRouter.equals(ROUTE_PRESET_PICK) ?//预设
                REQUEST_CODE_PRESET : (initRouter.equals(ROUTE_PLANT_LIGHT_PICK)?
                        REQUEST_CODE_PLANT_LIGHT : REQUEST_CODE_CUSTOM))));//自定义

        // The intent is built with createFlutterIntent, using the same rule as the picker builder:
        // the JSON suffix is added only for non-null parameters. The result returns to the
        // activity's onActivityResult with the chosen code.
        activity.startActivityForResult(FlutterUtil.createFlutterIntent(activity,
                pickerParams != null ? initRouter + "?params=" + GsonHelper.getInstance().toJson(pickerParams) : initRouter), requestCode);

    }


}
