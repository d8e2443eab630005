package app.daltatix;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

import re.j_2;
import re.k_2;
import re.l_2;
import re.m_2;

import se.c_2;

public final class SingleCreate<T> extends j_2<T> {

    final m_2<T> source;

    public SingleCreate(m_2<T> source) {
        this.source = source;
    }

    /**
     * onSubscribe runs before the source, so downstream can dispose before any signal arrives. If
     * the source throws, the exception goes to onError unless the emitter has already terminated.
     */
    @Override
    protected void e(l_2<? super T> observer) {
        CreateEmitter<T> parent = new CreateEmitter<>(observer);
        observer.onSubscribe(parent);

        try {
            source.a(parent);
        } catch (Throwable ex) {
            te.a_2.b(ex);
            parent.onError(ex);
        }

    }

    /**
     * Holds the current resource, or DISPOSED once the emitter terminates or is disposed. Every
     * write shown here stores DISPOSED.
     */
    static final class CreateEmitter<T>
            extends AtomicReference<c_2>
            implements k_2<T>, c_2 {

        private static final long serialVersionUID = -2467358622224974244L;

        final l_2<? super T> downstream;

        CreateEmitter(l_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public boolean e() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void f() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void d(T value) {
            // The plain read skips the atomic swap once terminated. The getAndSet lets only one of
            // several racing d/tryOnError calls deliver.
            if (get() != DisposableHelper.DISPOSED) {
                c_2 andSet = getAndSet(DisposableHelper.DISPOSED);
                if (andSet != DisposableHelper.DISPOSED) {
                    try {
                        // A null success value is sent downstream as an error instead.
                        if (value == null) {
                            downstream.onError(gf.b_2.b("onSuccess called with a null value."));
                        } else {
                            downstream.d(value);
                        }
                    } finally {
                        // The resource held before termination is released after the downstream
                        // call, even if that call throws.
                        if (andSet != null) {
                            andSet.f();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // An error that arrives after termination never reaches downstream.
            if (!tryOnError(t)) {
                if_.a_2.l(t);
            }
        }

        public boolean tryOnError(Throwable t) {
            if (t == null) {
                t = gf.b_2.b("onError called with a null Throwable.");
            }
            if (get() != DisposableHelper.DISPOSED) {
                c_2 andSet = getAndSet(DisposableHelper.DISPOSED);
                if (andSet != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onError(t);
                    } finally {
                        if (andSet != null) {
                            andSet.f();
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("%s{%s}", CreateEmitter.class.getSimpleName(), super.toString());
        }
    }
}
