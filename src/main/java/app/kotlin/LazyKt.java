package app.kotlin;

import functions.Initializer;

public final class LazyKt extends LazyPlatform {

    /**
     * Delegates to LazyFactory.create and returns its result unchanged.
     */
    public static Lazy lazy(Initializer initializer) {
        return LazyFactory.create(initializer);
    }

}
