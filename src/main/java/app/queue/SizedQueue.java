package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * Joins IndexedQueue with Disposable and declares no members itself.
 */
public interface SizedQueue<T> extends IndexedQueue<T>, Disposable {
}
