/*
 * Property descriptor read from two receivers that also carries a value type V.
 */
package descriptors;

public interface DoubleExtensionPropertyDescriptor<D, E, V> extends TwoReceiverPropertyDescriptor<D, E, V>, ValuedDescriptor<V> {
}
