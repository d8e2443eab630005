/*
 * Callback interface that hands a single result of type T to onResult.
 */
package app.core;

public interface SessionListener<T> {
    void onResult(T t);
}
