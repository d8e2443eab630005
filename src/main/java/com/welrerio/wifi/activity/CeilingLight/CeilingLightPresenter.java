/*
 * Drives the ceiling light screen for a device group, keeping warm, cool and assist levels plus
 * power, assist and CCT flags, all seeded from the first device. Each user action sends a command
 * pair through sendCommands, one for localDevices and one for remoteDevices. It then writes the
 * new values into every device whose state is non-null, updates the fields and repaints the
 * activity. Scene presets come from CeilingLightItem: applying one replays it through
 * setWarmCoolAssist, and saving stores the whole config as JSON in AppPrefs.
 */
package com.welrerio.wifi.activity.CeilingLight;

import android.content.Intent;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.PowerCommand;
import com.welrerio.wifi.COMM.Protocol.SceneCommandPackage;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.CeilingDeviceInfo;
import com.welrerio.wifi.WebService.Models.CeilingLightDetail;
import com.welrerio.wifi.WebService.Models.CeilingLightItem;

import aa.AssistLightDevice;

import app.device.query.CommandBuilder;
import app.util.AppPrefs;

import json.GsonHelper;

import presenter.BasePresenter;

import java.util.ArrayList;

public class CeilingLightPresenter extends BasePresenter<CeilingLightActivity> {
    private boolean assistOn; //辅助灯是否开启
    private boolean powerOn; //是否打开了电源
    private boolean cctActive; //是否开启了某一路灯
    private int warm;// 暖白 [0,255]
    private int cool;// 冷白 [0,255]
    private int assist;// 辅助灯亮度 [0,255]
    private CeilingLightItem lightItem;
    public CeilingLightPresenter(CeilingLightActivity activity, ArrayList<String> macs) {
        super(activity, macs);
        // Runs first so the presets exist; devices.get(0) then needs a non-empty group whose first
        // entry is a CeilingDeviceInfo.
        loadConfig();
        CeilingDeviceInfo deviceInfo = (CeilingDeviceInfo) devices.get(0);
        // Only subtype-A devices carry an assist light, so for others assistOn keeps its default
        // false and the assist bar is hidden below.
        if (deviceInfo.isSubtypeA()) {
            assistOn = ((AssistLightDevice) deviceInfo).getAssistOn();
        }
        powerOn = deviceInfo.isStateOn();
        cctActive = deviceInfo.isCctMode();
       // Cool is seeded from the device brightness, warm from its CCT value and assist from
       // getBaseFeatureCount; setWarmCoolAssist writes warm and cool back through setCctValue and
       // setBrightness.
       this.cool= deviceInfo.getBrightness();
       this.warm=deviceInfo.getCctValue();
        assist=deviceInfo.getBaseFeatureCount();
        activity.setAssistBarVisible(deviceInfo.isSubtypeA());
    }


    /**
     * Changes only presenter state and the screen; the caller sends the command. Turning on with
     * assist at 0 raises it to 255 so something lights, then goes through applyPower(true).
     * Turning off powers the light down only when no warm or cool channel is active; otherwise
     * just the assist icon is cleared.
     */
    private void applyAssist(boolean on) {
        assistOn = on;
        if (on) {
            if (assist==0){
                this.assist=255;
            }
            applyPower(true);
        } else {
            if (!cctActive) {
                applyPower(false);
            } else {
                activity.setAssistIcon(false);
            }
        }
    }

    /**
     * Also state and screen only. Switching on with every level at 0 sets warm to 255. With warm
     * and cool at 0 but, say, assist=40, assistOn is forced true because assist is the only lit
     * channel.
     */
    private void applyPower(boolean on) {
        powerOn = on;
        if (on) {
            if (warm == 0 && cool == 0 && assist == 0) {
                warm = 255;
            } else if (warm == 0 && cool == 0 && assist > 0 && !assistOn) {
                assistOn = true;
            }
        }
        applyState(on);
    }


    /**
     * Builds the 4-byte assist toggle frame: byte 1 is one of two codes chosen by the target
     * state, byte 2 one of two codes chosen by whether the frame is for remote devices.
     */
    private byte[] buildCommand(boolean power, boolean isOnlyRemote) {
        byte[] dataArray = new byte[4];
        dataArray[0] = (byte) 0x73;
        dataArray[1] = (byte) (power ? 0x23 : 0x24);
        dataArray[2] = (byte) (isOnlyRemote ? 0xF0 : 0x0F);
        // The checksum covers all four bytes while the last is still 0, then is stored there.
        dataArray[3] = CommandBuilder.sumChecksum(dataArray, dataArray.length);
        return dataArray;
    }

    private void loadConfig() {
        lightItem = CeilingLightItem.getConfig();
    }

    /**
     * Derives the flags from the levels: power is on when any level is above 0, CCT when warm or
     * cool is, so warm=0, cool=0, assist=40 gives power on and CCT off. When on it leaves the bars
     * alone; when off it zeroes all three.
     */
    private void refreshState() {
        powerOn = (warm > 0 || cool > 0 || assist > 0);
        cctActive = (powerOn && (warm > 0 || cool > 0));
        if (powerOn) {
            activity.setSwitchIcon(true);
            activity.setAssistIcon(assistOn);
        } else {
            activity.setSwitchIcon(false);
            activity.setAssistIcon(false);
            activity.setProgresses(0, 0, 0);
        }
    }


    /**
     * Repaints for an explicit on/off state; unlike refreshState it pushes stored warm and cool to
     * their bars when on, and the assist level only if assistOn.
     */
    private void applyState(boolean on) {
        cctActive = (on && (warm > 0 || cool > 0));
        if (on) {
            activity.setSwitchIcon(true);
            activity.setAssistIcon(assistOn);
            activity.setCoolProgress(cool);
            activity.setWarmProgress(warm);
            if (assistOn) {
                activity.updateAssistIcon(assist);
            }
        } else {
            activity.setSwitchIcon(false);
            activity.setAssistIcon(false);
            activity.setProgresses(0, 0, 0);
        }
    }

    /**
     * Sends mode 3 with all three levels, the remote package flagged true, then mirrors the values
     * into devices and fields before refreshState. setWarm, setCool and setAssist follow the same
     * order with modes 1, 2 and 4, sending the other levels as 0.
     */
    void setWarmCoolAssist(int warm, int cool, int assist) {
         sendCommands(new SceneCommandPackage(localDevices, (byte)3, warm, cool, assist, false),
                 new SceneCommandPackage(remoteDevices, (byte)3, warm, cool, assist, true),
                 true);
        for (BaseDeviceInfo device : devices) {
            CeilingDeviceInfo ceilingDeviceInfo = (CeilingDeviceInfo) device;
            if (device.getDeviceState() != null) {
                ceilingDeviceInfo.setCctValue(warm);
                ceilingDeviceInfo.setBrightness(cool);
                if (device.isSubtypeA()) {
                    ((AssistLightDevice) device).setAssistValue(assist);
                }
            }
        }
        this.warm=warm;
        this.cool=cool;
        this.assist=assist;
        refreshState();
    }

    void setCool(int cool) {
        sendCommands(new SceneCommandPackage(localDevices, (byte) 2, 0, cool, 0, false),
                new SceneCommandPackage(remoteDevices, (byte)2, 0, cool, 0, true),
                true);

        for (BaseDeviceInfo device : devices) {
            CeilingDeviceInfo ceilingDeviceInfo = (CeilingDeviceInfo) device;
            if (device.getDeviceState() != null) {
                ceilingDeviceInfo.setBrightness(cool);
            }
        }
        this.cool=cool;
        refreshState();
    }

    /**
     * Only warm changes; stored cool and assist still count in refreshState, so with cool=100,
     * setting warm to 0 keeps power on.
     */
    void setWarm(int warm) {
        sendCommands(new SceneCommandPackage(localDevices, (byte) 1, warm, 0,0, false),
                new SceneCommandPackage(remoteDevices, (byte)1, warm,0,0, true),
                true);

        for (BaseDeviceInfo device : devices) {
            CeilingDeviceInfo ceilingDeviceInfo = (CeilingDeviceInfo) device;
            if (device.getDeviceState() != null) {
                ceilingDeviceInfo.setCctValue(warm);
            }
        }

        this.warm=warm;
        refreshState();
    }

    /**
     * The bars are set afterwards because refreshState does not move them while the light stays
     * on; the other scene methods do the same with their own preset.
     */
    void applyFocusScene() {
        CeilingLightDetail focus = this.lightItem.focus;
        setWarmCoolAssist(focus.warm, focus.cool, focus.assist);
        this.activity.setProgresses(focus.warm, focus.cool, focus.assist);
    }
    void applyMovieScene() {
        CeilingLightDetail movie = this.lightItem.movie;
        setWarmCoolAssist(movie.warm, movie.cool, movie.assist);
        this.activity.setProgresses(movie.warm, movie.cool, movie.assist);
    }

    void applyNightLightScene() {
        CeilingLightDetail nightLight = this.lightItem.nightLight;
        setWarmCoolAssist(nightLight.warm, nightLight.cool, nightLight.assist);
        this.activity.setProgresses(nightLight.warm, nightLight.cool, nightLight.assist);
    }
    void applyReadScene() {
        CeilingLightDetail read=lightItem.read;
         setWarmCoolAssist(read.warm, read.cool, read.assist);
         activity.setProgresses(read.warm,read.cool,read.assist);
    }

    /**
     * Repaints from stored flags and levels without sending any command; when off the bars show 0
     * but the stored levels are kept.
     */
    void applyCurrentState() {
        if (powerOn) {
            activity.setSwitchIcon(true);
            activity.setAssistIcon(assistOn);
            activity.setProgresses(warm, cool, assist);
        } else {
            activity.setSwitchIcon(false);
            activity.setAssistIcon(false);
            activity.setProgresses(0, 0, 0);
        }
    }

    int getAssist(){
        return assist;
    }

    BaseDeviceInfo getFirstDevice(){
        return devices.get(0);
    }

    /**
     * !assistOn is read before applyAssist changes the field, so frames, device flags and screen
     * all target the same new state. An empty list gets no frame, and devices with a null state
     * get no command item.
     */
    void toggleAssist(){
        CommandPackage local = new CommandPackage();
        CommandPackage remote = new CommandPackage();
         if (localDevices.size()>0){
             byte[] data= buildCommand(!assistOn, false);
             for (BaseDeviceInfo deviceInfo : localDevices) {
                 if (deviceInfo.getDeviceState() != null) {
                     local._deviceCommandItems.add(new CommandPackage.CommandItem(deviceInfo, data));
                 }
             }
         }
        if (remoteDevices.size() > 0) {
            byte[] data = buildCommand(!assistOn, true);
            for (BaseDeviceInfo deviceInfo : remoteDevices) {
                if (deviceInfo.getDeviceState() != null) {
                    remote._deviceCommandItems.add(new CommandPackage.CommandItem(deviceInfo, data));
                }
            }
        }
         sendCommands(local,remote,true);
        for (BaseDeviceInfo deviceInfo : devices) {
            if (deviceInfo.getDeviceState() != null) {
                if (deviceInfo.isSubtypeA()) {
                    ((AssistLightDevice) deviceInfo).setAssistOn(!assistOn);
                }
            }
        }
        applyAssist(!assistOn);
    }

    void openTimerList() {
        Intent intent = new Intent(activity, ActivityCMDTimerList.class);
        intent.putExtra("DEVICE_TITLE", activity.getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("GROUP_DEVICE_MAC", groupMacs);
        intent.putExtra("WIRING_TYPE", wiringType);
        activity.startActivity(intent);
    }

    /**
     * As in toggleAssist, !powerOn is taken before applyPower flips powerOn, so command, device
     * states and screen agree.
     */
    void togglePower() {
        sendCommands(new PowerCommand(localDevices, !powerOn),
                new PowerCommand(remoteDevices, !powerOn),
                true);
        for (BaseDeviceInfo info : devices) {
            if (info.getDeviceState() != null) {
                info.setPowerState(!powerOn);
            }
        }
        applyPower(!powerOn);
    }

   /**
    * Copies only current warm and cool into the preset, leaving its assist as loaded, then
    * reserializes the whole CeilingLightItem; the other save methods differ only in the preset
    * they touch.
    */
   void saveFocusScene(){
        CeilingLightDetail scene = lightItem.focus;
        scene.warm = warm;
        this.lightItem.focus.cool = cool;
        AppPrefs.getInstance().saveString("CEILING_LIGHT_CONFIG", GsonHelper.getInstance().toJson(this.lightItem));
        activity.showToast(App.getResourceString(R.string.TIMER_Edit_save_successful));
    }
    void saveMovieScene(){
        CeilingLightDetail scene = lightItem.movie;
        scene.warm = warm;
        this.lightItem.movie.cool = cool;
        AppPrefs.getInstance().saveString("CEILING_LIGHT_CONFIG", GsonHelper.getInstance().toJson(this.lightItem));
        activity.showToast(App.getResourceString(R.string.TIMER_Edit_save_successful));
    }
    void saveNightLightScene() {
        CeilingLightDetail scene = lightItem.nightLight;
        scene.warm = warm;
        this.lightItem.nightLight.cool = cool;
        AppPrefs.getInstance().saveString("CEILING_LIGHT_CONFIG", GsonHelper.getInstance().toJson(this.lightItem));
        activity.showToast(App.getResourceString(R.string.TIMER_Edit_save_successful));
    }

    void saveReadScene(){
        CeilingLightDetail scene = lightItem.read;
        scene.warm = warm;
        this.lightItem.read.cool = cool;
        AppPrefs.getInstance().saveString("CEILING_LIGHT_CONFIG", GsonHelper.getInstance().toJson(this.lightItem));
        activity.showToast(App.getResourceString(R.string.TIMER_Edit_save_successful));
    }

    void setAssist(int value) {
        sendCommands(new SceneCommandPackage(localDevices, (byte) 4, 0, 0,value, false),
                new SceneCommandPackage(remoteDevices, (byte)4,0,0,value, true),
                true);
        for (BaseDeviceInfo device : devices) {
            CeilingDeviceInfo ceilingDeviceInfo = (CeilingDeviceInfo) device;
            if (device.getDeviceState() != null) {
                ceilingDeviceInfo.onStatusChanged(value);
            }
        }
        this.assist=value;
        refreshState();
    }


}
