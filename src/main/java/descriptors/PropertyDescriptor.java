/*
 * Property read without a receiver: get() returns the value, and its getter is itself a
 * zero-argument function descriptor.
 */
package descriptors;

import kotlin.jvm.functions.Function0;

public interface PropertyDescriptor<V> extends ValuedDescriptor<V>, Function0<V> {
    PropertyDescriptor.PropertyGetterDescriptor<V> getGetter();

    V get();

    public interface PropertyGetterDescriptor<V> extends FunctionDescriptor<V>, Function0<V> {
    }
}
