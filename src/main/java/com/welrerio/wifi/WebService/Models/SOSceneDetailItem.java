/*
 * One action inside a scene as sent by the server, which can be converted to a local SceneAction.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.Date;

import app.scene2.SceneAction;

public class SOSceneDetailItem implements Serializable {
    public String uniId;
    public String targetUniId;
    public int deviceType;
    public int targetType;
    public Date recDate;
    public Date lastUpdateDate;
    public int modeType;
    public String value5;
    public int value1;
    public int value2;
    public int value3;
    public int value4;

    /**
     * Copies every field one to one, with both dates copied by reference, and takes the name from
     * the caller because this record has none.
     */
    public SceneAction toSceneDetailItem(String name) {
        SceneAction model = new SceneAction();
        model.uniId = this.uniId;
        model.targetUniId = this.targetUniId;
        model.deviceType = this.deviceType;
        model.targetType = this.targetType;
        model.name = name;
        model.modeType = this.modeType;
        model.value5 = this.value5;
        model.value1 = this.value1;
        model.value2 = this.value2;
        model.value3 = this.value3;
        model.value4 = this.value4;
        model.recDate = this.recDate;
        model.lastUpdateDate = this.lastUpdateDate;
        return model;
    }
}
