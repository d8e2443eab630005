/*
 * Writes a SceneAdapter straight into a SceneEditActivity's adapter field; the class has only that
 * static method and cannot be instantiated.
 */
package members;

import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.adapter.SceneAdapter;

/**
 * Field injection for SceneEditActivity members that are not set through PresenterInjector.
 */
public final class SceneEditActivityMembers {

    private SceneEditActivityMembers() {
    }

    public static void injectAdapter(SceneEditActivity instance, SceneAdapter adapter) {
        instance.adapter = adapter;
    }
}
