package app.queue;

import td.f_2;

public interface QueueProvider<T> {
    /**
     * Single accessor; the element type T passes through unchanged.
     */
    f_2<T> getQueue();
}
