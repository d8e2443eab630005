/*
 * Abstract RxJava Observable of T that holds an immutable key.
 */
package rx.keyed;

import io.reactivex.Observable;

public abstract class KeyedValue<K, T> extends Observable<T> {
    final K key;

    protected KeyedValue(K key) {
        super();
        this.key = key;
    }

}
