/*
 * Defines the values exchanged between Java and Dart, together with their map form for the Flutter
 * standard codec. Each data class turns itself into a string-keyed map with toMap and is rebuilt
 * from one with fromMap; enums travel as their index. wrapError shapes a thrown exception into the
 * error map that the handlers in LedWifiMicApiSetup reply with. LedWifiMicApi is the interface
 * Dart calls into. WifiFlutterMicApi goes the other way, sending mic data, life state and mic
 * state from Java to Dart over one channel per method.
 */
package com.welrerio.welrerio_microphone.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

@SuppressWarnings("ALL")
public class Messages {

  public enum LifeState {
    start(0),
    stop(1);

    /**
     * index is the value that travels over the channel, but fromMap looks it up by position with
     * values(). Each index must therefore equal the constant's position, as with start 0 and stop
     * 1.
     */
    private int index;
    private LifeState(final int index) {
      this.index = index;
    }
  }

  public enum PlayerState {
    start(0),
    stop(1);

    private int index;
    private PlayerState(final int index) {
      this.index = index;
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class MicData {
    private Long light;

    public Long getLight() {
      return light;
    }

    public void setLight(Long setterArg) {
      this.light = setterArg;
    }

    /**
     * fft holds raw bytes, which the standard codec carries as a byte array. MicIOSData carries
     * the same field as a list instead.
     */
    private byte[] fft;

    public byte[] getFft() {
      return fft;
    }

    public void setFft(byte[] setterArg) {
      this.fft = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("light", light);
      toMapResult.put("fft", fft);
      return toMapResult;
    }

    static MicData fromMap(Map<String, Object> map) {
      MicData pigeonResult = new MicData();
      Object light = map.get("light");
      // The codec decodes numbers that fit in 32 bits as Integer and larger ones as Long, so both
      // are accepted. For example, a light of 200 arrives as Integer 200 and is stored as Long
      // 200, while a missing key stays null.
      pigeonResult.setLight(
        (light == null) ? null : ((light instanceof Integer) ? (Integer)light : (Long)light)
      );
      Object fft = map.get("fft");
      pigeonResult.setFft((byte[]) fft);
      return pigeonResult;
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class MicIOSData {
    private Long light;

    public Long getLight() {
      return light;
    }

    public void setLight(Long setterArg) {
      this.light = setterArg;
    }

    /**
     * fft is a list of untyped elements. fromMap casts the incoming object to this list without
     * checking its elements.
     */
    private List<Object> fft;

    public List<Object> getFft() {
      return fft;
    }

    public void setFft(List<Object> setterArg) {
      this.fft = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("light", light);
      toMapResult.put("fft", fft);
      return toMapResult;
    }

    static MicIOSData fromMap(Map<String, Object> map) {
      MicIOSData pigeonResult = new MicIOSData();
      Object light = map.get("light");
      pigeonResult.setLight(
        (light == null) ? null : ((light instanceof Integer) ? (Integer)light : (Long)light)
      );
      Object fft = map.get("fft");
      pigeonResult.setFft((List<Object>) fft);
      return pigeonResult;
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class SensitivityRate {
    private Long value;

    public Long getValue() {
      return value;
    }

    public void setValue(Long setterArg) {
      this.value = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("value", value);
      return toMapResult;
    }

    /**
     * If the "value" key is missing, the result is a SensitivityRate whose value is null, and it
     * is passed on to setSensitivityRate unchanged.
     */
    static SensitivityRate fromMap(Map<String, Object> map) {
      SensitivityRate pigeonResult = new SensitivityRate();
      Object value = map.get("value");
      pigeonResult.setValue(
        (value == null) ? null : ((value instanceof Integer) ? (Integer)value : (Long)value)
      );
      return pigeonResult;
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class AppLifeStateMessage {
    private LifeState lifeState;

    public LifeState getLifeState() {
      return lifeState;
    }

    public void setLifeState(LifeState setterArg) {
      this.lifeState = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // lifeState must be set before toMap is called, because its index is read without a null
      // check.
      toMapResult.put("lifeState", lifeState.index);
      return toMapResult;
    }

    static AppLifeStateMessage fromMap(Map<String, Object> map) {
      AppLifeStateMessage pigeonResult = new AppLifeStateMessage();
      Object lifeState = map.get("lifeState");
      // The index is cast straight to Integer and used as an array position: 0 gives start and 1
      // gives stop. Any other number throws ArrayIndexOutOfBoundsException, and a missing key
      // fails when the null is unboxed.
      pigeonResult.setLifeState(LifeState.values()[(Integer) lifeState]);
      return pigeonResult;
    }
  }

  /**
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class PlayerStateMessage {
    private PlayerState micState;

    public PlayerState getMicState() {
      return micState;
    }

    public void setMicState(PlayerState setterArg) {
      this.micState = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("micState", micState.index);
      return toMapResult;
    }

    static PlayerStateMessage fromMap(Map<String, Object> map) {
      PlayerStateMessage pigeonResult = new PlayerStateMessage();
      Object micState = map.get("micState");
      // This is the same positional lookup as for LifeState, here into PlayerState, so a micState
      // of 1 becomes stop.
      pigeonResult.setMicState(PlayerState.values()[(Integer) micState]);
      return pigeonResult;
    }
  }
  /**
   * message uses toString, so it holds the class name as well as the text. code is the simple
   * class name, for example IllegalArgumentException, and details is always null.
   */
  static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put("details", null);
    return errorMap;
  }

  /**
   * Generated interface from Pigeon that represents a handler of messages from Flutter.
   */
    public interface LedWifiMicApi {
    /**
     * The handlers reply only after each of these methods returns, so a long-running
     * implementation delays the reply to Dart.
     */
    void start();

    void startForOriginFft();

    void stop();

    void setSensitivityRate(Messages.SensitivityRate arg);
  }
  /** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
  public static class WifiFlutterMicApi {
    private final BinaryMessenger binaryMessenger;
    public WifiFlutterMicApi(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    public interface Reply<T> {
      void reply(T reply);
    }
    /**
     * A new channel object is created for each send under the same name. Whatever Dart replies is
     * discarded, and callback receives null once the reply arrives.
     */
    public void onMicDataUpdate(MicData dataArg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.WifiFlutterMicApi.onMicDataUpdate", new io.flutter.plugin.common.StandardMessageCodec());
      channel.send(
          dataArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }
    /**
     * dataArg must not be null, because its toMap is called before sending.
     */
    public void onMicIOSDataUpdate(MicIOSData dataArg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.WifiFlutterMicApi.onMicIOSDataUpdate", new io.flutter.plugin.common.StandardMessageCodec());
      channel.send(
          dataArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }
    public void onAppLifeChanged(AppLifeStateMessage stateArg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.WifiFlutterMicApi.onAppLifeChanged", new io.flutter.plugin.common.StandardMessageCodec());
      channel.send(
          stateArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }
    /**
     * stateArg needs micState set, because toMap reads its index.
     */
    public void onMicStateChanged(PlayerStateMessage stateArg, Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.WifiFlutterMicApi.onMicStateChanged", new io.flutter.plugin.common.StandardMessageCodec());
      channel.send(
          stateArg.toMap(),
          channelReply -> {
            callback.reply(null);
          });
    }
  }
}
