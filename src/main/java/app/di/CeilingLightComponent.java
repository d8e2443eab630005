/*
 * Injects a presenter into a CeilingLightActivity. The Builder collects a CeilingLightModule, and
 * build() uses it to create the component. Each injectMembers call hands the activity to
 * PresenterInjector together with the presenter taken from a DoubleCheck provider.
 */
package app.di;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightPresenter;
import com.welrerio.wifi.activity.PresenterInjector;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import modules.CeilingLightModule;
import modules.ProvideCeilingLightPresenterFactory;

import javax.inject.Provider;

public final class CeilingLightComponent  implements CeilingLightMembersInjector {

    private final CeilingLightComponent self = this;

    private Provider<CeilingLightPresenter> presenterProvider;

    private CeilingLightComponent(CeilingLightModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * DoubleCheck runs the module's factory only once per component, so every activity injected
     * through the same component receives the same presenter instance.
     */
    private void initialize(CeilingLightModule module) {
        this.presenterProvider = DoubleCheck.provider(ProvideCeilingLightPresenterFactory.create(module));
    }

    /**
     * Returns the activity it was given so calls can be chained, but injectMembers discards that
     * value.
     */
    private CeilingLightActivity injectActivity(CeilingLightActivity ceillightactivity) {
        PresenterInjector.injectPresenter(ceillightactivity, presenterProvider.get());
        return ceillightactivity;
    }

    @Override
    public void injectMembers(CeilingLightActivity ceillightactivity) {
        injectActivity(ceillightactivity);
    }

    public static final class Builder {

        private CeilingLightModule module;

        private Builder() {
        }

        /**
         * Throws if setModule has not been called, because initialize needs the module to create
         * the presenter factory.
         */
        public CeilingLightMembersInjector build() {
            Preconditions.checkBuilderRequirement(module, CeilingLightModule.class);
            return new CeilingLightComponent(module);
        }

        public Builder setModule(CeilingLightModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
