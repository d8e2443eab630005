/*
 * Binds the start, stop and setSensitivityRate channels, each using StandardMessageCodec, to a
 * ZGMicMessages.ZGLedWifiMicApi implementation, or clears all three handlers when that
 * implementation is null. Each handler runs its call synchronously and replies once with a map. On
 * success its "result" is null; on failure its "error" comes from ZGMicMessages.wrapError.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class ZGLedWifiMicApiSetup {
    //用于实现Flutter通道与Android平台之间的接口定义和调用逻辑。

    //声明Flutter通道和Android平台之间的接口：
    public static void setUp(BinaryMessenger binaryMessenger, ZGMicMessages.ZGLedWifiMicApi ledWifiMicApi){
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMicApi.start", new StandardMessageCodec());
            if (ledWifiMicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try {
                        ledWifiMicApi.start();
                        wrapped.put("result", null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMicApi.stop", new StandardMessageCodec());
            if (ledWifiMicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try {
                        ledWifiMicApi.stop();
                        wrapped.put("result", null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMicApi.setSensitivityRate", new StandardMessageCodec());
            if (ledWifiMicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try {
                        // The incoming message must be a HashMap. Any other type raises
                        // ClassCastException, which becomes an error reply.
                        ZGMicMessages.ZGSensitivityRate input = ZGMicMessages.ZGSensitivityRate.fromMap((HashMap)message);
                        ledWifiMicApi.setSensitivityRate(input);
                        wrapped.put("result", null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
    }
}
