/*
 * Functional interface that tests a pair of values of two possibly different types.
 */
package com.welrerio.hagallbjarkan.function;

@FunctionalInterface
public interface BiPredicate<T, T1> {

    boolean test(T t, T1 t1);


}
