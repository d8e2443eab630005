/*
 * Spreads locking across a fixed set of read-write locks chosen by each string key's hash. The
 * same key always maps to the same lock, while different keys may share one. Callers lock and
 * unlock the returned lock themselves.
 */
package com.welrerio.hagallbjarkan.utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockBucket {

    private final ReadWriteLock[] locks;

    public LockBucket(int bucketSize) {
        // A size of zero or less falls back to 10 buckets.
        if (bucketSize <= 0)
            bucketSize = 10;

        locks = new ReentrantReadWriteLock[bucketSize];
        for (int i = 0; i < bucketSize; i++) {
            locks[i] = new ReentrantReadWriteLock();
        }
    }

    private int getIndex(int hashcode) {
        // The unsigned shift makes the hash non-negative, so the modulo is a valid index; a hash
        // of -1 becomes 0x7FFFFFFF, which maps to bucket 7 of 10.
        return (hashcode >>> 1) % locks.length;
    }

    public Lock fetchReadLock(String key) {
        return locks[getIndex(key.hashCode())].readLock();
    }

    public Lock fetchWriteLock(String key) {
        return locks[getIndex(key.hashCode())].writeLock();
    }
}
