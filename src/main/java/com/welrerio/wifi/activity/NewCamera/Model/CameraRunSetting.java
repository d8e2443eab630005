/*
 * Holds the settings for a camera run: the focus box size in pixels, the wave type as a plain int
 * and the box's aspect ratio. Being Serializable, the whole object, Ratio enum included, can be
 * written out with Java serialization.
 */
package com.welrerio.wifi.activity.NewCamera.Model;

import com.welrerio.wifi.activity.NewCamera.View.TakeFocusView;

import java.io.Serializable;

public class CameraRunSetting  implements Serializable {

    /**
     * 属性
     */

    private int focusHeight;
    private int focusWidth ;
    /**
     * A plain int; WaveTypeEnum.fromValue maps 1 to 4 back to an enum constant and returns null
     * for anything else.
     */
    private int waveType;
    private TakeFocusView.Ratio ratio;

    public int getWaveType() {
        return waveType;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public TakeFocusView.Ratio getRatio() {
        return ratio;
    }

    public void setWaveType(int waveType) {
        this.waveType = waveType;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setRatio(TakeFocusView.Ratio ratio) {
        this.ratio = ratio;
    }
}
