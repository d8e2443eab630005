package descriptors;

/**
 * Marker for descriptors whose result type is V; declares no members.
 */
public interface ValuedDescriptor<V> extends BaseProtocol<V> {
}
