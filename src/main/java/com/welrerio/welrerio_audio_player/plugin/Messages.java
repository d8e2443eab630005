/*
 * Defines the messages exchanged with the Dart side over Flutter's StandardMessageCodec and the
 * two API surfaces that use them. Each data class converts itself to and from a string-keyed map
 * through fromMap and toMap, whose keys must match the Dart side; enums travel as their index.
 * LedWifiMusicApi is the host interface that LedWifiMusicApiHandlers calls when Dart sends a
 * request, and its asynchronous methods answer through Result. WifiFlutterMusicApi goes the other
 * way, sending host events to Dart on one named channel per event. wrapError gives every failure
 * the same map shape for error replies.
 */
package com.welrerio.welrerio_audio_player.plugin;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Generated class from Pigeon. */
@SuppressWarnings("unused")
public class Messages {

  /**
   * Builds the map sent under the "error" key. For new IllegalStateException("busy"), "message"
   * becomes "java.lang.IllegalStateException: busy" and "code" becomes "IllegalStateException";
   * "details" is always null.
   */
  static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    errorMap.put("details", null);
    return errorMap;
  }


  /**
   * Answer to setDataSource. If isSuccess was never set, toMap sends a null value under
   * "isSuccess".
   */
  public static class SetDataResult {

    private Boolean isSuccess;

    public Boolean getIsSuccess() {
      return isSuccess;
    }

    public void setIsSuccess(Boolean setterArg) {
      this.isSuccess = setterArg;
    }


    static SetDataResult fromMap(Map<String, Object> map) {
      SetDataResult pigeonResult = new SetDataResult();
      // A missing key gives a null isSuccess; a non-Boolean value throws ClassCastException.
      pigeonResult.setIsSuccess((Boolean)map.get("isSuccess"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isSuccess", isSuccess);
      return toMapResult;
    }
  }

  /**
   * Carries the isShow flag that onShowProgress sends to Dart.
   */
  public static class ProgressMessage {

    private Boolean isShow;

    public Boolean getIsShow() {
      return isShow;
    }

    public void setIsShow(Boolean setterArg) {
      this.isShow = setterArg;
    }


    static ProgressMessage fromMap(Map<String, Object> map) {
      ProgressMessage pigeonResult = new ProgressMessage();
      pigeonResult.setIsShow((Boolean)map.get("isShow"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isShow", isShow);
      return toMapResult;
    }
  }

  /**
   * Holds a single numeric value that onVisualizerChange sends to Dart.
   */
  public static class VisualizerValue {

    private Long value;

    public Long getValue() {
      return value;
    }

    public void setValue(Long setterArg) {
      this.value = setterArg;
    }


    static VisualizerValue fromMap(Map<String, Object> map) {
      VisualizerValue pigeonResult = new VisualizerValue();
      Object value = map.get("value");
      // StandardMessageCodec decodes a number that fits in 32 bits as Integer and a larger one as
      // Long, so both are accepted. The null test must come first, because the inner conditional
      // unboxes its operands to long and unboxing null would throw. Integer 42 becomes Long 42;
      // Long 5000000000 passes through unchanged.
      pigeonResult.setValue(
              value == null
                      ? null
                      : ((value instanceof Integer) ? (Integer)value : (Long)value)
        );
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("value", value);
      return toMapResult;
    }
  }

  /**
   * Byte data sent by onVisualizerFftChange. The setter and toMap store and send the same array
   * reference without copying it.
   */
  public static class MusicFFTData {
    // 基础音乐数据
    private byte[] fft;

    public byte[] getFft() {
      return fft;
    }

    public void setFft(byte[] setterArg) {
      this.fft = setterArg;
    }


    static MusicFFTData fromMap(Map<String, Object> map) {
      MusicFFTData pigeonResult = new MusicFFTData();
      pigeonResult.setFft((byte[])map.get("fft"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("fft", fft);
      return toMapResult;
    }
  }

  /**
   * Holds a list of values whose element type is not checked; toMap sends the list as given.
   */
  public static class MusicIosFFTData {
    // ios的音乐数据
    private List<Object> fft;

    public List<Object> getFft() {
      return fft;
    }

    public void setFft(List<Object> setterArg) {
      this.fft = setterArg;
    }


    static MusicIosFFTData fromMap(Map<String, Object> map) {
      MusicIosFFTData pigeonResult = new MusicIosFFTData();
      pigeonResult.setFft((List<Object>)map.get("fft"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("fft", fft);
      return toMapResult;
    }
  }

  /**
   * Answer to getMusics. The cast in fromMap is unchecked, so a wrong element type only shows up
   * when an element is read.
   */
  public static class PlatformMusicsResponse {
    // 系统音乐数据
    private List<Object> musicsJson;

    public List<Object> getMusicsJson() {
      return musicsJson;
    }

    public void setMusicsJson(List<Object> setterArg) {
      this.musicsJson = setterArg;
    }


    static PlatformMusicsResponse fromMap(Map<String, Object> map) {
      PlatformMusicsResponse pigeonResult = new PlatformMusicsResponse();
      pigeonResult.setMusicsJson((List<Object>)map.get("musicsJson"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("musicsJson", musicsJson);
      return toMapResult;
    }
  }

  /**
   * Request body of setDataSource, holding a url and an enableFft flag.
   */
  public static class MediaDataSource {

    private Boolean enableFft;

    public Boolean getEnableFft() {
      return enableFft;
    }

    public void setEnableFft(Boolean setterArg) {
      this.enableFft = setterArg;
    }

    private String url;

    public String getUrl() {
      return url;
    }

    public void setUrl(String setterArg) {
      this.url = setterArg;
    }


    /**
     * Either field is null when its key is missing; a value of the wrong type throws
     * ClassCastException, which the handler turns into an error reply.
     */
    static MediaDataSource fromMap(Map<String, Object> map) {
      MediaDataSource pigeonResult = new MediaDataSource();
      Object url = map.get("url");
      pigeonResult.setUrl((String)url);
      pigeonResult.setEnableFft((Boolean)map.get("enableFft"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("enableFft", enableFft);
      toMapResult.put("url", url);
      return toMapResult;
    }
  }

  /**
   * Used in both directions: returned by getCurrentPosition, received by seekTo and sent by
   * onMusicPositionUpdate.
   */
  public static class MusicPosition {

    private Long position;

    public Long getPosition() {
      return position;
    }

    public void setPosition(Long setterArg) {
      this.position = setterArg;
    }

    private Long duration;

    public Long getDuration() {
      return duration;
    }

    public void setDuration(Long setterArg) {
      this.duration = setterArg;
    }


    /**
     * Applies the same Integer-or-Long widening as VisualizerValue to each field separately, so
     * one field can be null while the other is set.
     */
    static MusicPosition fromMap(Map<String, Object> map) {
      MusicPosition pigeonResult = new MusicPosition();
      Object position = map.get("position");
      pigeonResult.setPosition(
              position == null
                      ? null
                      : ((position instanceof Integer) ? (Integer)position : (Long)position)
        );
      Object duration = map.get("duration");
      pigeonResult.setDuration(
              duration == null
                      ? null
                      : ((duration instanceof Integer) ? (Integer)duration : (Long)duration)
        );
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("position", position);
      toMapResult.put("duration", duration);
      return toMapResult;
    }
  }

  public static class AudioPlayerStateMessage {

    private AudioState audioState;

    public AudioState getAudioState() {
      return audioState;
    }

    public void setAudioState(AudioState setterArg) {
      this.audioState = setterArg;
    }

    private String url;

    public String getUrl() {
      return url;
    }

    public void setUrl(String setterArg) {
      this.url = setterArg;
    }


    static AudioPlayerStateMessage fromMap(Map<String, Object> map) {
      AudioPlayerStateMessage pigeonResult = new AudioPlayerStateMessage();
      Object audioState = map.get("audioState");
      // The number is used as a position in AudioState.values(), while toMap writes the index
      // field, so the two agree only while each index equals its constant's position: 2 decodes to
      // complete. A null value throws NullPointerException, a Long throws ClassCastException, and
      // a number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
      pigeonResult.setAudioState(AudioState.values()[(int)audioState]);
      pigeonResult.setUrl((String)map.get("url"));
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // audioState must be set before toMap is called, because reading index from a null state
      // throws NullPointerException.
      toMapResult.put("audioState", audioState.index);
      toMapResult.put("url", url);
      return toMapResult;
    }
  }


  /**
   * Each index must stay equal to the constant's declaration position, because fromMap looks
   * constants up by position while toMap sends index.
   */
  public enum AudioState {
    play(0),
    pause(1),
    complete(2),
    release(3);

    private int index;

    AudioState(final int index) {
      this.index = index;
    }
  }

  public static class AudioAppLifeStateMessage {

    private LifeState lifeState;

    public LifeState getLifeState() {
      return lifeState;
    }

    public void setLifeState(LifeState setterArg) {
      this.lifeState = setterArg;
    }


    static AudioAppLifeStateMessage fromMap(Map<String, Object> map) {
      AudioAppLifeStateMessage pigeonResult = new AudioAppLifeStateMessage();
      Object lifeState = map.get("lifeState");
      // 0 decodes to start and 1 to stop. A null, a Long or an out-of-range value throws as in
      // AudioPlayerStateMessage.fromMap.
      pigeonResult.setLifeState(LifeState.values()[(int)lifeState]);
      return pigeonResult;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // A null lifeState throws NullPointerException here; stop goes out as 1.
      toMapResult.put("lifeState", lifeState.index);
      return toMapResult;
    }
  }


  public enum LifeState {
    start(0),
    stop(1);

    private int index;

    LifeState(final int index) {
      this.index = index;
    }
  }

  /**
   * The host implementation calls success with its answer, and the handler's lambda turns each
   * call into one reply for the request.
   */
  public interface Result<T> {
    void success(T result);
  }
  /** audio_player api */
  public interface LedWifiMusicApi {

    /**
     * 设置要播放的数据 返回是否设置成功
     */
    void setDataSource(MediaDataSource info, Result<SetDataResult> result);

    /**
     * Synchronous: returning normally signals success, and any RuntimeException becomes an error
     * reply.
     */
    void pause();

    void play();

    /**
     * 获取当前position和duration
     */
    MusicPosition getCurrentPosition();

    /**
     * 跳转到指定的position
     */
    void seekTo(MusicPosition position);

    /**
     * 通知开始发送position的数据
     */
    void registerPositionListener();

    /**
     * 通知开始发送visualizer的数据
     */
    void registerVisualizerListener();

    /**
     * 注册播放器状态改变的listener
     */
    void registerStateChangedListener();

    /**
     * Asynchronous like setDataSource: the answer goes through result, not a return value.
     */
    void getMusics(Result<PlatformMusicsResponse> result);

    void release();
  }
  /**
   * Generated class from Pigeon that represents Flutter messages that can be called from Java.
   */
  public static class WifiFlutterMusicApi {
    /**
     * Shared by every send; each method builds a new channel on it under the event's name.
     */
    private final BinaryMessenger binaryMessenger;
    public WifiFlutterMusicApi(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    /**
     * Invoked when Dart answers an event; it always receives null, whatever Dart replied.
     */
    public interface Reply<T> {
      void reply(T reply);
    }
    /** app life state to flutter */
    public void onAppLifeChanged(AudioAppLifeStateMessage musicStateBean, Reply<Void> callback) {
      // send does not wait for Dart. The message must be a map the codec can encode, and a null
      // musicStateBean throws before anything is sent.
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onAppLifeChanged", new StandardMessageCodec());
      // The Dart answer is discarded; callback.reply(null) only signals that an answer arrived.
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }
/** 音乐状态改变 */
public void onPlayerStateChanged(AudioPlayerStateMessage musicStateBean, Reply<Void> callback) {
  // The state goes out as its index, so pause is sent as 1 together with the url string.
  BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onPlayerStateChanged", new StandardMessageCodec());
  channel.send(
          musicStateBean.toMap(),
          channelReply -> callback.reply(null));
}

    /** 音乐数据改变 */
    public void onMusicPositionUpdate(MusicPosition musicStateBean, Reply<Void> callback) {
      // Both position and duration are sent as Long values or null.
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onMusicPositionUpdate", new StandardMessageCodec());
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }

    /** 音乐visualizer数值改变 */
    public void onVisualizerChange(VisualizerValue musicStateBean, Reply<Void> callback) {
      // Sends the numeric value as a single "value" entry.
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onVisualizerChange", new StandardMessageCodec());
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }

    /**
     * 音乐的visualizer数据
     */
    public void onVisualizerFftChange(MusicFFTData musicStateBean, Reply<Void> callback) {
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onVisualizerFftChange", new StandardMessageCodec());
      // The byte array is encoded as is under "fft".
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }

    /** ios的visualizer数据 */
    public void onIosVisualizerFftChange(MusicIosFFTData musicStateBean, Reply<Void> callback) {
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onIosVisualizerFftChange", new StandardMessageCodec());
      // The list elements must be types the codec can encode, or sending fails.
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }

    public void onShowProgress(ProgressMessage musicStateBean, Reply<Void> callback) {
      // Uses the same acknowledge-only reply as the other events; isShow may be null.
      BasicMessageChannel channel =
              new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WifiFlutterMusicApi.onShowProgress", new StandardMessageCodec());
      channel.send(
              musicStateBean.toMap(),
              channelReply -> callback.reply(null));
    }
  }
}
