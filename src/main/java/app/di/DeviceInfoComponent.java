/*
 * Supplies a DeviceInfoActivity with its presenter. A DeviceInfoModule is passed through the
 * Builder, and build() turns it into this component. Every injectMembers call passes the activity
 * and the cached presenter to PresenterInjector.
 */
package app.di;

import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.activity.PresenterInjector;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import modules.DeviceInfoModule;
import modules.ProvideDeviceInfoPresenterFactory;

import javax.inject.Provider;

import ui.deviceinfo.DeviceInfoPresenter;

public final class DeviceInfoComponent  implements DeviceInfoMembersInjector {

    private final DeviceInfoComponent self = this;

    private Provider<DeviceInfoPresenter> presenterProvider;

    private DeviceInfoComponent(DeviceInfoModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(DeviceInfoModule module) {
        // The DoubleCheck wrapper creates the presenter lazily on the first injection. Later
        // injections through this same component reuse that instance rather than calling the
        // module again.
        this.presenterProvider = DoubleCheck.provider(ProvideDeviceInfoPresenterFactory.create(module));
    }

    /**
     * Returns its argument unchanged; injectMembers only calls it for the side effect.
     */
    private DeviceInfoActivity injectActivity(DeviceInfoActivity deviceInfoActivity) {
        PresenterInjector.injectPresenter(deviceInfoActivity, presenterProvider.get());
        return deviceInfoActivity;
    }

    @Override
    public void injectMembers(DeviceInfoActivity deviceInfoActivity) {
        injectActivity(deviceInfoActivity);
    }

    public static final class Builder {

        private DeviceInfoModule module;

        private Builder() {
        }

        /**
         * The requirement check throws when no module was set. setModule already refuses null, so
         * a null module cannot reach the constructor.
         */
        public DeviceInfoMembersInjector build() {
            Preconditions.checkBuilderRequirement(module, DeviceInfoModule.class);
            return new DeviceInfoComponent(module);
        }

        public Builder setModule(DeviceInfoModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
