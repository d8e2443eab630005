/*
 * Static entry points that announce device status changes. The single-device form posts a
 * FlutterEvent on the app-wide bus, then calls the list form. The list form converts each device
 * to an agreement bean and posts one DeviceStateUpdateEvent on the Flutter event bus, which
 * FlutterNewControlPlugin forwards to Dart.
 */
package com.welrerio.wifi.flutter.plugin;

import com.welrerio.wifi.LwlEventBus.EventBus;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.data.DataTransformationToFlutter;
import com.welrerio.wifi.flutter.event.DeviceStateUpdateEvent;
import com.welrerio.wifi.flutter.event.FlutterEvent;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class LedWifiAppApiManager {
    public static void notifyDeviceStatusChanged(BaseDeviceInfo deviceObject) {
        Messages.DeviceInfoBase deviceInfoBase = DataTransformationToFlutter.transFormationFromDevice(deviceObject);
        FlutterEvent event = new FlutterEvent(deviceInfoBase);
        EventBus.getInstance().post(event);

        // A single device is also sent as a one-element list, so Flutter listeners get it in the
        // same form as a batch.
        notifyDeviceStatusChanged(Collections.singletonList(deviceObject));
    }

    public static void notifyDeviceStatusChanged(List<BaseDeviceInfo> deviceObjects) {
        // toList emits once with all the converted beans in input order, so one event covers the
        // whole list; an empty list still posts an event.
        Observable.fromIterable(deviceObjects).map(DataTransformationToFlutter::transFormationFromBaseDevice)
                .toList().subscribe(deviceStatusAgreementBeans -> {
            DeviceStateUpdateEvent event = new DeviceStateUpdateEvent(deviceStatusAgreementBeans);
            FlutterUtil.getFlutterEventBus().post(event);
        });
    }
}
