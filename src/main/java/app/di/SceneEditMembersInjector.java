/*
 * Single entry point through which SceneEditComponent injects its activity.
 */
package app.di;

import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;

public interface SceneEditMembersInjector {
    void injectMembers(SceneEditActivity sceneEditActivity);
}
