/*
 * Type returned by LazyKt.lazy, exposing its value through getValue.
 */
package app.kotlin;

public interface Lazy<T> {
    T getValue();
}
