/*
 * Gives a ShareDeviceActivity its presenter. The Builder stores a ShareDeviceModule, build() turns
 * it into this component, and injectMembers passes the activity together with the provider's
 * presenter to PresenterInjector.
 */
package app.di;

import com.welrerio.wifi.activity.PresenterInjector;
import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;
import com.welrerio.wifi.activity.ShareDevice.ShareDevicePresenter;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import modules.ProvideShareDevicePresenterFactory;
import modules.ShareDeviceModule;

import javax.inject.Provider;

public final class ShareDeviceComponent  implements ShareDeviceMembersInjector {

    private final ShareDeviceComponent self = this;

    private Provider<ShareDevicePresenter> presenterProvider;

    private ShareDeviceComponent(ShareDeviceModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(ShareDeviceModule module) {
        // DoubleCheck memoizes the factory, so the module produces at most one presenter for the
        // lifetime of this component.
        this.presenterProvider = DoubleCheck.provider(ProvideShareDevicePresenterFactory.create(module));
    }

    /**
     * Returns the same activity it received; the public injectMembers ignores that result.
     */
    private ShareDeviceActivity injectActivity(ShareDeviceActivity sharedeviceactivity) {
        PresenterInjector.injectPresenter(sharedeviceactivity, presenterProvider.get());
        return sharedeviceactivity;
    }

    @Override
    public void injectMembers(ShareDeviceActivity sharedeviceactivity) {
        injectActivity(sharedeviceactivity);
    }

    public static final class Builder {
        private ShareDeviceModule module;

        private Builder() {
        }

        /**
         * Throws when setModule was never called. Because setModule rejects null, reaching the
         * constructor guarantees a non-null module.
         */
        public ShareDeviceMembersInjector build() {
            Preconditions.checkBuilderRequirement(module, ShareDeviceModule.class);
            return new ShareDeviceComponent(module);
        }

        public Builder setModule(ShareDeviceModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
