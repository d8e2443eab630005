/*
 * Contract for sending batches of wrapped device commands with an optional completion callback;
 * device replies arrive through ResponseListener, and destroy releases the sender.
 */
package com.welrerio.wifi.flutter.bean;

import java.util.List;

public interface FlutterCommandSender {
    void send(List<FlutterCommandWrap> commandItems, SendCommandResult result);

    void destroy();

    interface SendCommandResult {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    interface ResponseListener {
        void onDeviceResponse(String channel, String deviceMac, byte[] data);
    }
}
