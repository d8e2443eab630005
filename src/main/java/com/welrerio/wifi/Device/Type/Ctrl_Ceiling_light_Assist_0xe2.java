/*
 * Extends the ceiling light type with an assist light kept inside the shared DeviceState. The
 * assist level lives in the blue byte, and its on/off flag lives in extraByte as 35 for on and 36
 * for off. onStatusChanged writes the level, derives the flag from it through setPowerFlag, and
 * re-runs initDevice. getStatusText then reads these values back into a localized template.
 */
package com.welrerio.wifi.Device.Type;

import aa.AssistLightDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.ArrayList;

import app.util.AppPrefs;
import y9.TabItem;

public class Ctrl_Ceiling_light_Assist_0xe2 extends Ctrl_Ceiling_light_0xe1 implements AssistLightDevice {
    public Ctrl_Ceiling_light_Assist_0xe2(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getDeviceType() {
        return 226;
    }

    @Override
    public int getProtocolVersion() {
        return 1;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.type_ceiling_assist);
    }

    @Override
    public ArrayList<TabItem> getSceneItems(final boolean z) {
        return null;
    }


    @Override
    public int getBaseFeatureCount() {
        DeviceState deviceState = this.deviceState;
        return deviceState == null ? 0 : deviceState.blue.byteValue() & 255;
    }

    @Override
    public String getStatusText() {
        if (deviceState == null) {
            return "Offline";
        }
        // The per-MAC preference decides whether the {AW} token is filled; when it is off, any
        // {AW} in the template is left as it is.
        final boolean assistLightSupport = AppPrefs.getInstance().isCeilingLightAssistOn(getMacAddress());
        String replace = App.getResourceString(R.string.TIMER_modeRunMode_CEILING);
        if (isCctMode()) {
            // Integer division truncates the percentages, for example a CCT value of 128 gives
            // 12800 / 255 = 50, so "{WW}" becomes "50%".
            replace = replace.replace("{WW}", (getCctValue() * 100 / 255) + "%").replace("{CW}", (getBrightness() * 100 / 255) + "%");
        } else {
            replace = replace.replace("{WW}", "0%").replace("{CW}", "0%");
        }
        if (assistLightSupport) {
            if (isAssistOn()) {
                replace = replace.replace("{AW}", (getBaseFeatureCount() * 100 / 255) + "%");
            } else {
                replace = replace.replace("{AW}", "0%");
            }
        }
        return replace;
    }


    @Override
    public boolean isAssistOn() {
        if (this.deviceState == null) {
            return false;
        }
        // Only the exact value 35 counts as on; 36 and any other byte, including a state never set
        // through setPowerFlag, read as off.
        return this.deviceState.extraByte.byteValue() == 35;
    }

    @Override
    public void onStatusChanged(int i) {
        // Stores the level, turns the assist flag on for any positive level and off for 0 or
        // below, then re-initialises. setPowerFlag already calls initDevice, so initDevice runs
        // twice on each call.
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return;
        }
        deviceState.blue = (byte) i;
        setPowerFlag(i > 0);
        initDevice();
    }

    @Override
    public void setPowerFlag(boolean z) {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return;
        }
        // 35 = assist light on, 36 = off
        deviceState.extraByte = (byte) (z ? 35 : 36);
        initDevice();
    }
}
