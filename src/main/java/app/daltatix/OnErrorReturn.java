/*
 * Turns an error from the source Single into a success. The replacement value comes from
 * returnFunction, or from defaultValue when no function is given. A success passes through
 * unchanged.
 */
package app.daltatix;

import io.reactivex.rxjava3.exceptions.CompositeException;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;

public final class OnErrorReturn<T> extends Single<T> {

    final SingleSource<? extends T> source;

    final Function<? super Throwable, ? extends T> returnFunction;

    final T defaultValue;

    public OnErrorReturn(SingleSource<? extends T> source,
                           Function<? super Throwable, ? extends T> returnFunction, T defaultValue) {
        this.source = source;
        this.returnFunction = returnFunction;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new ReturnObserver(observer));
    }

    final class ReturnObserver implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        ReturnObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            T v;
            // returnFunction takes priority. defaultValue is used only when returnFunction is
            // null.
            if(returnFunction != null) {
                try {
                    v = returnFunction.apply(e);
                } catch (Throwable ex) {
                    io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(ex);
                    // If the function itself throws, downstream receives both throwables in a
                    // CompositeException, not the original error alone.
                    downstream.onError(new CompositeException(e, ex));
                    return;
                }
            } else {
                v = defaultValue;
            }

            // A null replacement is reported as a NullPointerException that carries the original
            // error as its cause. It does not count as a success.
            if (v == null) {
                NullPointerException n = new NullPointerException("Value supplied was null");
                n.initCause(e);
                downstream.onError(n);
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Disposal goes straight to the upstream, since this operator holds no resources of
            // its own.
            downstream.onSubscribe(d);
        }
    }

}
