/*
 * Observer for a BLE command whose device writes data back. Each non-empty reply is wrapped in a
 * DeviceResponseAgreementBean holding the device id, the BLE channel, cmdId and the hex. That bean
 * is pushed to Flutter through flutterCallback, and then the pending Result is answered with
 * success. Empty replies and errors answer with failure code -1, and completion without any reply
 * still answers success. The result field is the once-only reply slot that subclasses also read
 * and clear.
 */
package com.welrerio.wifi.flutter.bean.ble.command_callback;

import com.google.gson.reflect.TypeToken;
import com.welrerio.hagallbjarkan.handler.zghb.Result;
import com.welrerio.wifi.flutter.bean.CommunicationChannels;
import com.welrerio.wifi.flutter.plugin.send_command.FlutterBleControl;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import json.GsonHelper;

import util.HexUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 发送完成后能接收到数据写回的回调
 */
public class SendCommandWithResultCallback implements Observer<byte[]> {
    /**
     * Pending reply to Flutter. It is set to null once answered, so later signals do nothing, and
     * subclasses read and clear it the same way.
     */
    protected ControlMessages.Result<ControlMessages.PushCommandResult> result;
    protected final String receiveDevice;
    protected final int cmdId;
    protected final FlutterBleControl flutterBleControl;
    /**
     * When true, the reply bytes are tried as a JSON Result<String> whose payload is used as the
     * hex. When false, the raw bytes are always hex-encoded.
     */
    protected final boolean isParserResponse;

    public SendCommandWithResultCallback(int cmdId, String receiveDevice, FlutterBleControl flutterBleControl, boolean isParserResponse, ControlMessages.Result<ControlMessages.PushCommandResult> result) {
        this.result = result;
        this.receiveDevice = receiveDevice;
        this.cmdId = cmdId;
        this.flutterBleControl = flutterBleControl;
        this.isParserResponse = isParserResponse;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(byte[] buffer) {
        if (buffer.length > 0) {
            ControlMessages.DeviceResponseAgreementBean bean = new ControlMessages.DeviceResponseAgreementBean();
            bean.setDevId(receiveDevice);
            bean.setCommunicationChannel(CommunicationChannels.BLE.name());
            HashMap<String, Object> map = new HashMap<>();
            map.put("cmdId", cmdId);
            String hex;
            if (isParserResponse) {
                try {
                    String utfJson = new String(buffer, StandardCharsets.UTF_8);
                    Type type = new TypeToken<Result<String>>() {
                    }.getType();
                    Result<String> data = GsonHelper.getInstance().fromJson(utfJson, type);
                    // A missing payload, like a parse failure below, falls back to hex of the
                    // whole buffer.
                    hex = data.getPayload() != null ? data.getPayload() : HexUtils.bytesToHex(buffer);

                } catch (Exception ex) {
                    hex = HexUtils.bytesToHex(buffer);
                }
            } else {
                hex = HexUtils.bytesToHex(buffer);
            }
            map.put("hex", hex);
            bean.setResponseData(map);
            // The response reaches Flutter before the command's own Result is answered, and
            // Flutter's reply callback is ignored.
            this.flutterBleControl.flutterCallback.onReceiveDeviceResponse(bean, data -> {

            });

            if (result != null) {
                ControlMessages.PushCommandResult result1 = flutterBleControl.createSuccessResult();
                result.success(result1);
            }
        } else {
            // An empty buffer counts as a failed command and still answers the pending reply, with
            // code -1.
            if (result != null) {
                ControlMessages.PushCommandResult result1 = flutterBleControl.createFailedResult(-1, "result error");
                result.success(result1);
            }
        }
        result = null;
    }

    @Override
    public void onError(Throwable e) {
        if (result != null) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing.
            ControlMessages.PushCommandResult result1 = flutterBleControl.createFailedResult(-1, String.valueOf(e.getMessage()));
            result.success(result1);
        }
        result = null;
    }

    @Override
    public void onComplete() {
        // 当成功发指令出去，认为是发送成功
        if (result != null) {
            // Once onNext has answered, result is already null, so this replies only when the
            // stream completes without emitting any data.
            ControlMessages.PushCommandResult result1 = this.flutterBleControl.createSuccessResult();
            result.success(result1);
        }
    }
}
