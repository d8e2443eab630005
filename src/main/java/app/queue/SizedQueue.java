package app.queue;

import wd.b_2;

/**
 * Joins IndexedQueue with b_2 and declares no members itself.
 */
public interface SizedQueue<T> extends IndexedQueue<T>, b_2 {
}
