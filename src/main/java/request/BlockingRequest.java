/*
 * Turns a callback-style request into a blocking call. create takes the Starter, and the optional
 * withTimeout and onTimeout set how long execute waits and what runs when that time is up. execute
 * then hands a fresh Slot to the starter and waits on the Slot's monitor until complete is called.
 * Each execute uses its own Slot, so a late answer from an earlier call cannot complete a later
 * one.
 */
package request;

import java.util.concurrent.TimeUnit;

/**
 * Starts an asynchronous request and blocks the calling thread until its callback completes or the
 * timeout expires.
 */
public final class BlockingRequest<T> {

    /** Starts the request; it completes the callback when the answer arrives. */
    public interface Starter<T> {
        void start(RequestCallback<T> callback);
    }

    private final Starter<T> starter;
    /**
     * -1 means no timeout: execute waits until the callback completes.
     */
    private long timeoutMillis = -1;
    private Runnable onTimeout;

    private BlockingRequest(Starter<T> starter) {
        this.starter = starter;
    }

    public static <T> BlockingRequest<T> create(Starter<T> starter) {
        return new BlockingRequest<>(starter);
    }

    public BlockingRequest<T> withTimeout(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
        return this;
    }

    /** Runs when no answer arrived in time, before execute() throws. */
    public BlockingRequest<T> onTimeout(Runnable onTimeout) {
        this.onTimeout = onTimeout;
        return this;
    }

    /**
     * Returns the value the request completed with. Throws a RuntimeException when the timeout
     * passes first or the waiting thread is interrupted.
     */
    public T execute() {
        Slot<T> slot = new Slot<>();
        // Started outside the lock. An answer that arrives before the wait begins has already set
        // completed, and the loop then returns without waiting.
        starter.start(slot);
        synchronized (slot) {
            long deadline = System.currentTimeMillis() + timeoutMillis;
            try {
                while (!slot.completed) {
                    // Without a timeout the loop waits indefinitely, and the deadline computed
                    // above is not used.
                    if (timeoutMillis < 0) {
                        slot.wait();
                        continue;
                    }
                    long left = deadline - System.currentTimeMillis();
                    // A timeout of 0 expires on the first pass unless the answer has already come.
                    if (left <= 0) {
                        break;
                    }
                    slot.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("request interrupted", e);
            }
            // Tells leaving the loop by completion apart from leaving it at the deadline. The lock
            // is still held, so the flag cannot change between the loop and this check.
            if (slot.completed) {
                return slot.value;
            }
        }
        // Runs on the waiting thread after the lock is released. An answer that arrives later is
        // stored in the Slot and never read.
        if (onTimeout != null) {
            onTimeout.run();
        }
        throw new RuntimeException("request time out");
    }

    private static final class Slot<T> implements RequestCallback<T> {
        private T value;
        private boolean completed;

        @Override
        public synchronized void complete(T value) {
            if (completed) return;
            this.value = value;
            this.completed = true;
            notifyAll();
        }

        @Override
        public synchronized boolean isCompleted() {
            return completed;
        }
    }
}
