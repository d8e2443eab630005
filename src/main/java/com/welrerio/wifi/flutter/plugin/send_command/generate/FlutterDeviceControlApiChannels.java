package com.welrerio.wifi.flutter.plugin.send_command.generate;

import java.util.HashMap;

import tc.b_2;
import tc.d_2;

/**
 * Incoming half of the bridge. It decodes each message, calls the api, and answers with a map that
 * holds either "result" or "error".
 */
public final class FlutterDeviceControlApiChannels {

  /**
   * callbackResult must be non-null, because toMap() is called on it. This runs whenever the api
   * completes, possibly after the handler has returned.
   */
  public static void replyDeviceInfo(HashMap channelReply, b_2.e_2 reply,
      ControlMessages.DeviceAgreementBean callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handleRequestDeviceInfo(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, b_2.e_2 reply) {

    // One reply map per message, shared by the success path and the error path.
    final HashMap channelReply = new HashMap();
    // Only exceptions from decoding, or from the api call before it returns, are caught here. An
    // exception thrown later inside the result callback does not produce an "error" reply.
    try {
      ControlMessages.RequestDeviceInfoAgreementBean input = ControlMessages.RequestDeviceInfoAgreementBean.fromMap((HashMap) message);
      api.requestDeviceInfo(input, result -> replyDeviceInfo(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  /**
   * Same contract as replyDeviceInfo: callbackResult must be non-null.
   */
  public static void
    replyGroupInfo(
      HashMap channelReply,
      b_2.e_2 reply,
      ControlMessages.GroupAgreementBean callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handleRequestGroupInfo(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, b_2.e_2 reply) {

    final HashMap channelReply = new HashMap();
    try {
      ControlMessages.RequestGroupInfoAgreementBean input =
        ControlMessages.RequestGroupInfoAgreementBean.fromMap((HashMap) message);
      api.requestGroupInfo(
          input,
          result -> replyGroupInfo(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  /**
   * Same contract: callbackResult must be non-null. Also used for pushCommand results.
   */
  public static void
    replyPushCommand(
        HashMap channelReply,
        b_2.e_2 reply,
        ControlMessages.PushCommandResult callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }
  public static void
    handlePushCommand(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, b_2.e_2 reply) {

    // A message that is not a HashMap fails on the cast and is answered with an "error" entry.
    final HashMap channelReply = new HashMap();
    try {
      ControlMessages.CommInfo input =
        ControlMessages.CommInfo.fromMap((HashMap) message);
      api.pushCommand(
          input,
          result -> replyPushCommand(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  /**
   * Same contract as replyPushCommand: callbackResult must be non-null.
   */
  public static void
    replyPushCommandList(
        HashMap channelReply,
        b_2.e_2 reply,
        ControlMessages.PushCommandResult callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handlePushCommandList(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, b_2.e_2 reply) {

    // Same decoding and error rules as handlePushCommand, applied to the whole command list.
    final HashMap channelReply = new HashMap();
    try {
      ControlMessages.CommandList input =
        ControlMessages.CommandList.fromMap((HashMap) message);
      api.pushCommandList(
          input,
          result -> replyPushCommandList(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  /** Registers the FlutterDeviceControlApi message handlers, or clears them when api is null. */
  public static void setUp(
    d_2 binaryMessenger,
    ControlMessages.FlutterDeviceControlApi api
  ) {
  {
      b_2 channel =
          new b_2<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.requestDeviceInfo",
              new io.flutter.plugin.common.b_2());
      // The same api instance serves all four channels. Passing null detaches every handler on
      // these names, so a later setUp call replaces them.
      if (api != null) {
        channel.e(
            (message, reply) ->
                handleRequestDeviceInfo(api, message, reply));
      } else {
        channel.e(null);
      }
    }

  {
      b_2 channel =
          new b_2<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.requestGroupInfo",
              new io.flutter.plugin.common.b_2());
      if (api != null) {
        channel.e(
            (message, reply) ->
                handleRequestGroupInfo(api, message, reply));
      } else {
        channel.e(null);
      }
    }

    {
      b_2 channel =
          new b_2<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommand",
              new io.flutter.plugin.common.b_2());
      if (api != null) {
        channel.e(
            (message, reply) ->
                handlePushCommand(api, message, reply));
      } else {
        channel.e(null);
      }
    }

    {
      b_2 channel =
          new b_2<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommandList",
              new io.flutter.plugin.common.b_2());
      if (api != null) {
        channel.e(
            (message, reply) ->
                handlePushCommandList(api, message, reply));
      } else {
        channel.e(null);
      }
    }
  }
}
