/*
 * Two-argument callback; as a functional interface it can be written as a lambda.
 */
package com.welrerio.hagallbjarkan.utils;

@FunctionalInterface
public interface BiConsumer<V1, V2> {

    void accept(V1 v1, V2 v2);
}
