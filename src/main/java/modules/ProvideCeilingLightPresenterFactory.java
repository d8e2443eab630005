/*
 * Adapts one CeilingLightModule to Dagger's Factory: get() and the static provide method both call
 * the module and pass its result through checkNotNullFromProvides, which throws a
 * NullPointerException if the module returns null. Because the module builds a presenter per call,
 * each get() returns a new instance.
 */
package modules;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of CeilingLightModule.provideCeilingLightPresenter(); each get() asks the module again.
 */
public final class ProvideCeilingLightPresenterFactory implements Factory<CeilingLightPresenter> {
    private final CeilingLightModule module;

    public ProvideCeilingLightPresenterFactory(CeilingLightModule module) {
        this.module = module;
    }

    @Override
    public CeilingLightPresenter get() {
        return provideCeilingLightPresenter(module);
    }

    public static ProvideCeilingLightPresenterFactory create(CeilingLightModule module) {
        return new ProvideCeilingLightPresenterFactory(module);
    }

    public static CeilingLightPresenter provideCeilingLightPresenter(CeilingLightModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideCeilingLightPresenter());
    }
}
