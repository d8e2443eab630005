/*
 * Sync payload holding server groups and scenes.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SynchronizeGroupScene implements Serializable {
    public List<SOGroupInfo> userGroupDTOS = new ArrayList<>();
    public List<SOSceneItem> sceneDTOS = new ArrayList<>();

    /**
     * True when either list has at least one entry; both lists start empty, so a fresh instance
     * returns false.
     */
    public boolean needUpdate() {
        return sceneDTOS.size() > 0 || userGroupDTOS.size() > 0;
    }
}
