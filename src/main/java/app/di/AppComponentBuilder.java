/*
 * Builds the application-level dependency graph from one AppModule. The nested Builder takes the
 * module, and build() checks that it was set before calling the private constructor. initialize()
 * then wraps each module factory in DoubleCheck, so the Context and the DataModule are each
 * created once, on their first get(), and reused by this component after that.
 */
package app.di;

import android.content.Context;

import data.DataModule;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import modules.AppModule;
import modules.ProvideContextFactory;
import modules.ProvideDataModuleFactory;

import javax.inject.Provider;

public final class AppComponentBuilder implements AppComponent {
    private final AppComponentBuilder self = this;

    private Provider<Context> contextProvider;
    private Provider<DataModule> dataModuleProvider;

    private AppComponentBuilder(AppModule appModule) {
        initialize(appModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(AppModule appModule) {
        this.contextProvider = DoubleCheck.provider(ProvideContextFactory.create(appModule));
        this.dataModuleProvider = DoubleCheck.provider(ProvideDataModuleFactory.create(appModule));
    }

    public static final class Builder {
        private AppModule module;

        private Builder() {
        }

        public Builder setModule(AppModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * build() throws if setModule was never called, and setModule rejects null, so a component
         * cannot be built without a module.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(module, AppModule.class);
            return new AppComponentBuilder(module);
        }
    }
}
