/*
 * Passes the initializer to LazyFactory.create and returns that result.
 */
package app.kotlin;

import kotlin.jvm.functions.Function0;

public final class LazyKt extends LazyPlatform {

    public static Lazy lazy(Function0 initializer) {
        return LazyFactory.create(initializer);
    }

}
