/*
 * A callback that takes one value and declares no checked exception.
 */
package com.welrerio.hagallbjarkan.function;

@FunctionalInterface
public interface EmitterConsumer<T> {

    /**
     * Receives one value; throws no checked exception.
     */
    void accept(T t);
}
