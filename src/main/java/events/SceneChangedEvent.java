/*
 * Carries one scene item in a public final field that subscribers read directly; nothing stops it
 * from being null.
 */
package events;

import com.welrerio.wifi.Data.model.SceneItem;

/**
 * Posted on the app event bus after a scene was saved, renamed or given a new picture.
 */
public class SceneChangedEvent {
    public final SceneItem sceneItem;

    public SceneChangedEvent(SceneItem sceneItem) {
        this.sceneItem = sceneItem;
    }
}
