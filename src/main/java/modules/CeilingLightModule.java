/*
 * Keeps the MAC list and screen it was built with and constructs a new CeilingLightPresenter from
 * them on each call, so every call passes the same list object on.
 */
package modules;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightPresenter;

import java.util.ArrayList;

/**
 * Provides the presenter of a CeilingLightActivity for the given device macs.
 */
public class CeilingLightModule {
    private final ArrayList<String> macs;
    private final CeilingLightActivity activity;

    public CeilingLightModule(ArrayList<String> macs, CeilingLightActivity activity) {
        this.macs = macs;
        this.activity = activity;
    }

    public CeilingLightPresenter provideCeilingLightPresenter() {
        // The presenter takes the screen first and the MACs second, the reverse of this module's
        // constructor.
        return new CeilingLightPresenter(activity, macs);
    }
}
