/*
 * Adapts a SceneEditModule to Dagger's Factory for SceneAdapter, with checkNotNullFromProvides
 * throwing a NullPointerException on a null result. Every get() builds a new adapter with its own
 * empty list, so two injections never share a list.
 */
package modules;

import com.welrerio.wifi.adapter.SceneAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of SceneEditModule.provideSceneAdapter(); each get() asks the module again.
 */
public final class ProvideSceneAdapterFactory implements Factory<SceneAdapter> {
    private final SceneEditModule module;

    public ProvideSceneAdapterFactory(SceneEditModule module) {
        this.module = module;
    }

    @Override
    public SceneAdapter get() {
        return provideSceneAdapter(module);
    }

    public static ProvideSceneAdapterFactory create(SceneEditModule module) {
        return new ProvideSceneAdapterFactory(module);
    }

    public static SceneAdapter provideSceneAdapter(SceneEditModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideSceneAdapter());
    }
}
