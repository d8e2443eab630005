/*
 * Defines the records and interfaces for a firmware update flow. That flow covers listing devices
 * that can be updated, starting an update for a MAC from a file path, and reading firmware info.
 * It also reports progress, failure and completion back to Flutter. The records use toMap and
 * fromMap keyed by field name. OTAPlugin receives the requests, and OTACallback sends the three
 * event kinds on three channel names, all of them carrying an OTACallbackParams.
 */
package com.welrerio.wifi.flutter.plugin.ble_app.generate;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

@SuppressWarnings("unused")
public class OTAMessages {
  /**
   * Success-only callback used by getEnableOTADevices and getDevicesFirmwareInfo; it has no
   * failure method.
   */
  public interface Result<T> {
    @SuppressWarnings("UnknownNullness")
    void success(T result);
  }

  @SuppressWarnings("unused")
  static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details", null);
    return errorMap;
  }

  /**
   * devices is an untyped list whose entries keep their decoded types; fromMap checks only that
   * the value is a List.
   */
  public static class GetOTADeviceResult {
    private List<Object> devices;

    public List<Object> getDevices() {
      return devices;
    }

    public void setDevices(List<Object> setterArg) {
      this.devices = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("devices", devices);
      return toMapResult;
    }

    static GetOTADeviceResult fromMap(Map<String, Object> map) {
      GetOTADeviceResult pigeonResult = new GetOTADeviceResult();
      Object devices = map.get("devices");
      pigeonResult.setDevices((List<Object>) devices);
      return pigeonResult;
    }
  }

  /**
   * The key "OTAFilePath" keeps its leading capitals, and toMap and fromMap must use that exact
   * spelling.
   */
  public static class OTAParams {
    private String mac;

    public String getMac() {
      return mac;
    }

    public void setMac(String setterArg) {
      this.mac = setterArg;
    }

    private String OTAFilePath;

    public String getOTAFilePath() {
      return OTAFilePath;
    }

    public void setOTAFilePath(String setterArg) {
      this.OTAFilePath = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("mac", mac);
      toMapResult.put("OTAFilePath", OTAFilePath);
      return toMapResult;
    }

    static OTAParams fromMap(Map<String, Object> map) {
      OTAParams pigeonResult = new OTAParams();
      Object mac = map.get("mac");
      pigeonResult.setMac((String) mac);
      Object OTAFilePath = map.get("OTAFilePath");
      pigeonResult.setOTAFilePath((String) OTAFilePath);
      return pigeonResult;
    }
  }

  /**
   * Holds firmware info as one JSON string, which is not parsed here.
   */
  public static class DevicesFirmwareInfos {
    private String deviceFirmwareInfosJson;

    public String getDeviceFirmwareInfosJson() {
      return deviceFirmwareInfosJson;
    }

    public void setDeviceFirmwareInfosJson(String setterArg) {
      this.deviceFirmwareInfosJson = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("deviceFirmwareInfosJson", deviceFirmwareInfosJson);
      return toMapResult;
    }

    static DevicesFirmwareInfos fromMap(Map<String, Object> map) {
      DevicesFirmwareInfos pigeonResult = new DevicesFirmwareInfos();
      Object deviceFirmwareInfosJson = map.get("deviceFirmwareInfosJson");
      pigeonResult.setDeviceFirmwareInfosJson((String) deviceFirmwareInfosJson);
      return pigeonResult;
    }
  }

  /**
   * The same record is sent for progress, failure and completion. progress is a Long whose range
   * is not checked here, and msg is free text.
   */
  public static class OTACallbackParams {
    private String mac;

    public String getMac() {
      return mac;
    }

    public void setMac(String setterArg) {
      this.mac = setterArg;
    }

    private Long progress;

    public Long getProgress() {
      return progress;
    }

    public void setProgress(Long setterArg) {
      this.progress = setterArg;
    }

    private String msg;

    public String getMsg() {
      return msg;
    }

    public void setMsg(String setterArg) {
      this.msg = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("mac", mac);
      toMapResult.put("progress", progress);
      toMapResult.put("msg", msg);
      return toMapResult;
    }

    static OTACallbackParams fromMap(Map<String, Object> map) {
      OTACallbackParams pigeonResult = new OTACallbackParams();
      Object mac = map.get("mac");
      pigeonResult.setMac((String) mac);
      Object progress = map.get("progress");
      // Widening turns an Integer 42 into Long 42, and a missing value stays null rather than
      // becoming zero.
      pigeonResult.setProgress(
          (progress == null) ? null : ((progress instanceof Integer) ? (Integer) progress : (Long) progress));
      Object msg = map.get("msg");
      pigeonResult.setMsg((String) msg);
      return pigeonResult;
    }
  }

  /**
   * getEnableOTADevices and getDevicesFirmwareInfo answer through Result. startOTA gives nothing
   * back directly.
   */
  public interface OTAPlugin {
    void getEnableOTADevices(
        Result<GetOTADeviceResult> result);

    void startOTA(OTAParams arg);
    void getDevicesFirmwareInfo(
        Result<DevicesFirmwareInfos>
            result);
  }

  /**
   * Keeps one messenger and sends on three channel names, one for each event kind.
   */
  public static class OTACallback {
    private final BinaryMessenger binaryMessenger;

    public OTACallback(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      @SuppressWarnings("UnknownNullness")
      void reply(T reply);
    }

    /**
     * Creates a new channel object on each call, and arg must be non-null because its toMap is
     * sent.
     */
    public void onProgress(
        OTACallbackParams arg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OTACallback.onProgress";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      // The reply payload is ignored; callback always receives null once a reply arrives.
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }

    /**
     * Follows the same pattern as onProgress on its own channel name, so failures reach a separate
     * handler.
     */
    public void onFailed(OTACallbackParams arg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OTACallback.onFailed";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }

    /**
     * Completion is sent on its own channel name and its reply is likewise reduced to a null
     * callback.
     */
    public void onComplete(
        OTACallbackParams arg, Reply<Void> callback) {
      final String channelName = "dev.flutter.pigeon.OTACallback.onComplete";
      BasicMessageChannel<Object> cc = new BasicMessageChannel<>(binaryMessenger, channelName, new StandardMessageCodec());
      cc.send(arg.toMap(), channelReply -> {
        callback.reply(null);
      });
    }
  }
}
