/*
 * Defines the data types and interfaces exchanged with Flutter over message channels. Each data
 * class keeps nullable fields with getters and setters and converts to and from a String-keyed
 * map, the form StandardMessageCodec carries. Numeric fields accept Integer or Long from the map
 * and store Long. LedWifiAppApi lists the calls Flutter makes into native code, and Result carries
 * the later answer for jumpPlatformPage. WifiFlutterApi sends device updates the other way on a
 * named channel, with DeviceInfoBase nesting a DeviceState map inside its own.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * 生成的Pigeon协议类
 * 包含与Flutter通信的消息定义和API接口
 */
public class Messages {

  /**
   * 生成Map打包数据的错误处理
   * @param exception 异常对象
   * @return 包含错误信息的Map
   */
  static Map<String, Object> wrapError(Throwable exception) {
    // Turns a throwable into a three-key map: message from toString, code from the simple class
    // name, and details always null. Example: new IllegalStateException("x") gives code
    // "IllegalStateException" and message "java.lang.IllegalStateException: x".
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details",
        null);
 
  return errorMap;
  }

  /**
   * 用户信息类
   * 包含用户相关信息
   */
  public static class UserInfo {
    /**
     * No field has a default, so any value left unset stays null and toMap sends it as null.
     */
    private String userId;

    public String getUserId() {
      return userId;
    }

    public void setUserId(String setterArg) {
      this.userId = setterArg;
    }

    private String token;

    public String getToken() {
      return token;
    }

    public void setToken(String setterArg) {
      this.token = setterArg;
    }

    /**
     * The key is spelled cliendId in the accessors and in both map conversions, so the Flutter
     * side must use that same spelling.
     */
    private String cliendId;

    public String getCliendId() {
      return cliendId;
    }

    public void setCliendId(String setterArg) {
      this.cliendId = setterArg;
    }

    private String appKey;

    public String getAppKey() {
      return appKey;
    }

    public void setAppKey(String setterArg) {
      this.appKey = setterArg;
    }

    private String appName;

    public String getAppName() {
      return appName;
    }

    public void setAppName(String setterArg) {
      this.appName = setterArg;
    }

    /**
     * Keys match the field names read by fromMap, so the result of toMap passed through fromMap
     * gives back the same values.
     */
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("userId", userId);
      toMapResult.put("token", token);
      toMapResult.put("cliendId", cliendId);
      toMapResult.put("appKey", appKey);
      toMapResult.put("appName", appName);
      return toMapResult;
    }

    /**
     * An absent key gives a null field; a value that is not a String makes the cast throw
     * ClassCastException.
     */
    static UserInfo fromMap(Map<String, Object> map) {
      UserInfo pigeonResult = new UserInfo();
      Object userId = map.get("userId");
      pigeonResult.setUserId((String)userId);
      Object token = map.get("token");
      pigeonResult.setToken((String)token);
      Object cliendId = map.get("cliendId");
      pigeonResult.setCliendId((String)cliendId);
      Object appKey = map.get("appKey");
      pigeonResult.setAppKey((String)appKey);
      Object appName = map.get("appName");
      pigeonResult.setAppName((String)appName);
      return pigeonResult;
    }
  }

  /**
   * 平台页面消息类
   * 用于指定要打开的页面和附加数据
   */
  public static class PlatformPageMessage {
    /**
     * action selects the page in LedWifiPlugin.jumpPlatformPage, and data carries an optional JSON
     * object string of extras for that page.
     */
    private String action;

    public String getAction() {
      return action;
    }

    public void setAction(String setterArg) {
      this.action = setterArg;
    }

    private String data;

    public String getData() {
      return data;
    }

    public void setData(String setterArg) {
      this.data = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("action", action);
      toMapResult.put("data", data);
      return toMapResult;
    }

    static PlatformPageMessage fromMap(Map<String, Object> map) {
      PlatformPageMessage pigeonResult = new PlatformPageMessage();
      Object action = map.get("action");
      pigeonResult.setAction((String)action);
      Object data = map.get("data");
      pigeonResult.setData((String)data);
      return pigeonResult;
    }
  }

  /**
   * 异步结果类
   * 用于表示异步操作的结果状态
   */
  public static class AsyncResult {
    /**
     * LedWifiPlugin sets 0 for success and -1 for failure; being boxed, the code may also be null.
     */
    private Long code;

    public Long getCode() {
      return code;
    }

    public void setCode(Long setterArg) {
      this.code = setterArg;
    }

    private String message;

    public String getMessage() {
      return message;
    }

    public void setMessage(String setterArg) {
      this.message = setterArg;
    }

    /**
     * LedWifiPlugin's success results set this to an empty string, while its error results leave
     * it null and set message instead.
     */
    private String content;

    public String getContent() {
      return content;
    }

    public void setContent(String setterArg) {
      this.content = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("code", code);
      toMapResult.put("message", message);
      toMapResult.put("content", content);
      return toMapResult;
    }

    static AsyncResult fromMap(Map<String, Object> map) {
      AsyncResult pigeonResult = new AsyncResult();
      Object code = map.get("code");
      // The codec may hand a number back as Integer or as Long. Because the two branches are
      // Integer and Long, the conditional unboxes both to long by numeric promotion and then boxes
      // the result as Long. Example: Integer 5 becomes Long 5, and null stays null.
      pigeonResult.setCode(
          (code == null)
              ? null
              : ((code instanceof Integer) ? (Integer) code : (Long) code));
      Object message = map.get("message");
      pigeonResult.setMessage((String)message);
      Object content = map.get("content");
      pigeonResult.setContent((String)content);
      return pigeonResult;
    }
  }

  /**
   * 设备信息消息基类
   * 包含设备状态、MAC地址、设备类型和连接状态
   */
  public static class DeviceInfoBase {
    /**
     * The nested state is converted with its own toMap and fromMap; it must be set before toMap is
     * called, because toMap calls deviceState.toMap directly.
     */
    private DeviceState deviceState;

    public DeviceState getDeviceState() {
      return deviceState;
    }

    public void setDeviceState(DeviceState setterArg) {
      this.deviceState = setterArg;
    }

    private String macAddress;

    public String getMacAddress() {
      return macAddress;
    }

    public void setMacAddress(String setterArg) {
      this.macAddress = setterArg;
    }

    private Long deviceType;

    public Long getDeviceType() {
      return deviceType;
    }

    public void setDeviceType(Long setterArg) {
      this.deviceType = setterArg;
    }

    private Long connectionStatus;

    public Long getConnectionStatus() {
      return connectionStatus;
    }

    public void setConnectionStatus(Long setterArg) {
      this.connectionStatus = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("deviceState", deviceState.toMap());
      toMapResult.put("macAddress", macAddress);
      toMapResult.put("deviceType", deviceType);
      toMapResult.put("connectionStatus", connectionStatus);
      return toMapResult;
    }

    static DeviceInfoBase fromMap(Map<String, Object> map) {
      DeviceInfoBase pigeonResult = new DeviceInfoBase();
      Object deviceState = map.get("deviceState");
      // deviceState must be present as a nested map, since DeviceState.fromMap reads its keys
      // straight from what is passed in.
      pigeonResult.setDeviceState(DeviceState.fromMap((Map)deviceState));
      Object macAddress = map.get("macAddress");
      pigeonResult.setMacAddress((String)macAddress);
      Object deviceType = map.get("deviceType");
      // Same Integer-or-Long conversion as AsyncResult.code, applied to deviceType and, below,
      // connectionStatus.
      pigeonResult.setDeviceType(
          (deviceType == null)
              ? null
              : ((deviceType instanceof Integer) ? (Integer) deviceType : (Long) deviceType));
      Object connectionStatus = map.get("connectionStatus");
      pigeonResult.setConnectionStatus(
          (connectionStatus == null)
              ? null
              : ((connectionStatus instanceof Integer) ? (Integer) connectionStatus : (Long) connectionStatus));
      return pigeonResult;
    }
  }

  /**
   * 结果消息类
   * 用于表示结果内容
   */
  public static class ResultMessage {
    /**
     * A single-field message that LedWifiPlugin.popToNativeWithResult unwraps, passing content on
     * to the listener.
     */
    private String content;

    public String getContent() {
      return content;
    }

    public void setContent(String setterArg) {
      this.content = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("content", content);
      return toMapResult;
    }

    static ResultMessage fromMap(Map<String, Object> map) {
      ResultMessage pigeonResult = new ResultMessage();
      Object content = map.get("content");
      pigeonResult.setContent((String)content);
      return pigeonResult;
    }
  }

  /**
   * 设备状态类
   * 包含设备的各种状态信息
   */
  public static class DeviceState {
    /**
     * All fields are nullable boxes: toMap writes every key even when its value is null, and
     * fromMap leaves a field null when its key is absent.
     */
    private Boolean isOpen;

    public Boolean getIsOpen() {
      return isOpen;
    }

    public void setIsOpen(Boolean setterArg) {
      this.isOpen = setterArg;
    }

    private Long value1;

    public Long getValue1() {
      return value1;
    }

    public void setValue1(Long setterArg) {
      this.value1 = setterArg;
    }

    private Long value2;

    public Long getValue2() {
      return value2;
    }

    public void setValue2(Long setterArg) {
      this.value2 = setterArg;
    }

    private Long value3;

    public Long getValue3() {
      return value3;
    }

    public void setValue3(Long setterArg) {
      this.value3 = setterArg;
    }

    private Long value4;

    public Long getValue4() {
      return value4;
    }

    public void setValue4(Long setterArg) {
      this.value4 = setterArg;
    }

    private Long value5;

    public Long getValue5() {
      return value5;
    }

    public void setValue5(Long setterArg) {
      this.value5 = setterArg;
    }

    private Long value6;

    public Long getValue6() {
      return value6;
    }

    public void setValue6(Long setterArg) {
      this.value6 = setterArg;
    }

    private Long value7;

    public Long getValue7() {
      return value7;
    }

    public void setValue7(Long setterArg) {
      this.value7 = setterArg;
    }

    private Long valueKeep1;

    public Long getValueKeep1() {
      return valueKeep1;
    }

    public void setValueKeep1(Long setterArg) {
      this.valueKeep1 = setterArg;
    }

    private Long valueKeep2;

    public Long getValueKeep2() {
      return valueKeep2;
    }

    public void setValueKeep2(Long setterArg) {
      this.valueKeep2 = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isOpen", isOpen);
      toMapResult.put("value1", value1);
      toMapResult.put("value2", value2);
      toMapResult.put("value3", value3);
      toMapResult.put("value4", value4);
      toMapResult.put("value5", value5);
      toMapResult.put("value6", value6);
      toMapResult.put("value7", value7);
      toMapResult.put("valueKeep1", valueKeep1);
      toMapResult.put("valueKeep2", valueKeep2);
      return toMapResult;
    }

    static DeviceState fromMap(Map<String, Object> map) {
      DeviceState pigeonResult = new DeviceState();
      Object isOpen = map.get("isOpen");
      // isOpen is cast straight to Boolean and needs no Integer case, unlike the numeric fields.
      pigeonResult.setIsOpen((Boolean)isOpen);
      Object value1 = map.get("value1");
      // Each numeric field from value1 through valueKeep2 repeats the Integer-or-Long conversion,
      // so each ends up as a Long or null.
      pigeonResult.setValue1(
          (value1 == null)
              ? null
              : ((value1 instanceof Integer) ? (Integer) value1 : (Long) value1));
      Object value2 = map.get("value2");
      pigeonResult.setValue2(
          (value2 == null)
              ? null
              : ((value2 instanceof Integer) ? (Integer) value2 : (Long) value2));
      Object value3 = map.get("value3");
      pigeonResult.setValue3(
          (value3 == null)
              ? null
              : ((value3 instanceof Integer) ? (Integer) value3 : (Long) value3));
      Object value4 = map.get("value4");
      pigeonResult.setValue4(
          (value4 == null)
              ? null
              : ((value4 instanceof Integer) ? (Integer) value4 : (Long) value4));
      Object value5 = map.get("value5");
      pigeonResult.setValue5(
          (value5 == null)
              ? null
              : ((value5 instanceof Integer) ? (Integer) value5 : (Long) value5));
      Object value6 = map.get("value6");
      pigeonResult.setValue6(
          (value6 == null)
              ? null
              : ((value6 instanceof Integer) ? (Integer) value6 : (Long) value6));
      Object value7 = map.get("value7");
      pigeonResult.setValue7(
          (value7 == null)
              ? null
              : ((value7 instanceof Integer) ? (Integer) value7 : (Long) value7));
      Object valueKeep1 = map.get("valueKeep1");
      pigeonResult.setValueKeep1(
          (valueKeep1 == null)
              ? null
              : ((valueKeep1 instanceof Integer) ? (Integer) valueKeep1 : (Long) valueKeep1));
      Object valueKeep2 = map.get("valueKeep2");
      pigeonResult.setValueKeep2(
          (valueKeep2 == null)
              ? null
              : ((valueKeep2 instanceof Integer) ? (Integer) valueKeep2 : (Long) valueKeep2));
      return pigeonResult;
    }
  }

  /**
   * 生成结果回调
   * @param <T> 结果类型
   */
  public interface Result<T> {

    /**
     * LedWifiPlugin answers jumpPlatformPage through success, either before the call returns or
     * later from an activity-result listener.
     */
    @SuppressWarnings("UnknownNullness")
    void success(T result);
  }

  /** 
   * LiteWRX应用API
   * 定义Flutter可以调用的原生方法 
   */
  public interface LedWifiAppApi {

    /** 从Flutter页面pop回原生页面并携带结果数据 */
    void popToNativeWithResult(ResultMessage msg);

    /** 获取用户信息 */
    UserInfo getUserInfo();

    /** 跳转到平台页面 */
    void jumpPlatformPage(PlatformPageMessage msg, Result<AsyncResult> result);
  }

  /** 
   * WiFi Flutter API
   * 用于向Flutter发送设备状态更新等消息
   */
  public static class WifiFlutterApi {

    /**
     * Used for every send; the API holds no channel of its own and builds a new one per call.
     */
    private final BinaryMessenger binaryMessenger;

    public WifiFlutterApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** 当WiFi设备发生改变时 */
    public void onNotifyNativeMessage(DeviceInfoBase deviceInfoArg, Reply<Void> callback) {
      // The channel name must match the one the Flutter side listens on; each send builds a new
      // channel with a new StandardMessageCodec.
      final String channelName = "dev.flutter.pigeon.WifiFlutterApi.onNotifyNativeMessage";
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
          binaryMessenger, channelName, new StandardMessageCodec());
      // The device info is sent in its map form. Flutter's reply is ignored and callback always
      // receives null, so the callback only signals that the send has completed.
      channel.send(
          deviceInfoArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Flutter端回复时的回调
     */
    public interface Reply<T extends Object> {
      /**
       * onNotifyNativeMessage calls this with null once the channel reply arrives.
       */
      void reply(T data);
    }
  }
}
