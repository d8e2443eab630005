/*
 * Connects the Dart BusinessApi to a Java implementation through one BasicMessageChannel. Each
 * incoming message is answered with a map whose key tells success from failure.
 */
package com.welrerio.wifi.flutter.plugin.business.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class BusinessApiSetup {
    /**
     * The callback is called exactly once. On success the map holds "result" with the user info as
     * a map. If getUserInfo throws an Error or RuntimeException, the map holds "error" built by
     * wrapError instead.
     */
    public static void replyUserInfo(BusinessMessages.BusinessApi manager,
                                     Object envelope,
                                     BasicMessageChannel.Reply<Object> callback) {
        Map wrapped = new HashMap();
        try {
            wrapped.put("result", manager.getUserInfo().toMap());
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", BusinessMessages.wrapError(exception));
        }
        callback.reply(wrapped);
    }

    /**
     * Registers the getUserInfo channel handler, or clears it when api is null.
     */
    public static void setUpHandler(BinaryMessenger messenger,
                                    BusinessMessages.BusinessApi api) {
        {
            // The channel name and StandardMessageCodec must match those used on the Dart side, or
            // messages will not reach this handler.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            messenger,
                            "dev.flutter.pigeon.BusinessApi.getUserInfo",
                            new StandardMessageCodec());
            // Passing a null handler unregisters the channel, which is how detaching turns it off.
            channel.setMessageHandler(
                    api != null ? (message, reply) -> BusinessApiSetup.replyUserInfo(api, message, reply) : null);
        }
    }


}
