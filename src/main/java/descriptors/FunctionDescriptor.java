package descriptors;

import app.kotlin.Invocable;

/**
 * isSuspend overrides a supertype declaration and sits beside the function modifier flags.
 */
public interface FunctionDescriptor<R> extends BaseProtocol<R>, Invocable<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
