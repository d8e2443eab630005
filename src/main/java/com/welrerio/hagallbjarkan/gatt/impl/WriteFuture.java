/*
 * Holds the single outcome of an asynchronous write, either a value or a throwable. Callers can
 * block on it with join, or receive it through one value consumer and one exception consumer.
 * Every method works under the instance monitor. Whichever of set or setThrowable runs first
 * decides the outcome, and later calls to the other are ignored. A consumer registered after the
 * outcome is called at once; one registered before is called when the outcome arrives, on the
 * thread that sets it.
 */
package com.welrerio.hagallbjarkan.gatt.impl;

import android.util.Log;

import java.util.Objects;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

public class WriteFuture<T> {


    private final static String TAG = WriteFuture.class.getName();
    private boolean isSet = false;
    private boolean isException = false;
    private EmitterConsumer<Throwable> exAccept;
    private EmitterConsumer<T> accept;
    private Throwable throwable;
    private T obj;

    /**
     * Builds a future that has already failed, so a consumer later passed to exception is called
     * immediately.
     */
    public static <T> WriteFuture<T> exception(Throwable throwable) {
        WriteFuture<T> future = new WriteFuture();
        future.setThrowable(throwable);
        return future;
    }

    public WriteFuture<T> exception(EmitterConsumer<Throwable> exAccept) {
        synchronized (this) {
            if (exAccept == null) {
                throw new NullPointerException("Exception consumer is null.");
            }
            this.exAccept = exAccept;
            if (isException) {
                this.exAccept.accept(throwable);
            }
        }
        return this;
    }


    public T join() {
        synchronized (this) {
            try {
                // Waits only once for set or setThrowable; after a failure, or on interrupt, the
                // result is null because obj is never assigned.
                if (!isSet && !isException) {
                    this.wait();
                }
                return obj;
            } catch (InterruptedException e) {
                String message = e.getMessage();
                // An interrupt usually carries no message, so a default text is logged instead.
                message = Objects.toString(message, "Interrupted while waiting for result.");
                Log.e(TAG, message);
                return null;
            }
        }
    }

    public void set(T t) {
        synchronized (this) {
            // Waiters are woken before the checks below, so join returns even when this call is
            // ignored.
            this.notifyAll();
            if (isException) {
                return;
            }
            isSet = true;
            obj = t;
            if (accept != null) {
                accept.accept(t);
            }
        }
    }

    public void setThrowable(Throwable throwable) {
        synchronized (this) {
            this.notifyAll();
            if (isSet) {
                return;
            }
            isException = true;
            this.throwable = throwable;
            if (exAccept != null) {
                exAccept.accept(throwable);
            }
        }
    }

    public WriteFuture<T> thenAccept(EmitterConsumer<T> accept) {
        synchronized (this) {
            if (accept == null) {
                throw new NullPointerException("Value consumer is null.");
            }
            this.accept = accept;
            if (isSet) {
                this.accept.accept(obj);
            }
        }
        return this;
    }


}
