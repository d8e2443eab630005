/*
 * Routes six named message channels from the Flutter side to an AutoConnectPlugin implementation,
 * each channel decoding its message, calling one listener method and answering with a map. setUp
 * registers one handler per channel name and each handler forwards to the matching static handle
 * method. Every reply map carries either a "result" entry or an "error" entry built by
 * AutoConnectMessages.wrapError. Connect and getCurrentConnectingInfo reply from the listener's
 * callback, so their answer can arrive later. The other four handlers reply right after the
 * listener call returns.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Binds the AutoConnectPlugin Pigeon channels to a host-side implementation. */
public final class AutoConnectChannelSetup {
  /**
   * Replies asynchronously: the reply is sent only when the listener invokes the callback, so the
   * listener must call it for the Dart side to get an answer. Success yields {"result":
   * result.toMap()}.
   */
  public static void handleConnect(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      // The unchecked cast accepts any map; a message that is not a Map throws ClassCastException,
      // a RuntimeException, which the catch below turns into an error reply.
      Map<String, Object> connectParamsMap = (Map<String, Object>) message;
      AutoConnectMessages.ConnectParams connectParams = AutoConnectMessages.ConnectParams.fromMap(connectParamsMap);
      // The map is declared final so this lambda can capture it and fill it when the listener
      // finishes, possibly after handleConnect has returned.
      listener.connect(connectParams, result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      // Only exceptions thrown synchronously before or during listener.connect land here, so the
      // error reply is sent from this thread, e.g. an IllegalStateException thrown by the listener
      // becomes {"error": wrapError(exception)}.
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Synchronous variant: the listener call completes before the reply, and exactly one reply is
   * sent after the try/catch, whether it succeeded or failed.
   */
  public static void handleDisconnect(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> connectParamsMap = (Map<String, Object>) message;
      AutoConnectMessages.ConnectParams connectParams = AutoConnectMessages.ConnectParams.fromMap(connectParamsMap);
      listener.disconnect(connectParams);
      // HashMap keeps the null value, so a success reply still holds the "result" key, giving
      // {"result": null}.
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
    }
    // Placed after the catch so both the success and the error path reach this single reply.
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Ignores the incoming message; the listener takes no input and the reply waits for its
   * callback, carrying result.toMap().
   */
  public static void handleGetCurrentConnectingInfo(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.getCurrentConnectingInfo(result -> {
        wrapped.put("result", result.toMap());
        baseProtocolResult.reply(wrapped);
      });
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
      baseProtocolResult.reply(wrapped);
    }
  }

  /**
   * Takes no parameters and ignores the message; replies {"result": null} once cancelConnect
   * returns.
   */
  public static void handleCancelConnect(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      listener.cancelConnect();
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Decodes the message with AutoConnectCacheData.fromMap and hands it to the listener, replying
   * with a null result.
   */
  public static void handleSetAutoConnectCacheData(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> connectParamsMap = (Map<String, Object>) message;
      AutoConnectMessages.AutoConnectCacheData autoConnectCacheData = AutoConnectMessages.AutoConnectCacheData.fromMap(connectParamsMap);
      listener.setAutoConnectCacheData(autoConnectCacheData);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /**
   * Decodes SetIsBackgroundConnectingParams from the message map and replies with a null result
   * once the listener returns.
   */
  public static void handleSetIsBackgroundConnecting(
      final AutoConnectMessages.AutoConnectPlugin listener,
      Object message,
      final BasicMessageChannel.Reply baseProtocolResult
  ) {
    final Map<String, Object> wrapped =  new HashMap<String, Object>();
    try {
      Map<String, Object> connectParamsMap = (Map<String, Object>) message;
      AutoConnectMessages.SetIsBackgroundConnectingParams isBackgroundConnectingParams = AutoConnectMessages.SetIsBackgroundConnectingParams.fromMap(connectParamsMap);
      listener.setIsBackgroundConnecting(isBackgroundConnectingParams);
      wrapped.put("result", null);
    }
    catch (Error | RuntimeException exception) {
      wrapped.put("error", AutoConnectMessages.wrapError(exception));
    }
    baseProtocolResult.reply(wrapped);
  }

  /** Sets up Java BaseProtocols to handle messages through the {@code binaryMessenger}. */
  public static void setUp(BinaryMessenger binaryMessenger, AutoConnectMessages.AutoConnectPlugin api) {
    {
      // The channel name string must match the one used on the Dart side; each channel gets its
      // own StandardMessageCodec instance.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.disconnect", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleDisconnect(api, message, reply);
            });
      } else {
        // Passing null to setMessageHandler clears any handler previously registered under this
        // channel name, so calling setUp with a null api unbinds all six channels.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.connect", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleConnect(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      } 
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.getCurrentConnectingInfo", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetCurrentConnectingInfo(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.cancelConnect", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleCancelConnect(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.setAutoConnectCacheData", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetAutoConnectCacheData(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AutoConnectPlugin.setIsBackgroundConnecting", new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetIsBackgroundConnecting(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
