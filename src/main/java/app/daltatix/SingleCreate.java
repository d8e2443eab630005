/*
 * Builds a Single from a SingleOnSubscribe callback. subscribeActual gives the downstream a
 * CreateEmitter, then runs the callback. The emitter keeps at most one terminal signal. It
 * disposes the resource registered through setDisposable or setCancellable once it terminates or
 * is disposed.
 */
package app.daltatix;

import io.reactivex.rxjava3.functions.Cancellable;
import io.reactivex.rxjava3.internal.disposables.CancellableDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import io.reactivex.rxjava3.disposables.Disposable;

public final class SingleCreate<T> extends Single<T> {

    final SingleOnSubscribe<T> source;

    public SingleCreate(SingleOnSubscribe<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        CreateEmitter<T> parent = new CreateEmitter<>(observer);
        // onSubscribe comes before the callback runs, so the downstream can dispose before any
        // signal arrives.
        observer.onSubscribe(parent);

        try {
            source.subscribe(parent);
        } catch (Throwable ex) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(ex);
            // A throwing callback becomes an error signal. If the emitter has already terminated,
            // onError sends it to RxJavaPlugins instead.
            parent.onError(ex);
        }

    }

    /**
     * Holds the current resource, or DISPOSED once the emitter terminates or is disposed. Every
     * write shown here but setDisposable's stores DISPOSED.
     */
    static final class CreateEmitter<T>
            extends AtomicReference<Disposable>
            implements SingleEmitter<T>, Disposable {

        /**
         * Needed because AtomicReference is Serializable.
         */
        private static final long serialVersionUID = -2467358622224974244L;

        final SingleObserver<? super T> downstream;

        CreateEmitter(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            // DisposableHelper.dispose swaps in DISPOSED and disposes whatever resource was
            // stored. Later signals are then dropped.
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSuccess(T value) {
            // The plain read skips the atomic swap once terminated. The getAndSet lets only one of
            // several racing onSuccess/tryOnError calls deliver.
            if (get() != DisposableHelper.DISPOSED) {
                Disposable andSet = getAndSet(DisposableHelper.DISPOSED);
                if (andSet != DisposableHelper.DISPOSED) {
                    try {
                        // A null success value is turned into a NullPointerException error, since
                        // downstream must never receive null.
                        if (value == null) {
                            downstream.onError(io.reactivex.rxjava3.internal.util.ExceptionHelper.createNullPointerException("onSuccess called with a null value."));
                        } else {
                            downstream.onSuccess(value);
                        }
                    } finally {
                        // Disposing in finally releases the resource even if the downstream
                        // callback throws. A null means no resource was ever set.
                        if (andSet != null) {
                            andSet.dispose();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal signal, or one that comes after disposal, cannot reach the
            // downstream, so it goes to the global error handler.
            if (!tryOnError(t)) {
                io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(t);
            }
        }

        public boolean tryOnError(Throwable t) {
            // A null Throwable is swapped for a descriptive NullPointerException before delivery.
            if (t == null) {
                t = io.reactivex.rxjava3.internal.util.ExceptionHelper.createNullPointerException("onError called with a null Throwable.");
            }
            if (get() != DisposableHelper.DISPOSED) {
                Disposable andSet = getAndSet(DisposableHelper.DISPOSED);
                if (andSet != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onError(t);
                    } finally {
                        if (andSet != null) {
                            andSet.dispose();
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setDisposable(Disposable d) {
            // DisposableHelper.set disposes any earlier resource. If the emitter is already
            // DISPOSED, the new one is disposed immediately.
            DisposableHelper.set(this, d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            // Wraps the Cancellable so that it runs when the emitter terminates or is disposed.
            setDisposable(new CancellableDisposable(c));
        }

        @Override
        public String toString() {
            return String.format("%s{%s}", CreateEmitter.class.getSimpleName(), super.toString());
        }
    }
}
