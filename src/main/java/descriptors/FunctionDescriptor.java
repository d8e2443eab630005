/*
 * Function descriptor: a Kotlin callable returning R, with modifier flags such as inline or
 * suspend.
 */
package descriptors;

import kotlin.Function;
import kotlin.reflect.KCallable;

public interface FunctionDescriptor<R> extends KCallable<R>, Function<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
