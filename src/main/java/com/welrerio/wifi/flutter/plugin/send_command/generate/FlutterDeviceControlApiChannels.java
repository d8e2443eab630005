/*
 * Connects Flutter's device-control requests to a FlutterDeviceControlApi implementation. setUp
 * registers one handler per request channel. Each handle method decodes the incoming map into a
 * request bean and calls the matching api method with a callback, and the matching reply method
 * then puts the returned bean into the reply map under "result". If decoding or the api call
 * throws, the handler replies at once with an "error" entry built by wrapError. Passing a null api
 * to setUp unregisters all four handlers.
 */
package com.welrerio.wifi.flutter.plugin.send_command.generate;

import java.util.HashMap;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class FlutterDeviceControlApiChannels {

  /**
   * Runs from the api's success callback: callbackResult must be non-null because toMap is called
   * on it, and the platform accepts only one reply per message, so success should be called a
   * single time.
   */
  public static void replyDeviceInfo(HashMap channelReply, BasicMessageChannel.Reply reply,
      ControlMessages.DeviceAgreementBean callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handleRequestDeviceInfo(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, BasicMessageChannel.Reply reply) {

    // Created before the try so that the success callback and the catch block fill the same map;
    // the lambda captures it, so it may be filled after this method returns.
    final HashMap channelReply = new HashMap();
    try {
      // The cast and fromMap can throw, for example ClassCastException when message is not a
      // HashMap, or NullPointerException when it is null; either one goes to the catch below.
      ControlMessages.RequestDeviceInfoAgreementBean input = ControlMessages.RequestDeviceInfoAgreementBean.fromMap((HashMap) message);
      // The lambda runs whenever the api calls success, which may be after this method has
      // returned.
      api.requestDeviceInfo(input, result -> replyDeviceInfo(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  public static void
    replyGroupInfo(
      HashMap channelReply,
      BasicMessageChannel.Reply reply,
      ControlMessages.GroupAgreementBean callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handleRequestGroupInfo(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, BasicMessageChannel.Reply reply) {

    final HashMap channelReply = new HashMap();
    try {
      ControlMessages.RequestGroupInfoAgreementBean input =
        ControlMessages.RequestGroupInfoAgreementBean.fromMap((HashMap) message);
      // Same decode, call and reply flow as handleRequestDeviceInfo, applied to group requests.
      api.requestGroupInfo(
          input,
          result -> replyGroupInfo(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  public static void
    replyPushCommand(
        HashMap channelReply,
        BasicMessageChannel.Reply reply,
        ControlMessages.PushCommandResult callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }
  public static void
    handlePushCommand(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, BasicMessageChannel.Reply reply) {

    final HashMap channelReply = new HashMap();
    try {
      ControlMessages.CommInfo input =
        ControlMessages.CommInfo.fromMap((HashMap) message);
      // Same flow again; the api's PushCommandResult becomes the reply's "result" entry.
      api.pushCommand(
          input,
          result -> replyPushCommand(channelReply, reply, result));
    } catch (Exception exception) {
      channelReply.put("error", ControlMessages.wrapError(exception));
      reply.reply(channelReply);
    }
  }

  public static void
    replyPushCommandList(
        HashMap channelReply,
        BasicMessageChannel.Reply reply,
        ControlMessages.PushCommandResult callbackResult) {
    channelReply.put("result", callbackResult.toMap());
    reply.reply(channelReply);
  }

  public static void
    handlePushCommandList(
      ControlMessages.FlutterDeviceControlApi api,
      Object message, BasicMessageChannel.Reply reply) {

    final HashMap channelReply = new HashMap();
    try {
      // CommandList.fromMap keeps the commands list as decoded, so the api receives raw elements
      // rather than CommInfo objects.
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
    BinaryMessenger binaryMessenger,
    ControlMessages.FlutterDeviceControlApi api
  ) {
  {
      // The channel name and codec must match the ones the Flutter side sends on, or its messages
      // will not reach this handler.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.requestDeviceInfo",
              new io.flutter.plugin.common.StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) ->
                handleRequestDeviceInfo(api, message, reply));
      } else {
        // Clearing the handler stops this channel from being served.
        channel.setMessageHandler(null);
      }
    }

  {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.requestGroupInfo",
              new io.flutter.plugin.common.StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) ->
                handleRequestGroupInfo(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }

    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommand",
              new io.flutter.plugin.common.StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) ->
                handlePushCommand(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }

    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger,
              "dev.flutter.pigeon.FlutterDeviceControlApi.pushCommandList",
              new io.flutter.plugin.common.StandardMessageCodec());
      // Setting a handler for a channel name replaces any earlier one on the same messenger, so
      // calling setUp again swaps in the new api.
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) ->
                handlePushCommandList(api, message, reply));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
