/*
 * Builds Observables that run their source on the RxJava io scheduler and deliver results on the
 * Android main thread.
 */
package com.welrerio.hagallbjarkan.utils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class RxJavaUtils {
    private static final LockUtils lockUtils = new LockUtils();
    
    public static <T> Observable<T> create(ObservableOnSubscribe<T> rxOnSubscribe) {
        // subscribeOn picks the thread where rxOnSubscribe runs, and observeOn moves downstream
        // callbacks to the main thread, so subscribers may touch views.
        return Observable.create(rxOnSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> writeLock() {
        return Observable.<T>create((rxOnEmitter) -> {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
