/*
 * Binds the Dart side's four LedWifiMicApi calls to a Java implementation over Flutter basic
 * message channels. setUp creates one channel per call, named after that call and using the
 * standard codec, and attaches a lambda that forwards each incoming message to the matching handle
 * method. Each handle method calls the api and then replies with a map. On success the map holds a
 * null "result"; if an Error or RuntimeException is thrown, it holds an "error" map from
 * Messages.wrapError. Either way the Dart caller gets a reply. Passing a null api detaches the
 * handlers from all four channels.
 */
package com.welrerio.welrerio_microphone.plugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class LedWifiMicApiSetup {

    /**
     * The incoming message is ignored because start takes no argument. The "result" key is still
     * put with null, so on success the reply map contains that key.
     */
    public static void handleStart(Messages.LedWifiMicApi api,
                                   Object obj, BasicMessageChannel.Reply reply) {
        HashMap hashMap = new HashMap();
        try {
            api.start();
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }

    public static void handleStartForOriginFft(Messages.LedWifiMicApi api,
                                               Object obj, BasicMessageChannel.Reply reply) {
        HashMap hashMap = new HashMap();
        try {
            api.startForOriginFft();
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }

    public static void handleStop(Messages.LedWifiMicApi api,
                                  Object obj, BasicMessageChannel.Reply reply) {
        HashMap hashMap = new HashMap();
        try {
            api.stop();
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }

    /**
     * obj must be the map sent for a SensitivityRate from Dart, and fromMap reads its "value" key.
     * A failed cast there is a RuntimeException, so it also comes back as an "error" entry rather
     * than escaping the handler.
     */
    public static void handleSetSensitivityRate(Messages.LedWifiMicApi api,
                                                Object obj, BasicMessageChannel.Reply reply) {
        HashMap hashMap = new HashMap();
        try {
            api.setSensitivityRate(
                    Messages.SensitivityRate.fromMap((Map) obj));
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }
    /**
     * Calling this again with null unregisters all four handlers. Setting a handler on a channel
     * name replaces the one set earlier for that name on the same messenger.
     */
    public static void setUp(BinaryMessenger binaryMessenger, Messages.LedWifiMicApi api) {
        BasicMessageChannel baseProtocol = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.start", new io.flutter.plugin.common.StandardMessageCodec());
        if (api != null) {
            baseProtocol.setMessageHandler((obj, reply) -> LedWifiMicApiSetup.handleStart(api, obj, reply));
        } else {
            baseProtocol.setMessageHandler(null);
        }
        BasicMessageChannel baseProtocol2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.startForOriginFft", new io.flutter.plugin.common.StandardMessageCodec());
        if (api != null) {
            baseProtocol2.setMessageHandler((obj, reply) -> LedWifiMicApiSetup.handleStartForOriginFft(api, obj, reply));
        } else {
            baseProtocol2.setMessageHandler(null);
        }
        BasicMessageChannel baseProtocol3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.stop", new io.flutter.plugin.common.StandardMessageCodec());
        if (api != null) {
            baseProtocol3.setMessageHandler((obj, reply) -> LedWifiMicApiSetup.handleStop(api, obj, reply));
        } else {
            baseProtocol3.setMessageHandler(null);
        }
        BasicMessageChannel baseProtocol4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.setSensitivityRate", new io.flutter.plugin.common.StandardMessageCodec());
        if (api != null) {
            baseProtocol4.setMessageHandler((obj, reply) -> LedWifiMicApiSetup.handleSetSensitivityRate(api, obj, reply));
        } else {
            baseProtocol4.setMessageHandler(null);
        }
    }
}
