/*
 * get creates the value for a missing key; accept updates an existing one.
 */
package com.welrerio.hagallbjarkan.handler;

public interface CapsuleConsumer<T> {

    /**
     * 初始化
     */
    T get();

    /**
     * 更新
     */
    void accept(T value);
}
