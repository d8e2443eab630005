/*
 * Adapts a Single into an Observable that emits the success value and then completes, or else
 * passes on the error. Each subscription wraps the Observer in a ToObservableObserver, which is
 * also the Disposable handed downstream.
 */
package app.daltatix;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.DeferredScalarDisposable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

import io.reactivex.rxjava3.disposables.Disposable;

public final class SingleToObservable<T> extends Observable<T> {

    final SingleSource<? extends T> source;

    public SingleToObservable(SingleSource<? extends T> source) {
        this.source = source;
    }

    /**
     * subscribeActual uses this factory for every subscription.
     */
    public static <T> SingleObserver<T> create(Observer<? super T> observer) {
        return new ToObservableObserver<>(observer);
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(create(observer));
    }

    static final class ToObservableObserver<T> extends DeferredScalarDisposable<T> implements SingleObserver<T> {

        private static final long serialVersionUID = 3786543492451018833L;

        Disposable upstream;

        ToObservableObserver(Observer<? super T> actual) {
            super(actual);
        }

        @Override
        public void dispose() {
            // Disposes the deferred value state and then the upstream Single. upstream is set in
            // onSubscribe, which the upstream calls before the downstream can obtain this object.
            super.dispose();
            upstream.dispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe. It disposes the new Disposable and reports
            // the duplicate.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // complete sends the value downstream as an onNext followed by an onComplete.
            complete(value);
        }

        @Override
        public void onError(Throwable e) {
            error(e);
        }
    }

}
