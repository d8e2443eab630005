package app.daltatix;

import io.reactivex.rxjava3.exceptions.CompositeException;

import re.j_2;
import re.l_2;
import re.n_2;

import se.c_2;

import ve.g_2;

public final class OnErrorReturn<T> extends j_2<T> {

    final n_2<? extends T> source;

    final g_2<? super Throwable, ? extends T> returnFunction;

    final T defaultValue;

    public OnErrorReturn(n_2<? extends T> source,
                           g_2<? super Throwable, ? extends T> returnFunction, T defaultValue) {
        this.source = source;
        this.returnFunction = returnFunction;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void e(l_2<? super T> observer) {
        source.a(new ReturnObserver(observer));
    }

    final class ReturnObserver implements l_2<T> {

        private final l_2<? super T> downstream;

        ReturnObserver(l_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void d(T value) {
            downstream.d(value);
        }

        /**
         * Turns an error into a success value. The value comes from returnFunction when it is set,
         * otherwise from defaultValue.
         */
        @Override
        public void onError(Throwable e) {
            T v;
            if(returnFunction != null) {
                try {
                    v = returnFunction.apply(e);
                } catch (Throwable ex) {
                    te.a_2.b(ex);
                    // Both the original error and the function's own failure are kept.
                    downstream.onError(new CompositeException(e, ex));
                    return;
                }
            } else {
                v = defaultValue;
            }

            // A null replacement from either source becomes a NullPointerException whose cause is
            // the original error.
            if (v == null) {
                NullPointerException n = new NullPointerException("Value supplied was null");
                n.initCause(e);
                downstream.onError(n);
                return;
            }

            downstream.d(v);
        }

        @Override
        public void onSubscribe(c_2 d) {
            downstream.onSubscribe(d);
        }
    }

}
