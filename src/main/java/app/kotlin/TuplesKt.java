/*
 * Builds a new Pair on each call, keeping the argument order.
 */
package app.kotlin;

import kotlin.Pair;

public final class TuplesKt {

    public static final <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }
}
