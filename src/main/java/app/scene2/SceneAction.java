/*
 * One step of a scene: a target with device type, mode type and up to four int values plus a
 * string. describeAction turns the type pair into a localised label, and getColor rebuilds an RGB
 * colour for colour modes. toSceneDetailItem copies the fields into the web-service model.
 */
package app.scene2;

import android.graphics.Color;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.SOSceneDetailItem;

import java.util.Date;

public class SceneAction {

    public String name;
    public String uniId;
    public String targetUniId;
    public int deviceType;
    public int modeType;
    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public String value5;
    /**
     * Defaults to 0, while recDate and lastUpdateDate below default to the time of creation.
     */
    public int targetType = 0;
    public Date recDate = new Date();
    public Date lastUpdateDate = new Date();

    /**
     * Picks a string resource by mode type. Modes 0 and 1 give off and on, using switch_off or
     * switch_on for device types 11, 25 and 147 to 151. Mode 2 or 8 gives RGB, 3 warm, 4 or 10
     * CCT, 5 function, 6 custom mode and 7 brightness. Any other mode returns an empty string
     * without reading resources, e.g. (25, 0) gives switch_off and (3, 9) gives an empty string.
     */
    public static String describeAction(int i, int i2) {
        int i3;
        if (i2 != 0) {
            if (i2 == 1) {
                if (i != 151 && i != 25 && i != 11 && i != 147 && i != 148 && i != 149 && i != 150) {
                    i3 = R.string.TIMER_Edit_Action_On;
                    return App.getInstance().getString(i3);
                }
                i3 = R.string.switch_on;
                return App.getInstance().getString(i3);
            } else if (i2 != 2 && i2 != 8) {
                if (i2 != 3) {
                    if (i2 != 4 && i2 != 10) {
                        if (i2 != 5) {
                            if (i2 == 6) {
                                i3 = R.string.str_custom_mode;
                                return App.getInstance().getString(i3);
                            } else if (i2 != 7) {
                                return "";
                            } else {
                                i3 = R.string.TIMER_Edit_Action_brightness;
                                return App.getInstance().getString(i3);
                            }
                        }
                        i3 = R.string.TIMER_Edit_Action_Function;
                        return App.getInstance().getString(i3);
                    }
                    i3 = R.string.TIMER_Edit_Action_CCT;
                    return App.getInstance().getString(i3);
                }
                i3 = R.string.TIMER_Edit_Action_Warm;
                return App.getInstance().getString(i3);
            }
        } else if (i != 151 && i != 25 && i != 11 && i != 147 && i != 148 && i != 149 && i != 150) {
            i3 = R.string.TIMER_Edit_Action_Off;
            return App.getInstance().getString(i3);
        } else {
            i3 = R.string.switch_off;
            return App.getInstance().getString(i3);
        }
        return App.getInstance().getString(R.string.TIMER_Edit_Action_RGB);
    }

    public String getDescription() {
        return describeAction(this.deviceType, this.modeType);
    }

    /**
     * Only modes 2 and 8 carry a colour, read as red, green and blue from value1 to value3 with
     * full alpha, e.g. 255, 128, 0 gives 0xFFFF8000; other modes return 0.
     */
    public int getColor() {
        int i = this.modeType;
        if (i != 2 && i != 8) {
            return 0;
        }
        return Color.rgb(this.value1, this.value2, this.value3);
    }

    /**
     * name is not copied, and the two Date objects are shared with the new item rather than
     * duplicated.
     */
    public SOSceneDetailItem toSceneDetailItem() {
        SOSceneDetailItem sOSceneDetailItem = new SOSceneDetailItem();
        sOSceneDetailItem.uniId = this.uniId;
        sOSceneDetailItem.targetUniId = this.targetUniId;
        sOSceneDetailItem.deviceType = this.deviceType;
        sOSceneDetailItem.targetType = this.targetType;
        sOSceneDetailItem.modeType = this.modeType;
        sOSceneDetailItem.value1 = this.value1;
        sOSceneDetailItem.value2 = this.value2;
        sOSceneDetailItem.value3 = this.value3;
        sOSceneDetailItem.value4 = this.value4;
        sOSceneDetailItem.value5 = this.value5;
        sOSceneDetailItem.recDate = this.recDate;
        sOSceneDetailItem.lastUpdateDate = this.lastUpdateDate;
        return sOSceneDetailItem;
    }
}
