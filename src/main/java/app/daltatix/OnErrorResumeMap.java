package app.daltatix;

import io.reactivex.rxjava3.exceptions.CompositeException;

import re.j_2;
import re.l_2;
import re.n_2;

import se.c_2;

import ve.f_2;

public final class OnErrorResumeMap<T> extends j_2<T> {

    final n_2<T> source;

    final f_2<? super Throwable> handler;

    public OnErrorResumeMap(n_2<T> source, f_2<? super Throwable> handler) {
        this.source = source;
        this.handler = handler;
    }

    @Override
    protected void e(l_2<? super T> observer) {
        // Each subscription gets its own wrapper; success values and onSubscribe pass through
        // unchanged.
        source.a(new ResumeObserver(observer));
    }

    final class ResumeObserver implements l_2<T> {

        private final l_2<? super T> downstream;

        ResumeObserver(l_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void d(T value) {
            downstream.d(value);
        }

        /**
         * The handler runs only for its effect; downstream still gets the error. If the handler
         * throws, that exception is joined with the error in a CompositeException.
         */
        @Override
        public void onError(Throwable error) {
            try {
                handler.accept(error);
            } catch (Throwable ex) {
                te.a_2.b(ex);
                error = new CompositeException(error, ex);
            }
            downstream.onError(error);
        }

        @Override
        public void onSubscribe(c_2 d) {
            downstream.onSubscribe(d);
        }
    }

}
