/*
 * Builds the Intents that open native Android screens from maps of arguments sent by the Flutter
 * side. Each static method reads its own argument keys and returns a ready Intent. The device
 * control and Symphony settings pages pick their target activity by passing the numeric device
 * type to DeviceUiFactory. The help page is opened by the system through a view action.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.utils;

import device.SymphonyControl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.wifi.ActivityAbout;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.flutter.BleAutoConnectTipFlutterActivity;
import com.welrerio.wifi.activity.DsBridge.WebPages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class NativeNavigationUtil {
    public static Intent createControlPage(Context activity, Map<String, Object> args) {
        Intent intent;
        // Parsing the value's string through Double accepts both integer and decimal forms, so 3
        // or "3.0" both give 3. A missing key throws NullPointerException.
        int deviceType = (int) Double.parseDouble(args.get("DEVICE_TYPE").toString());
        intent = new Intent();
        intent.putExtra("DEVICE_TITLE", (String) args.get("DEVICE_TITLE"));
        intent.putExtra("DEVICE_TYPE", deviceType);
        // WIRING_TYPE is optional; when it is absent, the extra is simply not written.
        if (args.get("WIRING_TYPE") != null)
            intent.putExtra("WIRING_TYPE", (int) Double.parseDouble(args.get("WIRING_TYPE").toString()));
        // The MAC collection is copied into a new ArrayList so it can be stored as a list extra.
        // This key must be present.
        intent.putExtra("GROUP_DEVICE_MAC", new ArrayList<>((Collection<? extends String>) args.get("GROUP_DEVICE_MAC")));
        // The target activity class depends on the device type; no device context is passed.
        BaseDeviceInfo deviceInfo = DeviceUiFactory.createDevice((int) deviceType, null);
        intent.setClass(activity, deviceInfo.getDeviceClass());
        return intent;
    }

    public static Intent createAppAboutPageIntent(Context activity, Map<String, Object> args) {
        return new Intent(activity, ActivityAbout.class);
    }


    /**
     * The timer page reads camelCase argument keys but writes the same upper-case extra names as
     * the control page. All four keys are required.
     */
    public static Intent createBleTimerPageIntent(Context activity, Map<String, Object> args) {
        Intent intent = new Intent(activity, ActivityCMDTimerList.class);
        ArrayList<String> deviceMacList = (ArrayList<String>) args.get("deviceMacList");
        int wiringType = (int) Double.parseDouble(args.get("wiringType").toString());
        int deviceType = (int) Double.parseDouble(args.get("deviceType").toString());
        intent.putExtra("DEVICE_TITLE", args.get("deviceTitle").toString());
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putStringArrayListExtra("GROUP_DEVICE_MAC", deviceMacList);
        intent.putExtra("WIRING_TYPE", wiringType);
        return intent;
    }

    /**
     * Both id and type are required and are stored as strings.
     */
    public static Intent createBleAutoConnectTipFlutterActivityIntent(Context activity, Map<String, Object> args) {
        Intent intent = null;
        try {
            // Loading by name also runs the activity class's static initialization
            intent = new Intent(activity, Class.forName(BleAutoConnectTipFlutterActivity.class.getName()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra("id", args.get("id").toString());
        intent.putExtra("type", args.get("type").toString());
        return intent;
    }

    public static Intent createSymphonySettingPage(Context activity, Map<String, Object> args) {
        int deviceType = (int) Double.parseDouble(args.get("DEVICE_TYPE").toString());
        String mac = args.get("mac").toString();
        BaseDeviceInfo deviceInfo = DeviceUiFactory.createDevice((int) deviceType, null);
        // Device types whose info is not a SymphonyControl have no settings page, so this returns
        // null and callers must handle that.
        if (!(deviceInfo instanceof SymphonyControl)) {
            return null;
        }

        Intent intent = new Intent(activity, ((SymphonyControl) deviceInfo).getSettingPageClass());

        intent.putExtra("mac", mac);
        return intent;
    }


    public static Intent createBleAppHelpPageIntent(Context activity, Map<String, Object> args) {
        // The FAQ address goes through WebPages.url before it is parsed. ACTION_VIEW leaves it to
        // the system to choose which app shows it.
        Uri uri = Uri.parse(WebPages.url("http://faq.example:8089/wifi/faqIndex?webType=Android&appFrom=ExampleApp"));
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
