/*
 * Member property descriptor: a receiverless property that also carries a value type.
 */
package descriptors;

public interface MemberPropertyDescriptor<V> extends PropertyDescriptor<V>, ValuedDescriptor<V> {
}
