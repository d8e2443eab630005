/*
 * Defines the message types exchanged over the music channels. Each one converts to and from a
 * HashMap keyed by its field names so that StandardMessageCodec can carry it. Also defines the
 * error-map builder that the channel handlers use. ZGLedWifiMusicApi is the interface that Android
 * code implements to serve calls from Dart, with Result used for the two calls that answer later.
 * ZGWifiFlutterMusicApi goes the other way, sending position, visualizer and completion data to
 * Dart over its own channels.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public class ZGMusicMessages {
    public static class ZGSetDataResult {
        private Boolean isSuccess;

        public Boolean getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(Boolean setterArg) {
            this.isSuccess = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("isSuccess", isSuccess);
            return toMapResult;
        }

        /**
         * A missing "isSuccess" key yields null, while a value of any non-Boolean type throws
         * ClassCastException.
         */
        static ZGSetDataResult fromMap(HashMap map) {
            ZGSetDataResult fromMapResult = new ZGSetDataResult();
            Object isSuccess = map.get("isSuccess");
            fromMapResult.isSuccess = (Boolean)isSuccess;
            return fromMapResult;
        }
    }

    public static class ZGMediaDataSource {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String setterArg) {
            this.url = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("url", url);
            return toMapResult;
        }

        /**
         * Reads the url that Dart sent. A map without "url" gives a null url, and a non-String
         * value throws ClassCastException.
         */
        static ZGMediaDataSource fromMap(HashMap map) {
            ZGMediaDataSource fromMapResult = new ZGMediaDataSource();
            Object url = map.get("url");
            fromMapResult.url = (String)url;
            return fromMapResult;
        }
    }

    /**
     * Carries the url reported with a completion event, which onCompletion sends to Dart.
     */
    public static class ZGCompletionData {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String setterArg) {
            this.url = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("url", url);
            return toMapResult;
        }

        static ZGCompletionData fromMap(HashMap map) {
            ZGCompletionData fromMapResult = new ZGCompletionData();
            Object url = map.get("url");
            fromMapResult.url = (String)url;
            return fromMapResult;
        }
    }

    public static class ZGMusicPosition {
        private Long position;
        private Long duration;

        public Long getDuration() {
            return duration;
        }

        public Long getPosition() {
            return position;
        }

        public void setDuration(Long setterArg) {
            this.duration = setterArg;
        }

        public void setPosition(Long setterArg) {
            this.position = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("position", position);
            toMapResult.put("duration", duration);
            return toMapResult;
        }

        /**
         * StandardMessageCodec decodes a Dart int as Integer when it fits in 32 bits and as Long
         * otherwise, so both are accepted. For example, 1500 arrives as Integer and is widened to
         * 1500L, while 5000000000 arrives as Long. A null or missing entry leaves the field null,
         * and a non-integer number throws ClassCastException.
         */
        static ZGMusicPosition fromMap(HashMap map) {
            ZGMusicPosition fromMapResult = new ZGMusicPosition();
            Object position = map.get("position");
            if (position == null)
                fromMapResult.position = null;
            else
                fromMapResult.position = (position instanceof Integer) ? (Integer)position : (Long)position;
            Object duration = map.get("duration");
            if (duration == null)
                fromMapResult.duration = null;
            else
                fromMapResult.duration = (duration instanceof Integer) ? (Integer)duration : (Long)duration;
            return fromMapResult;
        }
    }

    public static class ZGVisualizerValue {
        private Long value;

        public Long getValue() {
            return value;
        }

        public void setValue(Long setterArg) {
            this.value = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        /**
         * Decodes "value" the same way ZGMusicPosition.fromMap decodes its fields: Integer or Long
         * is widened to Long, and null stays null.
         */
        static ZGVisualizerValue fromMap(HashMap map) {
            ZGVisualizerValue fromMapResult = new ZGVisualizerValue();
            Object value = map.get("value");
            if (value == null)
                fromMapResult.value = null;
            else
                fromMapResult.value = (value instanceof Integer) ? (Integer)value : (Long)value;
            return fromMapResult;
        }
    }

    /**
     * musicsJson is a raw list passed through toMap unchanged, so its elements must be types that
     * StandardMessageCodec can write.
     */
    public static class ZGPlatformMusicsResponse {
        private ArrayList musicsJson;

        public ArrayList getMusicsJson() {
            return musicsJson;
        }

        public void setMusicsJson(ArrayList setterArg) {
            this.musicsJson = setterArg;
        }

        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("musicsJson", musicsJson);
            return toMapResult;
        }

        static ZGPlatformMusicsResponse fromMap(HashMap map) {
            ZGPlatformMusicsResponse fromMapResult = new ZGPlatformMusicsResponse();
            Object musicsJson = map.get("musicsJson");
            fromMapResult.musicsJson = (ArrayList)musicsJson;
            return fromMapResult;
        }
    }

    /**
     * Holds the deferred answer for setDataSource and getMusics. Calling success triggers the
     * channel reply in ZGLedWifiMusicApiSetup.
     */
    public interface Result<T> {
        void success(T result);
    }

    /**
     * Builds the error entry for a failed call. For IllegalStateException("busy"), message is
     * "java.lang.IllegalStateException: busy", code is "IllegalStateException", and details is
     * always null.
     */
    static HashMap wrapError(Exception exception) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * Implemented on the Android side and registered through ZGLedWifiMusicApiSetup.setUp.
     * getCurrentPosition returns its answer directly, while setDataSource and getMusics answer
     * through their Result.
     */
    public interface ZGLedWifiMusicApi {
        void setDataSource(ZGMediaDataSource arg, Result<ZGSetDataResult> result);
        void play();
        void pause();
        void release();
        void getMusics(Result<ZGPlatformMusicsResponse> result);
        ZGMusicPosition getCurrentPosition();
        void seekTo(ZGMusicPosition arg);
        void registerPositionListener();
        void registerVisualizerListener();
        void registerOnCompletionListener();
    }

    /**
     * Sends events from Android to Dart. It must use the BinaryMessenger the Dart side listens on,
     * and the channel names must match the Dart handlers exactly.
     */
    public static class ZGWifiFlutterMusicApi {
        private final BinaryMessenger binaryMessenger;

        public ZGWifiFlutterMusicApi(BinaryMessenger argBinaryMessenger){
            this.binaryMessenger = argBinaryMessenger;
        }

        public interface Reply<T> {
            void reply(T reply);
        }

        /**
         * A new channel is built on each call. The callback fires with null once Dart replies, and
         * whatever Dart sends back is ignored.
         */
        public void onMusicPositionUpdate(ZGMusicPosition arg, Reply<Void> callback) {
            BasicMessageChannel channel =
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGWifiFlutterMusicApi.onMusicPositionUpdate", new StandardMessageCodec());
            // arg must be non-null, since toMap is called on it before sending.
            channel.send(arg.toMap(), channelReply -> {
                callback.reply(null);
            });
        }

        public void onVisualizerChange(ZGVisualizerValue arg, Reply<Void> callback) {
            BasicMessageChannel channel =
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGWifiFlutterMusicApi.onVisualizerChange", new StandardMessageCodec());
            channel.send(arg.toMap(), channelReply -> {
                callback.reply(null);
            });
        }

        public void onCompletion(ZGCompletionData arg, Reply<Void> callback) {
            BasicMessageChannel channel =
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGWifiFlutterMusicApi.onCompletion", new StandardMessageCodec());
            channel.send(arg.toMap(), channelReply -> {
                callback.reply(null);
            });
        }
    }
}
