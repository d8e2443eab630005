package com.welrerio.welrerio_microphone.plugin;

import java.util.HashMap;
import java.util.Map;

import tc.b_2;
import tc.d_2;

public final class LedWifiMicApiSetup {

    /**
     * Every handler replies exactly once. The reply map holds "result" as null on success, or
     * "error" from wrapError. Only Error and RuntimeException are caught; anything else escapes
     * without a reply.
     */
    public static void handleStart(Messages.LedWifiMicApi api,
                                   Object obj, b_2.e_2 reply) {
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
                                               Object obj, b_2.e_2 reply) {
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
                                  Object obj, b_2.e_2 reply) {
        HashMap hashMap = new HashMap();
        try {
            api.stop();
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }

    public static void handleSetSensitivityRate(Messages.LedWifiMicApi api,
                                                Object obj, b_2.e_2 reply) {
        HashMap hashMap = new HashMap();
        try {
            // obj must be a Map. A missing "value" gives a SensitivityRate with a null value
            // rather than an error.
            api.setSensitivityRate(
                    Messages.SensitivityRate.fromMap((Map) obj));
            hashMap.put("result", (Object) null);
        } catch (Error | RuntimeException e) {
            hashMap.put("error", Messages.wrapError(e));
        }
        reply.reply(hashMap);
    }
    /**
     * Binds one channel per LedWifiMicApi method. The channel names must match the Flutter side
     * exactly. A null api registers null on all four channels.
     */
    public static void setUp(d_2 binaryMessenger, Messages.LedWifiMicApi api) {
        b_2 baseProtocol = new b_2(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.start", new io.flutter.plugin.common.b_2());
        if (api != null) {
            baseProtocol.e((obj, reply) -> LedWifiMicApiSetup.handleStart(api, obj, reply));
        } else {
            baseProtocol.e(null);
        }
        b_2 baseProtocol2 = new b_2(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.startForOriginFft", new io.flutter.plugin.common.b_2());
        if (api != null) {
            baseProtocol2.e((obj, reply) -> LedWifiMicApiSetup.handleStartForOriginFft(api, obj, reply));
        } else {
            baseProtocol2.e(null);
        }
        b_2 baseProtocol3 = new b_2(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.stop", new io.flutter.plugin.common.b_2());
        if (api != null) {
            baseProtocol3.e((obj, reply) -> LedWifiMicApiSetup.handleStop(api, obj, reply));
        } else {
            baseProtocol3.e(null);
        }
        b_2 baseProtocol4 = new b_2(binaryMessenger, "dev.flutter.pigeon.LedWifiMicApi.setSensitivityRate", new io.flutter.plugin.common.b_2());
        if (api != null) {
            baseProtocol4.e((obj, reply) -> LedWifiMicApiSetup.handleSetSensitivityRate(api, obj, reply));
        } else {
            baseProtocol4.e(null);
        }
    }
}
