/*
 * Forwards both throwables unchanged to ThrowableHelper.addSuppressed, in the same order.
 */
package app.kotlin;

public final class ThrowableSuppressor extends ThrowableHelper {

    public static void addSuppressed(Throwable throwable, Throwable throwable1) {
        ThrowableHelper.addSuppressed(throwable, throwable1);
    }
}
