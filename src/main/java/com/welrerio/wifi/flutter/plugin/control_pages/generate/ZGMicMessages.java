/*
 * Defines the microphone messages: audio samples carrying a light value and FFT bytes, and a
 * sensitivity setting, each converting to and from a raw HashMap. ZGLedWifiMicApi declares start,
 * stop and setSensitivityRate for native code to implement. ZGWifiFlutterMicApi pushes ZGMicData
 * to Flutter on a named channel.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.HashMap;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * 麦克风消息定义类
 * 包含音频数据和灵敏度的消息定义及API接口
 */
public class ZGMicMessages {

  /**
   * 封装错误消息为Map格式
   * @param exception 异常对象
   * @return 包含错误信息的Map
   */
  static HashMap wrapError(Exception exception) {
    // Builds the same three-key error map as Messages.wrapError, but as a raw HashMap and for
    // Exception only.
    HashMap errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put(
        "details",
        null);
 
  return errorMap;
  }

  /**
   * 音频数据模型
   * 包含light值和FFT频谱数据
   */
  public static class ZGMicData {
    private Long light;

    public Long getLight() {
      return light;
    }

    public void setLight(Long setterArg) {
      this.light = setterArg;
    }

    private byte[] fft;

    public byte[] getFft() {
      return fft;
    }

    public void setFft(byte[] setterArg) {
      this.fft = setterArg;
    }

    HashMap toMap() {
      HashMap toMapResult = new HashMap<>();
      toMapResult.put("light", light);
      // The byte array goes into the map as it is; StandardMessageCodec encodes byte[] as a byte
      // list on the Flutter side.
      toMapResult.put("fft", fft);
      return toMapResult;
    }

    static ZGMicData fromMap(HashMap map) {
      ZGMicData pigeonResult = new ZGMicData();
      Object light = map.get("light");
      // An Integer or a Long from the codec both end up as a Long, and null stays null.
      pigeonResult.setLight(
          (light == null)
              ? null
              : ((light instanceof Integer) ? (Integer) light : (Long) light));
      Object fft = map.get("fft");
      // The cast returns the same array object that was in the map; a value of any other type
      // throws ClassCastException.
      pigeonResult.setFft((byte[])fft);
      return pigeonResult;
    }
  }

  /**
   * 灵敏度倍率模型
   * 用于设置麦克风灵敏度
   */
  public static class ZGSensitivityRate {
    private Long value;

    public Long getValue() {
      return value;
    }

    public void setValue(Long setterArg) {
      this.value = setterArg;
    }

    HashMap toMap() {
      HashMap toMapResult = new HashMap<>();
      toMapResult.put("value", value);
      return toMapResult;
    }

    /**
     * Same conversion as ZGMicData.light, so a missing value key leaves the rate null.
     */
    static ZGSensitivityRate fromMap(HashMap map) {
      ZGSensitivityRate pigeonResult = new ZGSensitivityRate();
      Object value = map.get("value");
      pigeonResult.setValue(
          (value == null)
              ? null
              : ((value instanceof Integer) ? (Integer) value : (Long) value));
      return pigeonResult;
    }
  }

  /** 
   * LED WiFi麦克风API接口
   * 定义与音频相关的操作
   */
  public interface ZGLedWifiMicApi {

    void start();

    void stop();

    /** 设置灵敏度 */
    void setSensitivityRate(ZGSensitivityRate rate);
  }

  /** 
   * Flutter API，用于发送音频数据更新
   */
  public static class ZGWifiFlutterMicApi {

    private final BinaryMessenger binaryMessenger;

    public ZGWifiFlutterMicApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    /** 麦克风音频数据更新 */
    public void onMicDataUpdate(ZGMicData dataArg, Reply<Void> callback) {
      // Like WifiFlutterApi, this builds a new channel for each update and calls callback with
      // null whatever Flutter replies.
      final String channelName = "dev.flutter.pigeon.ZGWifiFlutterMicApi.onMicDataUpdate";
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
          binaryMessenger, channelName, new StandardMessageCodec());
      channel.send(
          dataArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }

    /**
     * Flutter端回复时的回调
     */
    public interface Reply<T extends Object> {
      void reply(T data);
    }
  }
}
