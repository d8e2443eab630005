// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.dart.DartExecutor): no Flutter engine or Dart VM runs here.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One engine's messenger. No Dart code runs: whoever plays the Dart side registers handlers for
 * the channels the platform sends on and sends on the channels the plugins handle. Both sides
 * share one table of handlers keyed by channel name; a message goes to the handler set for its
 * channel, at once when sent on the main thread, otherwise posted to the main looper, and the
 * handler's answer goes back to the sender's callback the same way. Without a handler the
 * callback gets null.
 */
public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isApplicationRunning = false;
    private DartEntrypoint entrypoint;

    /** Marks the entry point as started; a second call is ignored, as an isolate runs once. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isApplicationRunning) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
        isApplicationRunning = true;
    }

    public boolean isExecutingDart() {
        return isApplicationRunning;
    }

    /** The entry point passed to executeDartEntrypoint, or null while nothing runs. */
    public DartEntrypoint getDartEntrypoint() {
        return entrypoint;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        final ByteBuffer copy = copyOf(message);
        onMainThread(() -> deliver(channel, copy, callback));
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    private void deliver(String channel, ByteBuffer message, BinaryReply callback) {
        final BinaryMessageHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        final AtomicBoolean done = new AtomicBoolean(false);
        final BinaryReply reply = answer -> {
            if (done.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                final ByteBuffer answerCopy = copyOf(answer);
                onMainThread(() -> callback.reply(answerCopy));
            }
        };
        try {
            handler.onMessage(message, reply);
        } catch (Exception ex) {
            Log.e(TAG, "Uncaught exception in binary message listener", ex);
            if (!done.get()) {
                reply.reply(null);
            }
        }
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The bytes from 0 to the position (as an encoder leaves them), or to the limit for a buffer
     * already flipped, in a new direct buffer positioned at 0.
     */
    private static ByteBuffer copyOf(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        int size = message.position() != 0 ? message.position() : message.limit();
        ByteBuffer copy = ByteBuffer.allocateDirect(size);
        for (int i = 0; i < size; i++) {
            copy.put(message.get(i));
        }
        copy.flip();
        return copy;
    }

    /** Names the Dart function an engine runs and the bundle holding it. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointLibrary;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this(pathToBundle, null, dartEntrypointFunctionName);
        }

        public DartEntrypoint(String pathToBundle, String dartEntrypointLibrary, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointLibrary = dartEntrypointLibrary;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }

        @Override
        public String toString() {
            return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypointFunctionName + " )";
        }
    }
}
