/*
 * Observable base class holding a key that is set once at construction.
 */
package app.rx;

import io.reactivex.Observable;

public abstract class KeyedReactiveSource<K, T> extends Observable<T> {

  final K key;

  protected KeyedReactiveSource(K key) {
    this.key = key;
  }
}
