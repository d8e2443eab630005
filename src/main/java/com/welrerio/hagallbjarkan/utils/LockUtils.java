/*
 * Wraps one reentrant read-write lock so callers can run a supplier or runnable while holding
 * either the shared read lock or the exclusive write lock. The blocking variants acquire the lock,
 * run the callback and release it in finally, so the lock is freed even when the callback throws.
 * The try variants give up at once when the lock is unavailable and return the default, or do
 * nothing, instead of waiting. A null callback still takes and releases the lock, but yields null
 * or the default.
 */
package com.welrerio.hagallbjarkan.utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.welrerio.hagallbjarkan.function.ValueSupplier;

public class LockUtils {
    /**
     * There is one lock per instance, so only calls on the same LockUtils exclude each other.
     * Being reentrant, a thread holding the write lock may also take the read lock, but a read
     * holder cannot take the write lock.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    
    public <T> T readLock(ValueSupplier<T> valueSupplier) {
        Lock readLock = readWriteLock.readLock();
        try {
            readLock.lock();
            return valueSupplier == null ? null : valueSupplier.get();
        } finally {
            readLock.unlock();
        }
    }

    public void readLock(Runnable runnable) {
        Lock readLock = readWriteLock.readLock();
        try {
            readLock.lock();
            if (runnable == null) {
                return;
            }
            runnable.run();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns defaultObj both when the read lock is unavailable and when no supplier is given, so
     * callers cannot tell the two apart.
     */
    public <T> T readTryLock(ValueSupplier<T> valueSupplier, T defaultObj) {
        Lock readLock = readWriteLock.readLock();
        if (!readLock.tryLock()) {
            return defaultObj;
        }
        try {
            return valueSupplier == null ? defaultObj : valueSupplier.get();
        } finally {
            readLock.unlock();
        }
    }

    public void readTryLock(Runnable runnable) {
        Lock readLock = readWriteLock.readLock();
        if (!readLock.tryLock()) {
            return;
        }
        try {
            if (runnable == null) {
                return;
            }
            runnable.run();
        } finally {
            readLock.unlock();
        }
    }

    public <T> T writeLock(ValueSupplier<T> valueSupplier) {
        Lock writeLock = readWriteLock.writeLock();
        try {
            writeLock.lock();
            return valueSupplier == null ? null : valueSupplier.get();
        } finally {
            writeLock.unlock();
        }
    }

    public void writeLock(Runnable runnable) {
        Lock writeLock = readWriteLock.writeLock();
        try {
            writeLock.lock();
            if (runnable == null) {
                return;
            }
            runnable.run();
        } finally {
            writeLock.unlock();
        }
    }

    public <T> T writeTryLock(ValueSupplier<T> valueSupplier, T defaultObj) {
        Lock writeLock = readWriteLock.writeLock();
        
        if (!writeLock.tryLock()) {
            return defaultObj;
        }
        try {
            return valueSupplier == null ? defaultObj : valueSupplier.get();
        } finally {
            writeLock.unlock();
        }
    }

    public void writeTryLock(Runnable runnable) {
        Lock writeLock = readWriteLock.writeLock();
        if (!writeLock.tryLock()) {
            return;
        }
        try {
            if (runnable == null) {
                return;
            }
            runnable.run();
        } finally {
            writeLock.unlock();
        }
    }
}
