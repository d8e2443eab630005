/*
 * Wraps a Single so that every error is first passed to handler and then still sent downstream. A
 * success value passes through unchanged. One ResumeObserver per subscription connects the source
 * to the downstream observer.
 */
package app.daltatix;

import io.reactivex.rxjava3.exceptions.CompositeException;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Consumer;

public final class OnErrorResumeMap<T> extends Single<T> {

    final SingleSource<T> source;

    final Consumer<? super Throwable> handler;

    public OnErrorResumeMap(SingleSource<T> source, Consumer<? super Throwable> handler) {
        this.source = source;
        this.handler = handler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new ResumeObserver(observer));
    }

    final class ResumeObserver implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        ResumeObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable error) {
            try {
                // The handler only observes the error. It cannot turn the failure into a success.
                handler.accept(error);
            } catch (Throwable ex) {
                // throwIfFatal rethrows fatal JVM errors right away. Any other handler failure is
                // bundled with the original error in a CompositeException.
                io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(ex);
                error = new CompositeException(error, ex);
            }
            downstream.onError(error);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream Disposable goes straight through, so downstream disposal reaches the
            // source directly.
            downstream.onSubscribe(d);
        }
    }

}
