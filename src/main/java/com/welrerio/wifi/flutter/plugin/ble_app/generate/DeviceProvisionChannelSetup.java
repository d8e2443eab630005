/*
 * Wires five named DeviceProvisionPlugin message channels to a host listener, turning each
 * incoming message into a listener call and a reply map. setUp registers the handlers; each
 * handler decodes its parameters when it has any, calls the listener and replies with "result" or
 * an "error" built by DeviceProvisionMessages.wrapError. provisionDevice and getSearchDeviceInfo
 * answer from the listener's callback, while the scan and stop calls answer right after the
 * listener returns.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Binds the DeviceProvisionPlugin Pigeon channels to a host-side implementation. */
public final class DeviceProvisionChannelSetup {
  /**
   * Decodes a ScanParam from the message map and replies {"result": null} once startScan returns;
   * a ClassCastException from a non-map message or any RuntimeException or Error is returned as an
   * "error" reply.
   */
  public static void handleStartScan(
      final DeviceProvisionMessages.DeviceProvisionPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> scanParamMap = (Map<String, Object>) message;
      DeviceProvisionMessages.ScanParam scanParam = DeviceProvisionMessages.ScanParam.fromMap(scanParamMap);
      listener.startScan(scanParam);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", DeviceProvisionMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Needs no input and ignores the message; one reply is sent after the try/catch.
   */
  public static void handleStopScan(
      final DeviceProvisionMessages.DeviceProvisionPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.stopScan();
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", DeviceProvisionMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Asynchronous: the reply waits until the listener calls back with a result, whose toMap()
   * output becomes the "result" entry.
   */
  public static void handleProvisionDevice(
      final DeviceProvisionMessages.DeviceProvisionPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> provisionParamsMap = (Map<String, Object>) message;
      DeviceProvisionMessages.ProvisionParam provisionParam = DeviceProvisionMessages.ProvisionParam.fromMap(provisionParamsMap);
      listener.provisionDevice(provisionParam, result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      // Reached only for exceptions thrown before the listener returns; any reply to a later
      // failure depends on the listener's callback.
      wrapped.put("error", DeviceProvisionMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  public static void handleStopProvisionDevice(
      final DeviceProvisionMessages.DeviceProvisionPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.stopProvisionDevice();
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", DeviceProvisionMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Decodes a GetSearchDeviceParam and replies when the callback delivers the search result,
   * putting result.toMap() under "result".
   */
  public static void handleGetSearchDeviceInfo(
      final DeviceProvisionMessages.DeviceProvisionPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> paramMap = (Map<String, Object>) message;
      DeviceProvisionMessages.GetSearchDeviceParam searchDeviceParam = DeviceProvisionMessages.GetSearchDeviceParam.fromMap(paramMap);
      listener.getSearchDeviceInfo(searchDeviceParam, result -> {
                wrapped.put("result", result.toMap());
                baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", DeviceProvisionMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /** Sets up Java BaseProtocols to handle messages through the {@code binaryMessenger}. */
  public static void setUp(BinaryMessenger binaryMessenger, DeviceProvisionMessages.DeviceProvisionPlugin api) {
    {
      // Each block creates the channel with a fresh StandardMessageCodec under a fixed name the
      // Dart side must also use.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DeviceProvisionPlugin.startScan", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStartScan(api, message, reply);
            });
      } else {
        // Clearing the handler here unbinds startScan when setUp is given a null api.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DeviceProvisionPlugin.stopScan", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStopScan(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DeviceProvisionPlugin.provisionDevice", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleProvisionDevice(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DeviceProvisionPlugin.stopProvisionDevice", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStopProvisionDevice(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.DeviceProvisionPlugin.getSearchDeviceInfo", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetSearchDeviceInfo(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
