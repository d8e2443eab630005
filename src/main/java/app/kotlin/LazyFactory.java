/*
 * Adapts Kotlin's synchronized lazy to this package's Lazy through a getValue method reference,
 * which keeps the Kotlin instance alive.
 */
package app.kotlin;

import kotlin.jvm.functions.Function0;

/** Creates synchronized lazies: the initializer runs once, on the first getValue(). */
final class LazyFactory {

    private LazyFactory() {
    }

    static <T> Lazy<T> create(Function0<? extends T> initializer) {
        kotlin.Lazy<T> lazy = kotlin.LazyKt.lazy(initializer);
        return lazy::getValue;
    }
}
