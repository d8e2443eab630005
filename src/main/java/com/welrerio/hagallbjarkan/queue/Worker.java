/*
 * Callback contract for items that Publisher's background thread delivers.
 */
package com.welrerio.hagallbjarkan.queue;

public interface Worker<T> {
    void onReceive(T t);
}
