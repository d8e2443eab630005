package app.di;

import android.content.Context;

import data.DataModule;

import inject.Preconditions;
import inject.ScopedProvider;

import modules.AppModule;
import modules.ProvideContextFactory;
import modules.ProvideDataModuleFactory;

import providers.InstanceSource;

/**
 * Root component; instances come only from builder(), and the module is required.
 */
public final class AppComponentBuilder implements AppComponent {
    private final AppComponentBuilder self = this;

    private InstanceSource<Context> contextProvider;
    private InstanceSource<DataModule> dataModuleProvider;

    private AppComponentBuilder(AppModule appModule) {
        initialize(appModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both providers are built once here from the same module.
     */
    private void initialize(AppModule appModule) {
        this.contextProvider = ScopedProvider.of(ProvideContextFactory.create(appModule));
        this.dataModuleProvider = ScopedProvider.of(ProvideDataModuleFactory.create(appModule));
    }

    public static final class Builder {
        private AppModule module;

        private Builder() {
        }

        public Builder setModule(AppModule module) {
            // A null module is rejected when passed in, not later at build time.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public AppComponent build() {
            // build() checks that setModule was called before the component is created.
            Preconditions.checkSet(module, AppModule.class);
            return new AppComponentBuilder(module);
        }
    }
}
