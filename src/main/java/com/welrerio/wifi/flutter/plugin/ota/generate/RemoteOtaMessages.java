/*
 * Holds the OTA message types and their map conversion for channels that use StandardMessageCodec.
 * RemoteOtaApi is the native side's handler for calls coming from Flutter. FlutterRemoteOtaApi
 * sends MQTT bodies the other way. Each data class writes its fields into a HashMap under fixed
 * keys in toMap and reads the same keys back in fromMap. wrapError builds the failure payload that
 * the channel handlers send when an api call throws.
 */
package com.welrerio.wifi.flutter.plugin.ota.generate;

import androidx.annotation.NonNull;

import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Generated class from Pigeon. */
@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class RemoteOtaMessages {

  /** Generated interface from Pigeon that represents a handler of messages from Flutter. */
  public interface RemoteOtaApi {

    /** Returns the configuration that Flutter needs for the OTA. */
    @NonNull
    AppConfigMessage getAppConfig();

    /** Receives the OTA result sent by Flutter. */
    void popToNativeWithResult(@NonNull OtaResultMessage result);
  }

  // Builds the map the handlers put under "error". "message" is the exception's toString(), "code"
  // is its simple class name (for example "ClassCastException"), and "details" is always null.
  static HashMap wrapError(Exception exception) {
    HashMap errorMap = new HashMap();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details",
        null);
    return errorMap;
  }

  /** App configuration sent to Flutter. */
  public static class AppConfigMessage {

    private String appKey;

    @NonNull
    public String getAppKey() {
      return appKey;
    }

    public void setAppKey(@NonNull String setterArg) {
      this.appKey = setterArg;
    }

    private String baseUrl;

    @NonNull
    public String getBaseUrl() {
      return baseUrl;
    }

    public void setBaseUrl(@NonNull String setterArg) {
      this.baseUrl = setterArg;
    }

    private String token;

    @NonNull
    public String getToken() {
      return token;
    }

    public void setToken(@NonNull String setterArg) {
      this.token = setterArg;
    }

    /**
     * Keys here must match the ones fromMap reads and the ones Flutter decodes. A field that was
     * never set is written as null.
     */
    @NonNull
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("appKey", appKey);
      toMapResult.put("baseUrl", baseUrl);
      toMapResult.put("token", token);
      return toMapResult;
    }

    @NonNull
    static AppConfigMessage fromMap(@NonNull HashMap map) {
      AppConfigMessage pigeonResult = new AppConfigMessage();
      Object appKey = map.get("appKey");
      pigeonResult.setAppKey((String) appKey);
      Object baseUrl = map.get("baseUrl");
      pigeonResult.setBaseUrl((String) baseUrl);
      Object token = map.get("token");
      pigeonResult.setToken((String) token);
      return pigeonResult;
    }
  }

  /** OTA result received from Flutter. */
  public static class OtaResultMessage {

    private String data;

    @NonNull
    public String getData() {
      return data;
    }

    public void setData(@NonNull String setterArg) {
      this.data = setterArg;
    }

    @NonNull
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("data", data);
      return toMapResult;
    }

    @NonNull
    static OtaResultMessage fromMap(@NonNull HashMap map) {
      OtaResultMessage pigeonResult = new OtaResultMessage();
      Object data = map.get("data");
      pigeonResult.setData((String) data);
      return pigeonResult;
    }
  }

  /** MQTT message body forwarded to Flutter. */
  public static class RemoteOtaMessage {

    private String body;

    @NonNull
    public String getBody() {
      return body;
    }

    public void setBody(@NonNull String setterArg) {
      this.body = setterArg;
    }

    @NonNull
    HashMap toMap() {
      HashMap toMapResult = new HashMap();
      toMapResult.put("body", body);
      return toMapResult;
    }

    @NonNull
    static RemoteOtaMessage fromMap(@NonNull HashMap map) {
      RemoteOtaMessage pigeonResult = new RemoteOtaMessage();
      Object body = map.get("body");
      pigeonResult.setBody((String) body);
      return pigeonResult;
    }
  }

  /**
   * Generated class from Pigeon that represents Flutter messages that can be called from Java.
   */
  public static class FlutterRemoteOtaApi {
    /**
     * Each call builds a new channel on this messenger; there is no other state, so instances are
     * cheap.
     */
    private final BinaryMessenger binaryMessenger;

    public FlutterRemoteOtaApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /**
     * Separate from the channel's own reply type so callers see a typed result. Here it is only
     * ever completed with null.
     */
    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * Sends the body map on the named channel. The callback runs when Flutter answers and always
     * gets null, whatever the answer, so it only signals that a reply arrived.
     */
    public void onMQTTDataUpdate(@NonNull RemoteOtaMessage msgArg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.FlutterRemoteOtaApi.onMQTTDataUpdate", new StandardMessageCodec());
      channel.send(
          msgArg.toMap(),
          channelReply -> {
            // channelReply is not inspected.
            callback.reply(null);
          });
    }
  }
}
