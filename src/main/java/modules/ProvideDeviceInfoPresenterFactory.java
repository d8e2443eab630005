/*
 * Adapts one DeviceInfoModule to Dagger's Factory: get() and the static provide method both call
 * the module and pass its result through checkNotNullFromProvides, which throws a
 * NullPointerException on null. The module builds a presenter per call, so each get() returns a
 * new presenter.
 */
package modules;

import ui.deviceinfo.DeviceInfoPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider of DeviceInfoModule.provideDeviceInfoPresenter(); each get() asks the module again.
 */
public final class ProvideDeviceInfoPresenterFactory implements Factory<DeviceInfoPresenter> {
    private final DeviceInfoModule module;

    public ProvideDeviceInfoPresenterFactory(DeviceInfoModule module) {
        this.module = module;
    }

    @Override
    public DeviceInfoPresenter get() {
        return provideDeviceInfoPresenter(module);
    }

    public static ProvideDeviceInfoPresenterFactory create(DeviceInfoModule module) {
        return new ProvideDeviceInfoPresenterFactory(module);
    }

    public static DeviceInfoPresenter provideDeviceInfoPresenter(DeviceInfoModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideDeviceInfoPresenter());
    }
}
