package app.daltatix;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.DeferredScalarDisposable;

import re.d_2;
import re.h_2;
import re.l_2;
import re.n_2;

import se.c_2;

public final class SingleToObservable<T> extends d_2<T> {

    final n_2<? extends T> source;

    public SingleToObservable(n_2<? extends T> source) {
        this.source = source;
    }

    public static <T> l_2<T> create(h_2<? super T> observer) {
        return new ToObservableObserver<>(observer);
    }

    /**
     * Each subscriber gets its own observer wrapping the upstream single.
     */
    @Override
    public void o(h_2<? super T> observer) {
        source.a(create(observer));
    }

    static final class ToObservableObserver<T> extends DeferredScalarDisposable<T> implements l_2<T> {

        private static final long serialVersionUID = 3786543492451018833L;

        c_2 upstream;

        ToObservableObserver(h_2<? super T> actual) {
            super(actual);
        }

        /**
         * Disposing cancels both the deferred value and the upstream. upstream is assigned only in
         * onSubscribe.
         */
        @Override
        public void f() {
            super.f();
            upstream.f();
        }

        @Override
        public void onSubscribe(c_2 d) {
            // validate accepts only the first subscription; a second one is disposed and not
            // forwarded.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void d(T value) {
            // complete emits the single value and then completion.
            complete(value);
        }

        @Override
        public void onError(Throwable e) {
            error(e);
        }
    }

}
