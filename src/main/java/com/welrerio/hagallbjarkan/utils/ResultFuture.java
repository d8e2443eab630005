/*
 * Hands one result or one failure from a producer thread to waiting consumers. setValue and
 * setThrowable store the first outcome under the object's monitor and wake all waiters; any later
 * set is ignored. getValue blocks until there is an outcome or a timeout passes, then returns the
 * value or rethrows the stored failure.
 */
package com.welrerio.hagallbjarkan.utils;

public class ResultFuture<T> {
    private T obj;
    private Throwable throwable;
    private boolean done = false;

    private T getObj() {
        if (this.throwable != null) {
            throw sneakyThrow(this.throwable);
        }
        return this.obj;
    }

    public T getValue() {
        return getValue(-1);
    }

    public T getValue(int i) {
        try {
            synchronized (this) {
                if (this.done) {
                    return getObj();
                } else if (i < 0) {
                    wait();
                } else {
                    wait((long) i);
                }
                if (this.done) {
                    return getObj();
                }
                // If it is still not done after waking, the timeout becomes the outcome, so later
                // getValue calls rethrow this same exception and later setters are ignored.
                RuntimeException runtimeException = new RuntimeException("time out");
                setThrowable(runtimeException);
                throw runtimeException;
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    public void setThrowable(Throwable th) {
        synchronized (this) {
            if (!this.done) {
                this.throwable = th;
                this.done = true;
                notifyAll();
            }
        }
    }

    public void setValue(T t) {
        synchronized (this) {
            if (!this.done) {
                this.obj = t;
                this.done = true;
                notifyAll();
            }
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased, so the throwable leaves unchanged even when checked; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }
}
