package app.rx;

import disposables.DisposableHandle;

import functional.Consumer;

import hooks.AssemblyHooks;

import operators.SourceWrapperObservable;

import reactive.Observables;

public abstract class ReactiveSource<T> extends Observables<T> {

    public abstract void subscribeTo(Consumer<? super DisposableHandle> emitter);

    /**
     * Returns a new wrapping observable, passed through the assembly hooks, instead of this
     * instance.
     */
    public Observables<T> hide() {
        return AssemblyHooks.onAssembly(new SourceWrapperObservable<>(this));
    }
}
