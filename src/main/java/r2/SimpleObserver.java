/*
 * Lets a subclass override only the callbacks it needs. Errors that reach this class's onError are
 * dropped, so override it to see failures.
 */
package r2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose callbacks do nothing unless overridden; subclasses pick the ones they need.
 */
public class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
