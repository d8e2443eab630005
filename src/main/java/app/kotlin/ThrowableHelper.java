/*
 * Forwards to Throwable.addSuppressed; the identity check avoids the IllegalArgumentException that
 * a throwable suppressing itself would raise.
 */
package app.kotlin;

/** Platform half of {@link ThrowableSuppressor}. */
public class ThrowableHelper {

    /** Adds {@code exception} to the suppressed list of {@code throwable}, unless they are the same. */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }
}
