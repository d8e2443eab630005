/*
 * Connects ten named channels, each using StandardMessageCodec, to a
 * ZGMusicMessages.ZGLedWifiMusicApi implementation, or removes all ten handlers when the
 * implementation is null. Each handler decodes any argument map through a ZGMusicMessages fromMap
 * method, calls the matching interface method and replies with a map holding "result" or "error".
 * setDataSource and getMusics finish asynchronously: their replies are sent from the Result
 * callbacks through replySetDataResult and replyPlatformMusicsResponse. The other eight reply
 * before the handler returns. Their result is null, except for getCurrentPosition, which returns
 * the position map.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.HashMap;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class ZGLedWifiMusicApiSetup {

    /**
     * Called from the setDataSource callback. It puts the result's toMap form, such as
     * {isSuccess=true}, under "result" in the handler's own map and sends it.
     */
    public static void replySetDataResult(HashMap<String,Object> wrapped, BasicMessageChannel.Reply<Object> reply, ZGMusicMessages.ZGSetDataResult output){
        wrapped.put("result",output.toMap());
        reply.reply(wrapped);
    }

    /**
     * Works like replySetDataResult, but for getMusics. The reply's result is a map whose
     * "musicsJson" entry is the response list, unchanged.
     */
    public static void replyPlatformMusicsResponse(HashMap<String,Object> wrapped, BasicMessageChannel.Reply<Object> reply, ZGMusicMessages.ZGPlatformMusicsResponse output){
        wrapped.put("result",output.toMap());
        reply.reply(wrapped);
    }
    //声明Flutter通道和Android平台之间的接口：
    public static void setUp(BinaryMessenger binaryMessenger, ZGMusicMessages.ZGLedWifiMusicApi ledWifiMusicApi){
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.setDataSource", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // The message must be a HashMap with a "url" key. A missing key yields a
                        // source with a null url rather than an exception.
                        ZGMusicMessages.ZGMediaDataSource input = ZGMusicMessages.ZGMediaDataSource.fromMap((HashMap)message);
                        // The handler returns without replying. The reply goes out only when the
                        // implementation calls success on the Result, so a source that never
                        // reports leaves this call unanswered.
                        ledWifiMusicApi.setDataSource(input,(ZGMusicMessages.ZGSetDataResult output) -> {replySetDataResult(wrapped, reply,output);});
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                        reply.reply(wrapped);
                    }
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.pause", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        ledWifiMusicApi.pause();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.play", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        ledWifiMusicApi.play();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.getCurrentPosition", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // A null position makes toMap throw NullPointerException, so the reply
                        // becomes an error rather than a null result.
                        ZGMusicMessages.ZGMusicPosition output = ledWifiMusicApi.getCurrentPosition();
                        // The result is a map with Long "position" and "duration" values, for
                        // example {position=1500, duration=180000}.
                        wrapped.put("result",output.toMap());
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.seekTo", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // Integer and Long values in the message are both accepted and widened to
                        // Long. For example, 1500 decoded as Integer becomes 1500L before seekTo
                        // sees it.
                        ZGMusicMessages.ZGMusicPosition input = ZGMusicMessages.ZGMusicPosition.fromMap((HashMap)message);
                        ledWifiMusicApi.seekTo(input);
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.registerPositionListener", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // The reply only confirms that the registration call returned; it carries
                        // no data.
                        ledWifiMusicApi.registerPositionListener();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.registerVisualizerListener", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        ledWifiMusicApi.registerVisualizerListener();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.registerOnCompletionListener", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        ledWifiMusicApi.registerOnCompletionListener();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.getMusics", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // Like setDataSource, the reply is deferred to the Result callback. The
                        // wrapped map created above is captured, so the callback can fill it
                        // later.
                        ledWifiMusicApi.getMusics((ZGMusicMessages.ZGPlatformMusicsResponse result) -> {replyPlatformMusicsResponse(wrapped, reply,result);});
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                        reply.reply(wrapped);
                    }
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.ZGLedWifiMusicApi.release", new StandardMessageCodec());
            if (ledWifiMusicApi != null){
                channel.setMessageHandler((message, reply) -> {
                    HashMap<String, Object> wrapped = new HashMap<>();
                    try{
                        // release is handled like the other void calls: it replies with a null
                        // result on return, or with an error map if it throws an Exception.
                        ledWifiMusicApi.release();
                        wrapped.put("result",null);
                    }catch (Exception exception) {
                        wrapped.put("error", ZGMusicMessages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
    }
}
