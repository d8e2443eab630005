package app.rx;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.operators.observable.ObservableHide;

import io.reactivex.Observable;

public abstract class ReactiveSource<T> extends Observable<T> {

    public abstract void subscribeTo(Consumer<? super Disposable> emitter);

    /**
     * Returns a new wrapping observable, passed through the assembly hooks, instead of this
     * instance. Observable's own hide() is final, hence the name.
     */
    public Observable<T> hideSource() {
        return RxJavaPlugins.onAssembly(new ObservableHide<>(this));
    }
}
