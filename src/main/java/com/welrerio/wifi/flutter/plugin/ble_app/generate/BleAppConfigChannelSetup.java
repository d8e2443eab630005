/*
 * Connects five named message channels for the ConfigPlugin to a host-side listener, forwarding
 * each incoming message to one listener method and replying with a map. setUp installs the
 * handlers and each handler builds a reply holding either "result" or "error", the error produced
 * by BleAppConfigMessages.wrapError. getDependenciesPermissions, requestPermission and
 * syncDevicesAndGroups reply from the listener's callback. startHandler and stopHandler reply as
 * soon as the listener call returns.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Binds the ConfigPlugin Pigeon channels to a host-side implementation. */
public final class BleAppConfigChannelSetup {
  /**
   * Ignores the message and replies only when the listener invokes the callback, with
   * result.toMap() as the result.
   */
  public static void handleGetDependenciesPermissions(
      final BleAppConfigMessages.ConfigPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.getDependenciesPermissions(result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", BleAppConfigMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Decodes an AppDependenciesPermission from the message map; a non-map message raises
   * ClassCastException, which is caught and returned as an error reply.
   */
  public static void handleRequestPermission(
      final BleAppConfigMessages.ConfigPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> permissionMap = (Map<String, Object>) message;
      BleAppConfigMessages.AppDependenciesPermission permission = BleAppConfigMessages.AppDependenciesPermission.fromMap(permissionMap);
      listener.requestPermission(permission, result -> {
        // The callback's value is not forwarded; completion alone produces {"result": null}.
        wrapped.put("result", null);
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", BleAppConfigMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Decodes BleDevicesAndGroupsJson from the message and, like requestPermission, replies with a
   * null result once the callback fires.
   */
  public static void handleSyncDevicesAndGroups(
      final BleAppConfigMessages.ConfigPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> devicesAndGroupsMap = (Map<String, Object>) message;
      BleAppConfigMessages.BleDevicesAndGroupsJson devicesAndGroups = BleAppConfigMessages.BleDevicesAndGroupsJson.fromMap(devicesAndGroupsMap);
      listener.syncDevicesAndGroups(devicesAndGroups, result -> {
        wrapped.put("result", null);
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", BleAppConfigMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Ignores the message and replies synchronously; a RuntimeException or Error from startHandler
   * becomes an "error" reply.
   */
  public static void handleStartHandler(
      final BleAppConfigMessages.ConfigPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.startHandler();
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", BleAppConfigMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Decodes StopHandlerParams, calls the listener, then sends a single reply after the try/catch
   * on either path.
   */
  public static void handleStopHandler(
      final BleAppConfigMessages.ConfigPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> stopHandlerMap = (Map<String, Object>) message;
      BleAppConfigMessages.StopHandlerParams stopHandlerParams = BleAppConfigMessages.StopHandlerParams.fromMap(stopHandlerMap);
      listener.stopHandler(stopHandlerParams);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", BleAppConfigMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /** Sets up Java BaseProtocols to handle messages through the {@code binaryMessenger}. */
  public static void setUp(BinaryMessenger binaryMessenger, BleAppConfigMessages.ConfigPlugin api) {
    {
      // The string must match the Dart-side channel name exactly, otherwise messages for this
      // method never reach this handler.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ConfigPlugin.getDependenciesPermissions", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetDependenciesPermissions(api, message, reply);
            });
      } else {
        // A null api removes any handler previously bound to this name, leaving the channel
        // without a receiver.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ConfigPlugin.requestPermission", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleRequestPermission(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ConfigPlugin.syncDevicesAndGroups", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSyncDevicesAndGroups(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ConfigPlugin.startHandler", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStartHandler(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ConfigPlugin.stopHandler", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStopHandler(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
