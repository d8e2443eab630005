/*
 * Lets subclasses override only the Observer callbacks they need; the defaults ignore values and
 * completion.
 */
package com.welrerio.hagallbjarkan.utils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * An Observer whose callbacks do nothing unless overridden; errors are printed.
 */
public abstract class RxJavaObserver<T> implements Observer<T> {

    /**
     * The Disposable is dropped, so a subclass that must cancel has to override this and keep it.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
