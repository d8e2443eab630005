/*
 * Binds two named message channels to a FeedbackApi implementation, using StandardMessageCodec for
 * both. Each incoming message ignores its payload, calls the matching API method and replies with
 * a map. That map holds either "result", the returned object's toMap, or "error", built by
 * FeedbackMessages.wrapError. Passing null instead of an API unregisters both handlers.
 */
package com.welrerio.wifi.flutter.plugin.feedback.generate;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;

public final class FeedbackApiSetup {
    public static void setUp(BinaryMessenger binaryMessenger, FeedbackMessages.FeedbackApi api) {
        {
            // The channel name must match the name used on the Dart side, or calls never arrive.
            final BasicMessageChannel channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FeedbackApi.getFeedbackInfo", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> handleGetFeedbackInfo(api, message, reply));
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            final BasicMessageChannel channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.FeedbackApi.getUserInfo", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> handleGetUserInfo(api, message, reply));
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * The reply always contains exactly one of "result" or "error", so a thrown exception still
     * answers the caller.
     */
    public static void handleGetFeedbackInfo(FeedbackMessages.FeedbackApi api, Object message, BasicMessageChannel.Reply reply) {
        HashMap wrapped = new HashMap();
        try {
            FeedbackMessages.FeedbackInfo output = api.getFeedbackInfo();
            // A null return from the API would throw here and end up in the "error" branch.
            wrapped.put("result", output.toMap());
        } catch (Exception exception) {
            wrapped.put("error", FeedbackMessages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handleGetUserInfo(FeedbackMessages.FeedbackApi api, Object message, BasicMessageChannel.Reply reply) {
        HashMap wrapped = new HashMap();
        try {
            FeedbackMessages.FeedbackUserInfo output = api.getUserInfo();
            wrapped.put("result", output.toMap());
        } catch (Exception exception) {
            wrapped.put("error", FeedbackMessages.wrapError(exception));
        }
        reply.reply(wrapped);
    }
}
