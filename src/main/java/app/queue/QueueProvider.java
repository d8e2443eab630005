/*
 * Provides a queue as an Observable from the io.reactivex package, not the rxjava3 package used
 * elsewhere.
 */
package app.queue;

import io.reactivex.Observable;

public interface QueueProvider<T> {
    Observable<T> getQueue();
}
