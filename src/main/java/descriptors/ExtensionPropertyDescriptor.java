/*
 * Property descriptor read through one receiver of type T that also carries a value type.
 */
package descriptors;

public interface ExtensionPropertyDescriptor<T, V> extends ReceiverPropertyDescriptor<T, V>, ValuedDescriptor<V> {
}
