/*
 * Injects two dependencies into a SceneEditActivity: a presenter through PresenterInjector and an
 * adapter through SceneEditActivityMembers. The Builder takes a SceneEditModule, and build()
 * creates the component from it. initialize() wraps both module factories in DoubleCheck, so each
 * object is made once per component.
 */
package app.di;

import com.welrerio.wifi.activity.PresenterInjector;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditPresenter;
import com.welrerio.wifi.adapter.SceneAdapter;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import members.SceneEditActivityMembers;

import modules.ProvideSceneAdapterFactory;
import modules.ProvideSceneEditPresenterFactory;
import modules.SceneEditModule;

import javax.inject.Provider;

public final class SceneEditComponent  implements SceneEditMembersInjector {

    private final SceneEditComponent self = this;

    private Provider<SceneEditPresenter> presenterProvider;

    private Provider<SceneAdapter> adapterProvider;

    private SceneEditComponent(SceneEditModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(SceneEditModule module) {
        this.presenterProvider = DoubleCheck.provider(ProvideSceneEditPresenterFactory.create(module));
        // The adapter gets its own memoized provider. All activities injected by this component
        // therefore share one adapter, just as they share one presenter.
        this.adapterProvider = DoubleCheck.provider(ProvideSceneAdapterFactory.create(module));
    }

    /**
     * The presenter is set before the adapter. Both values come from providers that create their
     * object on the first call and return it unchanged afterwards.
     */
    private SceneEditActivity injectActivity(SceneEditActivity sceneeditactivity) {
        PresenterInjector.injectPresenter(sceneeditactivity, presenterProvider.get());
        SceneEditActivityMembers.injectAdapter(sceneeditactivity, adapterProvider.get());
        return sceneeditactivity;
    }

    @Override
    public void injectMembers(SceneEditActivity sceneeditactivity) {
        injectActivity(sceneeditactivity);
    }

    public static final class Builder {
        private SceneEditModule module;

        private Builder() {
        }

        /**
         * Fails through checkBuilderRequirement when setModule was skipped. Otherwise it returns
         * the component typed only as its injector interface.
         */
        public SceneEditMembersInjector build() {
            Preconditions.checkBuilderRequirement(module, SceneEditModule.class);
            return new SceneEditComponent(module);
        }

        public Builder setModule(SceneEditModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
