package rx.keyed;

import protocol.BaseProtocol;

public abstract class KeyedValue<K, T> extends BaseProtocol<T> {
    final K key;

    protected KeyedValue(K key) {
        super();
        this.key = key;
    }

}
