/*
 * Binds three named message channels, each using StandardMessageCodec, to a Messages.LedWifiAppApi
 * implementation so that calls from Dart reach Android code. setUp registers one handler per
 * channel, and passing null instead removes all three. Every handler answers with a map holding
 * either a "result" entry or an "error" entry built by Messages.wrapError. jumpPlatformPage
 * answers later, through a callback that goes through replyAsyncResult. getUserInfo and
 * popToNativeWithResult answer before their handler returns.
 */
package com.welrerio.wifi.flutter.plugin.control_pages.generate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class LedWifiAppApiSetup {
    //用于实现Flutter通道与Android平台之间的接口定义和调用逻辑。
    // 这些方法在Android平台实现LedWifiAppApi接口定义的方法，并通过通道进行调用。

    public static void replyAsyncResult(Map<String,Object> wrapped, BasicMessageChannel.Reply<Object> reply, Messages.AsyncResult output){
        wrapped.put("result",output.toMap());
        reply.reply(wrapped);
    }

    //声明Flutter通道和Android平台之间的接口：
    public static void setUp(BinaryMessenger binaryMessenger, Messages.LedWifiAppApi ledWifiAppApiApi){
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiAppApi.jumpPlatformPage", new StandardMessageCodec());
            if (ledWifiAppApiApi != null){
                channel.setMessageHandler((message, reply) -> {

                    Map<String, Object> wrapped = new HashMap<>();
                    try{
                        Messages.PlatformPageMessage input = Messages.PlatformPageMessage.fromMap((Map)message);
                        // No reply is sent here. The channel answers only when the implementation
                        // invokes the callback, so if the callback is never invoked this message
                        // gets no reply.
                        ledWifiAppApiApi.jumpPlatformPage(input, (Messages.AsyncResult output) -> {replyAsyncResult(wrapped, reply,output);});
                    }catch (Error | RuntimeException exception) {
                        wrapped.put("error", Messages.wrapError(exception));
                        reply.reply(wrapped);
                    }
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiAppApi.getUserInfo", new StandardMessageCodec());
            if (ledWifiAppApiApi != null){
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try{
                        // If getUserInfo returns null, toMap throws NullPointerException, and the
                        // catch below turns it into an error reply.
                        Messages.UserInfo output = ledWifiAppApiApi.getUserInfo();
                        wrapped.put("result",output.toMap());
                    }catch (Error | RuntimeException exception) {
                        wrapped.put("error", Messages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.LedWifiAppApi.popToNativeWithResult", new StandardMessageCodec());
            if (ledWifiAppApiApi != null){
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try{
                        Messages.ResultMessage input = Messages.ResultMessage.fromMap((Map)message);
                        ledWifiAppApiApi.popToNativeWithResult(input);
                        // The key is still put, with null, so a void call replies with the same
                        // map shape as a call that returns a value.
                        wrapped.put("result",null);
                    }catch (Error | RuntimeException exception) {
                        wrapped.put("error", Messages.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            }else{
                channel.setMessageHandler(null);
            }
        }
    }
}
