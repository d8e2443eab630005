package com.welrerio.hagallbjarkan.utils;

import scheduler.ThreadScheduler;

import protocol.BaseProtocol;

import reactive.RxObservable;
import reactive.RxOnSubscribe;

/**
 * Runs observables on the io scheduler and delivers results on the main thread.
 */
public class RxJavaUtils {
    private static final LockUtils lockUtils = new LockUtils();
    
    public static <T> RxObservable<T> create(RxOnSubscribe<T> rxOnSubscribe) {
        return RxObservable.create(rxOnSubscribe).subscribeOn(ThreadScheduler.io()).observeOn(BaseProtocol.mainThread());
    }

    public static <T> RxObservable<T> writeLock() {
        // The emitter body is empty, so this observable never emits or completes.
        return RxObservable.create((rxOnEmitter) -> {
        }).subscribeOn(ThreadScheduler.io()).observeOn(BaseProtocol.mainThread());
    }
}
