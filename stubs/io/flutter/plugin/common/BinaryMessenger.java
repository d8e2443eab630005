// Stand-in for the Flutter embedding API (io.flutter.plugin.common.BinaryMessenger): no Flutter engine is built here.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Carries binary messages between the platform side and the Dart side over named channels. A
 * message's bytes run from index 0 to its position (as codecs leave it after encoding).
 */
public interface BinaryMessenger {

    void send(String channel, ByteBuffer message);

    /** The callback, if any, gets the answer of the channel's handler (null when none answers). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        /** The message is read from position 0; reply must be called once, possibly later. */
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means no answer. */
        void reply(ByteBuffer reply);
    }
}
