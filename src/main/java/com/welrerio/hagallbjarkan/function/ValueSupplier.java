/*
 * A source of one value whose get declares no checked exception.
 */
package com.welrerio.hagallbjarkan.function;

@FunctionalInterface
public interface ValueSupplier<T> {

    /**
     * Produces the value; throws no checked exception.
     */
    T get();
}
