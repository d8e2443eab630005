/*
 * Keeps the scene being edited and its screen and builds the screen's collaborators from them;
 * each call makes a new object, so neither the presenter nor the adapter is cached here.
 */
package modules;

import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditPresenter;
import com.welrerio.wifi.adapter.SceneAdapter;

import java.util.ArrayList;

/**
 * Provides the presenter and the (initially empty) action list adapter of a SceneEditActivity.
 */
public class SceneEditModule {
    private final SceneItem sceneItem;
    private final SceneEditActivity activity;

    public SceneEditModule(SceneItem sceneItem, SceneEditActivity activity) {
        this.sceneItem = sceneItem;
        this.activity = activity;
    }

    public SceneEditPresenter provideSceneEditPresenter() {
        return new SceneEditPresenter(activity, sceneItem);
    }

    public SceneAdapter provideSceneAdapter() {
        // The scene item is not passed to the adapter, so its rows do not come from here; the
        // adapter starts with a fresh empty list of its own.
        return new SceneAdapter(activity, new ArrayList<>());
    }
}
