/*
 * Adapts an AppModule to Dagger's Factory for Context: get() defers to the static provide method,
 * which rejects a null result with a NullPointerException. Since the module returns its stored
 * App, every get() yields that same object.
 */
package modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of AppModule.provideContext(); each get() asks the module again.
 */
public final class ProvideContextFactory implements Factory<Context> {
    private final AppModule module;

    public ProvideContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ProvideContextFactory create(AppModule module) {
        return new ProvideContextFactory(module);
    }

    public static Context provideContext(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideContext());
    }
}
