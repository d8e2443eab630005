/*
 * Single entry point through which CeilingLightComponent injects its activity.
 */
package app.di;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;

public interface CeilingLightMembersInjector {
    void injectMembers(CeilingLightActivity activity);
}
