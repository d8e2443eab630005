/*
 * Pairs a value with the time in milliseconds when it was last stored or refreshed, which
 * TimeCapsuleUtils uses to find idle entries.
 */
package com.welrerio.hagallbjarkan.handler;

public class TimeCapsule<T> {


    private long lastTime;
    private T obj;

    public TimeCapsule() {

    }

    public TimeCapsule(long lastTime, T t) {
        this.lastTime = lastTime;
        this.obj = t;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setObj(T t) {
        this.obj = t;
    }

    public long getLastTime() {
        return lastTime;
    }

    public T getObj() {
        return obj;
    }
}
