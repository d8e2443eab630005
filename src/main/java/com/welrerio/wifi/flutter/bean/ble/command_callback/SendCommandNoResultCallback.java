/*
 * Turns a Boolean send outcome into at most one reply on the Flutter Result: true gives a success
 * result, while false or an error gives a failure with code -1. Failures are still delivered
 * through success(), with the failure encoded inside the PushCommandResult.
 */
package com.welrerio.wifi.flutter.bean.ble.command_callback;

import com.welrerio.wifi.flutter.plugin.send_command.FlutterBleControl;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 发送后不需要接收反馈的回调，一般是直接以发送结果作为流程的控制反馈信号
 */
public class SendCommandNoResultCallback implements Observer<Boolean> {
    private final FlutterBleControl flutterBleControl;
    private ControlMessages.Result<ControlMessages.PushCommandResult> result;

    public SendCommandNoResultCallback(ControlMessages.Result<ControlMessages.PushCommandResult> result, FlutterBleControl flutterBleControl) {
        this.result = result;
        this.flutterBleControl = flutterBleControl;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Boolean isSuccess) {
        // A null result means a reply was already sent, so any later signal is ignored.
        if (result == null) {
            return;
        }
        if (isSuccess) {
            result.success(flutterBleControl.createSuccessResult());
        } else {
            result.success(flutterBleControl.createFailedResult(-1, "Ble send failed!"));
        }
        // Cleared so that a following onError cannot reply a second time.
        result = null;
    }

    @Override
    public void onError(Throwable e) {
        if (result == null) {
            return;
        }
        result.success(flutterBleControl.createFailedResult(-1, "Ble send failed!"));
        result = null;
    }

    @Override
    public void onComplete() {
    }
}
