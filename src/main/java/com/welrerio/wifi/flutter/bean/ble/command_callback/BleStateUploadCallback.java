/*
 * Handles the reply to a state-sync BLE command. Unlike its parent, it does not forward the reply
 * to Flutter. It extracts a hex string from the bytes, and when that hex starts with 81 or ea81 it
 * writes the decoded bytes into the matching ZGHBDevice and reports a device update. The
 * constructor passes true for response parsing to the parent, and onError and onComplete are
 * inherited unchanged.
 */
package com.welrerio.wifi.flutter.bean.ble.command_callback;

import com.google.gson.reflect.TypeToken;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.handler.zghb.Result;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.bean.ble.BleDevice;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterBleControl;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import json.GsonHelper;

import util.HexUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * 对于状态同步的命令的接收特殊处理
 */
public class BleStateUploadCallback extends SendCommandWithResultCallback {
    public BleStateUploadCallback(int cmdId, String receiveDevice, FlutterBleControl flutterBleControl, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        super(cmdId, receiveDevice, flutterBleControl, true, result);
    }

    @Override
    public void onNext(byte[] buffer) {
        if (buffer.length > 0) {
            String hex;
            // 优先按 JSON 的 Result 解析，失败则直接转为十六进制
            try {
                // The buffer is first read as UTF-8 JSON shaped like Result<String>. Bytes that
                // are not valid JSON throw, and the catch then hex-encodes the raw buffer instead.
                String utfJson = new String(buffer, StandardCharsets.UTF_8);
                Type type = new TypeToken<Result<String>>() {
                }.getType();
                Result<String> data = GsonHelper.getInstance().fromJson(utfJson, type);
                hex = data.getPayload();
                // A JSON reply that has no payload also falls back to the whole buffer as hex.
                if (hex == null) {
                    hex = HexUtils.bytesToHex(buffer);
                }
            } catch (Exception ex) {
                hex = HexUtils.bytesToHex(buffer);
            }
            // The second check ignores case, so a payload of "EA81..." also matches. Any other
            // prefix skips the state update but is still answered with success below.
            if (hex.startsWith("81") || hex.toLowerCase().startsWith("ea81")) {
                // Nothing is updated when the device id is unknown or its library device is not a
                // ZGHBDevice.
                BleDevice device = BleDataSource.getInstance().getBleDevice(receiveDevice);
                if (device != null && device.getLibDevice() instanceof ZGHBDevice) {
                    ZGHBDevice hbDevice = (ZGHBDevice) device.getLibDevice();
                    byte[] state = HexUtils.hexToBytes(hex);
                    hbDevice.setState(state);
                    flutterBleControl.onDeviceUpdate(device.getLibDevice());
                }
            }
            if (result != null) {
                ControlMessages.PushCommandResult result1 = flutterBleControl.createSuccessResult();
                result.success(result1);
            }
        } else {
            if (result != null) {
                ControlMessages.PushCommandResult result1 = flutterBleControl.createFailedResult(-1, "command result not match!");
                result.success(result1);
            }
        }
        // Clearing result makes the inherited onComplete and onError send no second reply.
        result = null;
    }
}
