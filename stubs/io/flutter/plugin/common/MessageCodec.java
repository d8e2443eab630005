// Stand-in for the Flutter embedding API (io.flutter.plugin.common.MessageCodec): no Flutter engine is built here.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns channel messages into bytes and back. */
public interface MessageCodec<T> {

    /** Returns a buffer whose position is the encoded length, or null for a null message. */
    ByteBuffer encodeMessage(T message);

    /** Reads from the buffer's position to its limit; null gives null. */
    T decodeMessage(ByteBuffer message);
}
