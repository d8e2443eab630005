/*
 * Rebuilds whole messages from transport chunks that arrive one at a time. It buffers their
 * payload bytes until the chunk count is reached, then hands them to UpperTransportLayer.fromBytes
 * with the chunk's sequence byte. The state in buffer, seq and expectedIndex is only touched
 * inside the synchronized method.
 */
package com.welrerio.hagallbjarkan.protocol.zgble;

import java.io.ByteArrayOutputStream;

/**
 * Joins the chunks written by {@link LowerTransportLayerEncoder} back into messages. It keeps the
 * chunks of one message between calls, so each notifying characteristic needs its own decoder.
 */
public class LowerTransportLayerDecoder {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int expectedIndex = 0;
    /**
     * -1 means no message is in progress; chunk sequences read as 0 to 255, so none matches it.
     */
    private int seq = -1;

    /**
     * Returns the message once its last chunk has arrived, otherwise null. A chunk that does not
     * continue the message being joined drops it; a repeated chunk is ignored.
     */
    public synchronized UpperTransportLayer getTransport(byte[] chunk) {
        if (chunk == null || chunk.length < LowerTransportLayerEncoder.HEADER_LENGTH_V0) {
            return null;
        }
        // The low nibble drops bit 7, so a repeated chunk is read like its first copy.
        int version = chunk[0] & 0x0F;
        int headerLength;
        int index;
        int count;
        if (version == LowerTransportLayerEncoder.VERSION_1) {
            if (chunk.length < LowerTransportLayerEncoder.HEADER_LENGTH_V1) {
                return null;
            }
            headerLength = LowerTransportLayerEncoder.HEADER_LENGTH_V1;
            index = ((chunk[2] & 0xFF) << 8) | (chunk[3] & 0xFF);
            count = ((chunk[4] & 0xFF) << 8) | (chunk[5] & 0xFF);
        } else if (version == LowerTransportLayerEncoder.VERSION_0) {
            headerLength = LowerTransportLayerEncoder.HEADER_LENGTH_V0;
            index = chunk[2] & 0xFF;
            count = chunk[3] & 0xFF;
        } else {
            return null;
        }
        int chunkSeq = chunk[1] & 0xFF;
        if (count == 0 || index >= count) {
            return null;
        }
        // Index 0 always starts over and discards any partial message, so a repeated first chunk
        // restarts joining.
        if (index == 0) {
            buffer.reset();
            seq = chunkSeq;
            expectedIndex = 0;
        } else if (chunkSeq != seq || index != expectedIndex) {
            // A chunk with the same sequence and an index below the expected one is a repeat: it
            // is ignored and the partial message is kept.
            if (chunkSeq != seq || index > expectedIndex) {
                // a chunk was lost: the message can no longer be joined
                buffer.reset();
                seq = -1;
                expectedIndex = 0;
            }
            return null;
        }
        buffer.write(chunk, headerLength, chunk.length - headerLength);
        expectedIndex = index + 1;
        // With count 3 and sequence 5, indexes 0, 1 and 2 set expectedIndex to 1, 2 and 3; only
        // the third chunk returns a message.
        if (expectedIndex < count) {
            return null;
        }
        byte[] message = buffer.toByteArray();
        buffer.reset();
        seq = -1;
        expectedIndex = 0;
        return UpperTransportLayer.fromBytes((byte) chunkSeq, message);
    }
}
