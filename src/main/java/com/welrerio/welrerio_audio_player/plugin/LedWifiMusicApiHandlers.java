/*
 * Connects each Dart-side LedWifiMusicApi request to a host implementation. setup opens one
 * BasicMessageChannel per method name on the given messenger and installs a handler that forwards
 * to the matching static handle method, or clears the handler when no implementation is given.
 * Each handler decodes the message if the method takes an argument, calls the api, and answers
 * with a map holding either a "result" entry or an "error" entry built by Messages.wrapError. Most
 * methods answer as soon as the api returns. setDataSource and getMusics instead give the api a
 * Result callback and answer only when it calls success, through replySetDataResult and
 * replyPlatformMusicsResponse.
 */
package com.welrerio.welrerio_audio_player.plugin;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Holds only static methods and keeps no state between calls, so every message gets its own reply
 * map.
 */
public final class LedWifiMusicApiHandlers {

    /**
     * Unlike the synchronous handlers, nothing is sent here on success. The lambda captures the
     * reply map, and the answer goes out whenever the api calls success, possibly after this
     * method has returned.
     */
    public static void handleSetDataSource(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        final Map<String, Object> wrapped = new HashMap<>();
        try {
            // The message must be a map with "url" and "enableFft" keys. A null message makes
            // fromMap throw NullPointerException and a non-map throws ClassCastException, and both
            // end in the catch below.
            Messages.MediaDataSource input = Messages.MediaDataSource.fromMap((Map) message);

            api.setDataSource(input, (result) -> replySetDataResult(wrapped, reply, result));
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
            reply.reply(wrapped);
        }
    }

    public static void handleRelease(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            api.release();
            // Void methods still answer with a "result" key mapped to null, so the Dart side can
            // tell success from failure by which key is present.
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        // The reply is sent after the try block on both paths, so each release request gets
        // exactly one answer.
        reply.reply(wrapped);
    }

    public static void handlePause(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // The reply is sent only after pause returns, so a slow pause delays the Dart-side
            // completion.
            api.pause();
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handlePlay(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // Any RuntimeException or Error from play becomes an error reply instead of escaping
            // to the channel.
            api.play();
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }


    public static void handleGetCurrentPosition(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            Messages.MusicPosition output = api.getCurrentPosition();
            // If getCurrentPosition returns null, toMap throws NullPointerException, which the
            // catch turns into an error reply. A position of 1500 and a duration of 200000 go back
            // as a map with those two numbers under "position" and "duration".
            wrapped.put("result", output.toMap());
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handleSeekTo(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // "position" and "duration" may arrive as Integer or Long; fromMap widens both to Long
            // before seekTo sees them.
            Messages.MusicPosition input = Messages.MusicPosition.fromMap((Map) message);
            api.seekTo(input);
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handleRegisterPositionListener(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // The reply only acknowledges that registerPositionListener returned; it carries no
            // data.
            api.registerPositionListener();
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handleRegisterVisualizerListener(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // Same acknowledgement shape as the position listener; an exception here is reported
            // to Dart rather than thrown.
            api.registerVisualizerListener();
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    public static void handleRegisterStateChangedListener(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // Same acknowledgement shape; the reply carries only a null result.
            api.registerStateChangedListener();
            wrapped.put("result", null);
        } catch (Error | RuntimeException exception) {
            wrapped.put("error", Messages.wrapError(exception));
        }
        reply.reply(wrapped);
    }

    /**
     * Called from the Result lambda built in handleGetMusics: it fills that handler's reply map
     * and sends it, so it runs whenever the api reports success.
     */
    public static void replyPlatformMusicsResponse(Map wrapped, BasicMessageChannel.Reply reply, Messages.PlatformMusicsResponse result) {
        wrapped.put("result", result.toMap());
        reply.reply(wrapped);
    }
    /**
     * Completes a setDataSource request: a successful result goes back as "result" mapped to a map
     * whose "isSuccess" is true.
     */
    public static void replySetDataResult(Map wrapped, BasicMessageChannel.Reply reply, Messages.SetDataResult result) {
        wrapped.put("result", result.toMap());
        reply.reply(wrapped);
    }

    public static void handleGetMusics(Messages.LedWifiMusicApi api, Object message, BasicMessageChannel.Reply reply) {
        Map<String, Object> wrapped = new HashMap<>();
        try {
            // The reply map is created before the call so that the callback can fill it later. No
            // reply is sent here on success.
            api.getMusics((result) -> replyPlatformMusicsResponse(wrapped, reply, result));
        } catch (Error | RuntimeException exception) {
            // Only errors thrown synchronously by getMusics are answered here.
            wrapped.put("error", Messages.wrapError(exception));
            reply.reply(wrapped);
        }
    }

    /**
     * Registers handlers for all ten method names. Passing a null api removes them, leaving later
     * messages on these channels without a handler. Each name must match the one used on the Dart
     * side, and every channel uses StandardMessageCodec so maps, strings, numbers and byte arrays
     * pass through. Calling setup again replaces the handlers registered under the same names.
     */
    public static void setup(BinaryMessenger binaryMessenger, Messages.LedWifiMusicApi api) {
        {
            // The channel object is not kept: the handler stays registered on the messenger under
            // the channel name, so each block only needs a local variable.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.setDataSource", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleSetDataSource(api, message, reply)
                );
            } else {
                // Clearing with null removes any handler set by an earlier setup call for this
                // name.
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.pause", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handlePause(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.play", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handlePlay(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.getCurrentPosition", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleGetCurrentPosition(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.seekTo", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleSeekTo(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.registerPositionListener", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleRegisterPositionListener(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.registerVisualizerListener", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleRegisterVisualizerListener(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.registerStateChangedListener", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleRegisterStateChangedListener(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // getMusics is asynchronous, so this handler may return before Dart receives its
            // reply.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.getMusics", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleGetMusics(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            // release is registered like the others; registration order does not matter because
            // each channel name is independent.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.LedWifiMusicApi.release", new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                        (message, reply) -> handleRelease(api, message, reply)
                );
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
