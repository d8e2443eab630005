/*
 * Adapts an AppModule to Dagger's Factory for DataModule: get() defers to the static provide
 * method, which rejects a null result with a NullPointerException. Since the module returns its
 * stored field, every get() yields the same DataModule.
 */
package modules;

import data.DataModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of AppModule.provideDataModule(); each get() asks the module again.
 */
public final class ProvideDataModuleFactory implements Factory<DataModule> {
    private final AppModule module;

    public ProvideDataModuleFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public DataModule get() {
        return provideDataModule(module);
    }

    public static ProvideDataModuleFactory create(AppModule module) {
        return new ProvideDataModuleFactory(module);
    }

    public static DataModule provideDataModule(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideDataModule());
    }
}
