/*
 * Property read from receivers D and E: invoke(obj, obj2) yields the value, and its getter is a
 * two-argument function descriptor.
 */
package descriptors;

import kotlin.jvm.functions.Function2;

public interface TwoReceiverPropertyDescriptor<D, E, V> extends ValuedDescriptor<V>, Function2<D, E, V> {
    TwoReceiverPropertyDescriptor.TwoReceiverGetterDescriptor<D, E, V> getGetter();

    V invoke(D obj, E obj2);

    public interface TwoReceiverGetterDescriptor<D, E, V> extends FunctionDescriptor<V>, Function2<D, E, V> {
    }
}
