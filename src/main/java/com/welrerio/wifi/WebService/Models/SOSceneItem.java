/*
 * Server scene record with its detail items, which can be converted to a local SceneItem.
 */
package com.welrerio.wifi.WebService.Models;

import com.welrerio.wifi.Data.model.SceneItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SOSceneItem implements Serializable {
    public String sceneUniId;
    public String userUniId;
    public String sceneName;
    public String fileMd5;
    public String fileFormat;
    public Date createDate;
    public Date lastUpdateDate;
    public String sceneImgUrl;
    public List<SOSceneDetailItem> sceneItems;

    /**
     * Sets the sort index to -1; lastUpdateDate, sceneImgUrl and sceneItems are not copied here.
     */
    public SceneItem toSceneItem() {
        SceneItem model = new SceneItem();
        model.setSceneName(this.sceneName);
        model.setSceneUniId(this.sceneUniId);
        model.setFileMd5(this.fileMd5);
        model.setFileFormat(this.fileFormat);
        model.setCreateDate(this.createDate);
        model.setSortIndex(-1);
        model.setUserUniId(this.userUniId);
        return model;
    }
}
