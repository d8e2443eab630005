/*
 * Hands out per-key byte sequence numbers, starting at 1 for an unseen key and adding one on each
 * call; all map access is synchronized on the instance.
 */
package com.welrerio.hagallbjarkan.utils;

import java.util.HashMap;
import java.util.Map;

public class SequenceUtils<T> {
    private final Map<T, Byte> seqNumbers = new HashMap<>();
    
    public SequenceUtils() {
    }

    public void clear() {
        synchronized (this) {
            this.seqNumbers.clear();
        }
    }

    public Byte nextByteSeq(T key) {
        synchronized (this) {
            Byte currentSeq = this.seqNumbers.get(key);
            if (currentSeq == null) {
                this.seqNumbers.put(key, (byte) 1);
                return (byte) 1;
            } else {
                // Byte arithmetic wraps: after 127 the next value is (byte) 128 = -128, then -127
                // and on through 0, so the numbers repeat every 256 calls.
                byte nextSeq = (byte) (currentSeq + 1);
                this.seqNumbers.put(key, nextSeq);
                return nextSeq;
            }
        }
    }

    /**
     * After removal, the key's next call starts again at 1.
     */
    public void removeByteSeq(T key) {
        synchronized (this) {
            this.seqNumbers.remove(key);
        }
    }
}
