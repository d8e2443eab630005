/*
 * Connects two named Flutter message channels to a RemoteOtaApi so Flutter can read the app
 * configuration and hand back an OTA result. setUpHandlers registers one handler per channel, or
 * clears both when the api is null. Each handler calls the api and replies with a map. The map
 * holds the converted output under "result", or the map from RemoteOtaMessages.wrapError under
 * "error" if anything in the try block throws.
 */
package com.welrerio.wifi.flutter.plugin.ota.generate;

import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Generated class from Pigeon that represents handling native messages. */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression", "Convert2Lambda"})
public final class RemoteOtaChannelHandlers {

  /** Replies to Flutter with the app configuration from the api. */
  @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
  public static void handleGetAppConfig(RemoteOtaMessages.RemoteOtaApi api, Object message, BasicMessageChannel.Reply reply) {
    // The reply carries exactly one key, so Flutter can tell a value from a failure. A null return
    // from getAppConfig makes toMap throw NullPointerException, which the catch turns into an
    // "error" reply.
    HashMap wrapped = new HashMap();
    try {
      RemoteOtaMessages.AppConfigMessage output = api.getAppConfig();
      wrapped.put("result", output.toMap());
    } catch (Exception exception) {
      wrapped.put("error", RemoteOtaMessages.wrapError(exception));
    }
    reply.reply(wrapped);
  }
  /** Passes the OTA result sent by Flutter to the api. */
  @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
  public static void handlePopToNativeWithResult(RemoteOtaMessages.RemoteOtaApi api, Object message, BasicMessageChannel.Reply reply) {
    HashMap wrapped = new HashMap();
    try {
      // The incoming message must be a HashMap; any other type throws ClassCastException, which
      // becomes an "error" reply.
      RemoteOtaMessages.OtaResultMessage resultArg = RemoteOtaMessages.OtaResultMessage.fromMap((HashMap) message);
      api.popToNativeWithResult(resultArg);
      // The api returns nothing, so the "result" key is set to null and only marks success.
      wrapped.put("result", null);
    } catch (Exception exception) {
      wrapped.put("error", RemoteOtaMessages.wrapError(exception));
    }
    reply.reply(wrapped);
  }
  /** Sets up an instance of `RemoteOtaApi` to handle messages through the `binaryMessenger`. */
  public static void setUpHandlers(BinaryMessenger binaryMessenger, RemoteOtaMessages.RemoteOtaApi api) {
    {
      // Messages are routed by this exact channel name, so the Flutter side has to send on the
      // same string.
      BasicMessageChannel<Object> channel =  new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.RemoteOtaApi.getAppConfig", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {handleGetAppConfig(api, message, reply);});
      } else {
        // With a null api, any handler on this name is removed, so setUpHandlers(messenger, null)
        // detaches both channels.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =  new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.RemoteOtaApi.popToNativeWithResult", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {handlePopToNativeWithResult(api, message, reply);});
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
