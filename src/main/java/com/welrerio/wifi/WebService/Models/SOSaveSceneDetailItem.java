/*
 * Scene save request listing the scene items to save and the item ID strings to delete for one
 * scene.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.List;

public class SOSaveSceneDetailItem implements Serializable {
    public String sceneUniId;
    public List<SOSceneDetailItem> sceneItems;
    public List<String> deleteSceneItems;
}
