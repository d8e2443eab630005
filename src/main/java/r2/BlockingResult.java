/*
 * A monitor-based handoff between a producer and waiting threads. setResult and setError each act
 * only while nothing has been set, so the first outcome wins and later calls are ignored. await
 * blocks on the same lock until an outcome arrives or its deadline passes.
 */
package r2;

import java.util.concurrent.TimeoutException;

/**
 * One-shot slot a thread waits on until another thread sets a result or an error.
 */
public class BlockingResult<T> {
    private T result;
    private Throwable error;
    private boolean done;

    public synchronized void setResult(T result) {
        if (done) return;
        this.result = result;
        this.done = true;
        notifyAll();
    }

    public synchronized void setError(Throwable error) {
        if (done) return;
        this.error = error;
        this.done = true;
        notifyAll();
    }

    /**
     * Waits at most timeoutMillis for the result; rethrows the error that was set, or throws a
     * TimeoutException when nothing arrived in time.
     */
    public synchronized T await(long timeoutMillis) throws Throwable {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Looping on done covers spurious wakeups and recomputes the remaining time after each
        // wait. A timeout of 0 or less throws at once unless an outcome is already set. A null
        // result still counts as done and is returned as null.
        while (!done) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException("No result within " + timeoutMillis + " ms");
            }
            wait(left);
        }
        if (error != null) {
            throw error;
        }
        return result;
    }
}
