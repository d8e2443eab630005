/*
 * Binds three named OTAPlugin message channels to a host listener and answers each call with a map
 * holding "result" or an "error" from OTAMessages.wrapError. setUp registers the handlers and each
 * one forwards to the matching listener method. getEnableOTADevices and getDevicesFirmwareInfo
 * reply from the listener's callback. startOTA replies as soon as the listener call returns.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Binds the OTAPlugin Pigeon channels to a host-side implementation. */
public final class OtaChannelSetup {
  /**
   * Ignores the message; the reply is sent only when the listener invokes the callback, carrying
   * result.toMap().
   */
  public static void handleGetEnableOtaDevices(
      final OTAMessages.OTAPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.getEnableOTADevices(result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", OTAMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Decodes OTAParams from the message map, starts the listener call, and replies {"result": null}
   * once it returns; the reply does not wait for any later outcome.
   */
  public static void handleStartOta(
      final OTAMessages.OTAPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> paramsMap = (Map<String, Object>) message;
      OTAMessages.OTAParams params = OTAMessages.OTAParams.fromMap(paramsMap);
      listener.startOTA(params);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", OTAMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  public static void handleGetDevicesFirmwareInfo(
      final OTAMessages.OTAPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.getDevicesFirmwareInfo(result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", OTAMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /** Sets up Java BaseProtocols to handle messages through the {@code binaryMessenger}. */
  public static void setUp(BinaryMessenger binaryMessenger, OTAMessages.OTAPlugin api) {
    {
      // The channel name must match the Dart side; a new StandardMessageCodec is created for each
      // channel.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.OTAPlugin.getEnableOTADevices", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetEnableOtaDevices(api, message, reply);
            });
      } else {
        // A null api clears the handler registered under this name.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.OTAPlugin.startOTA", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleStartOta(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.OTAPlugin.getDevicesFirmwareInfo", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetDevicesFirmwareInfo(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
