/*
 * Holds one saved scene: its generated id, name, owner id, creation time, sort position and the
 * md5 and format of its image file. It moves between Android components as a Parcelable. It loads
 * its thumbnail from app-specific storage on first request and keeps it. toSOSceneItem turns it,
 * together with its detail rows, into the web-service model SOSceneItem. The Parcel constructor
 * and writeToParcel must handle the same seven values in the same order, or every field after the
 * mismatch is read into the wrong place.
 */
package com.welrerio.wifi.Data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welrerio.wifi.WebService.Models.SOSceneItem;

import graphics.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.util.AppPrefs;

import app.christmas.SceneDetailItemDao;

import app.scene2.SceneAction;

public class SceneItem implements Parcelable {
    private String sceneUniId;
    private String sceneName;
    private Date createDate;
    /**
     * Starts at -1 and keeps that value until setSortIndex assigns a position.
     */
    private int sortIndex = -1;
    private String userUniId;
    private String fileMd5;
    private String fileFormat;
    /**
     * Cache for getThumbnail only; it is not written to the Parcel, so an unparcelled copy starts
     * without it and loads it again on demand.
     */
    private Bitmap thumbnail;

    public SceneItem() {
    }
    /**
     * Reads the values in exactly the order writeToParcel writes them; the date is rebuilt from
     * its millisecond time.
     */
    protected SceneItem(Parcel in) {
        sceneUniId = in.readString();
        sceneName = in.readString();
        createDate = new Date(in.readLong());
        sortIndex = in.readInt();
        userUniId = in.readString();
        fileMd5 = in.readString();
        fileFormat = in.readString();
    }

    public static final Creator<SceneItem> CREATOR = new Creator<SceneItem>() {
        @Override
        public SceneItem createFromParcel(Parcel in) {
            return new SceneItem(in);
        }

        @Override
        public SceneItem[] newArray(int size) {
            return new SceneItem[size];
        }
    };

    public Date getCreateDate() {
        return createDate;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns the cached bitmap if there is one. Otherwise it asks AppPrefs for the image stored
     * under fileMd5 in the Pictures directory and scales it to 200 by 200. If nothing loads, it
     * returns null and tries again on the next call.
     */
    public Bitmap getThumbnail(Context context) {
        if (this.thumbnail != null) {
            return this.thumbnail;
        }

        File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Bitmap image = AppPrefs.getInstance().loadBitmap(fileMd5, file);

        if (image != null) {
            this.thumbnail = BitmapUtil.scale(image, 200.0F, 200.0F);
        }

        return this.thumbnail;
    }

    /**
     * A new scene gets a random UUID as its id and the current time as its creation date;
     * sortIndex keeps its -1.
     */
    public SceneItem(String sceneName, String userUniId) {
        this.userUniId = userUniId;
        this.sceneUniId = UUID.randomUUID().toString();
        this.createDate = new Date();
        this.sceneName = sceneName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSceneUniId() {
        return sceneUniId;
    }

    /**
     * hex selects a one-character label, otherwise two characters are taken. An empty or null name
     * gives "S" or "SC". A name shorter than the limit, which here means a one-letter name with
     * hex false, yields that single letter. For example, "Party" gives "P" with hex and "Pa"
     * without.
     */
    public String getShortName(boolean hex)
    {
        String result = "S";
        if (TextUtils.isEmpty(this.sceneName)) {
            result = hex ? "S" : "SC";
        } else {
            int maxLength = hex ? 1 : 2;

            if (this.sceneName.length() >= maxLength) {
                return this.sceneName.substring(0, maxLength);
            }

            result = this.sceneName.substring(0, 1);
        }
        return result;
    }

    public String getUserUniId() {
        return userUniId;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneUniId(String sceneUniId) {
        this.sceneUniId = sceneUniId;
    }

    public void setUserUniId(String userUniId) {
        this.userUniId = userUniId;
    }

    /**
     * Copies the scene fields and sends an empty image URL. It then loads the scene's detail rows
     * with dao.findByMasterId(sceneUniId) and converts each one, in the order the dao returns
     * them.
     */
    public SOSceneItem toSOSceneItem(SceneDetailItemDao dao){
        SOSceneItem so = new SOSceneItem();
        so.sceneUniId = sceneUniId;
        so.sceneName = sceneName;
        so.fileMd5 = fileMd5;
        so.fileFormat = fileFormat;
        so.sceneImgUrl = "";
        so.userUniId = userUniId;
        so.createDate = createDate;

        so.sceneItems = new ArrayList<>();

        List<SceneAction> detailList = dao.findByMasterId(this.sceneUniId);

        for (SceneAction d : detailList) {
            so.sceneItems.add(d.toSceneDetailItem());
        }

        return so;
    }

    @Override
    public String toString() {
        return "SceneItem [SceneUniId=" + sceneUniId + ", SceneName=" + sceneName + "]";
    }

    /**
     * The order here must match the Parcel constructor. The date is written as its millisecond
     * time, so createDate has to be set before the item is parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneUniId);
        dest.writeString(sceneName);
        dest.writeLong(createDate.getTime());
        dest.writeInt(sortIndex);
        dest.writeString(userUniId);
        dest.writeString(fileMd5);
        dest.writeString(fileFormat);
    }
}
