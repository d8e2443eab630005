/*
 * Adapts a ShareDeviceModule to Dagger's Factory for ShareDevicePresenter: get() and the static
 * provide method both call the module and pass the result through checkNotNullFromProvides, which
 * throws a NullPointerException on null. The module constructs per call, so each get() returns a
 * new presenter.
 */
package modules;

import com.welrerio.wifi.activity.ShareDevice.ShareDevicePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of ShareDeviceModule.provideShareDevicePresenter(); each get() asks the module again.
 */
public final class ProvideShareDevicePresenterFactory implements Factory<ShareDevicePresenter> {
    private final ShareDeviceModule module;

    public ProvideShareDevicePresenterFactory(ShareDeviceModule module) {
        this.module = module;
    }

    @Override
    public ShareDevicePresenter get() {
        return provideShareDevicePresenter(module);
    }

    public static ProvideShareDevicePresenterFactory create(ShareDeviceModule module) {
        return new ProvideShareDevicePresenterFactory(module);
    }

    public static ShareDevicePresenter provideShareDevicePresenter(ShareDeviceModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideShareDevicePresenter());
    }
}
