/*
 * Adapts a SceneEditModule to Dagger's Factory for SceneEditPresenter: get() and the static
 * provide method both call the module and pass the result through checkNotNullFromProvides, which
 * throws a NullPointerException on null. Each get() yields a new presenter.
 */
package modules;

import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of SceneEditModule.provideSceneEditPresenter(); each get() asks the module again.
 */
public final class ProvideSceneEditPresenterFactory implements Factory<SceneEditPresenter> {
    private final SceneEditModule module;

    public ProvideSceneEditPresenterFactory(SceneEditModule module) {
        this.module = module;
    }

    @Override
    public SceneEditPresenter get() {
        return provideSceneEditPresenter(module);
    }

    public static ProvideSceneEditPresenterFactory create(SceneEditModule module) {
        return new ProvideSceneEditPresenterFactory(module);
    }

    public static SceneEditPresenter provideSceneEditPresenter(SceneEditModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideSceneEditPresenter());
    }
}
