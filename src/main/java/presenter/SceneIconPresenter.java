/*
 * Fetches the scene icon sets from the server and flattens them into the single list that the
 * activity's grid draws. loadIcons shows a loading indicator and subscribes through the activity's
 * bindLifecycle. On success, onIconsLoaded rebuilds the shared icons list and asks the activity to
 * reload. On failure, the indicator is dismissed, the error is shown and the list is left as it
 * was. getIcons always hands out that same list object, so the grid sees each rebuild without
 * being given a new list.
 */
package presenter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.Scene.sceneIcon.SceneIconActivity;

import java.util.ArrayList;
import java.util.List;

import app.icon.BaseProtocol;
import app.icon.IconHeader;
import app.scene.WebServiceClient;
import callback.RequestErrorCallback;

/**
 * Loads the server's scene icon sets (GET loadSceneIcon) into one list for the icon grid: a header
 * per icon set, then its icons keyed by their MD5.
 */
public class SceneIconPresenter extends BasePresenter<SceneIconActivity> {
    private final List<MultiItemEntity> icons = new ArrayList<>();

    public SceneIconPresenter(SceneIconActivity activity) {
        super(activity);
    }

    /** The list the grid shows; it is filled in place by loadIcons. */
    public List<MultiItemEntity> getIcons() {
        return icons;
    }

    public void loadIcons() {
        activity.showLoading();
        activity.bindLifecycle(WebServiceClient.getSceneIcons()).subscribe(this::onIconsLoaded, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                activity.dismissLoading();
                activity.showRequestError(e);
            }
        });
    }

    /**
     * Rebuilds the list from scratch on every answer. Each set gets its header even when it has no
     * items. For example, a set with 3 icons followed by a set whose items are null gives 5
     * entries: header, 3 icons, header. A null answer leaves the list empty before the reload.
     */
    private void onIconsLoaded(List<InsideIcon> themes) {
        activity.dismissLoading();
        icons.clear();
        if (themes != null) {
            for (InsideIcon theme : themes) {
                icons.add(new IconHeader(theme.themeName));
                if (theme.items == null) continue;
                for (InsideIcon.IconItem item : theme.items) {
                    icons.add(new BaseProtocol(item.iconMd5, item.iconName));
                }
            }
        }
        activity.reloadIcons();
    }
}
