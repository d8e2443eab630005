/*
 * Property read from one receiver of type T: get(obj) yields the value, and its getter is a
 * one-argument function descriptor.
 */
package descriptors;

import kotlin.jvm.functions.Function1;

public interface ReceiverPropertyDescriptor<T, V> extends ValuedDescriptor<V>, Function1<T, V> {
    ReceiverPropertyDescriptor.ReceiverGetterDescriptor<T, V> getGetter();

    V get(T obj);

    public interface ReceiverGetterDescriptor<T, V> extends FunctionDescriptor<V>, Function1<T, V> {
    }
}
