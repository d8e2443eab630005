/*
 * Abstract base for the app's device models. It wraps the stored DeviceInfo, tracks separate
 * Wi-Fi, cloud and BLE link states, and holds a mutable DeviceState that the colour, CCT,
 * brightness and power setters write into and the getters and display helpers read back.
 * Subclasses supply the device type, capability mask, status mode, names and feature answers.
 * getConnectionStatus folds the three link states into one value, which the status text, the list
 * filters and getPrimaryDevice rely on. Sort and wiring choices are kept per device in AppPrefs
 * under keys built from the MAC address. The methods near the end only forward to the core ones
 * under other names.
 */
package com.welrerio.wifi.Device;

import aa.AssistLightDevice;
import aa.BeadsDeviceInfo;
import aa.ColorCapable;
import aa.ColorTempDeviceType;
import aa.RgbSupported;
import aa.RgbcwDevice;

import android.graphics.Color;
import android.text.TextUtils;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.ModuleType.BaseModuleType;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.UserControl.ucPopupWiringSetting;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;

import util.ColorUtils;

import app.light.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.AppPrefs;

import y9.TabItem;

import z9.ModuleTypeResolver;

public abstract class BaseDeviceInfo implements Serializable {
    /**
     * The stored record this device was built from; isSelected and isRemoteOnlineVersion11 read
     * through it.
     */
    private DeviceInfo deviceInfo;
    private String alias;
    /**
     * User-given name; when it is empty, getName builds a label from the type name and the MAC
     * address.
     */
    private String deviceName;
    /**
     * Filled from DeviceInfo's deviceName, which holds the MAC. It prefixes the AppPrefs keys for
     * sort and wiring type and supplies the suffix of the fallback name.
     */
    private String macAddress;
    private BaseModuleType moduleType;
    private int ledVersion = 0;
    private String firmwareVer = "";
    private int flags = 0;
    /**
     * All three link states start as not found, so a fresh device reports OffLine from
     * getConnectionStatus until one of the setters changes them.
     */
    private ConnectionStatusLocal localStatus = ConnectionStatusLocal.LocalNotFound;
    private ConnectionStatusRemote remoteStatus = ConnectionStatusRemote.RemoteNotFound;
    private ConnectionStatusBle bleStatus = ConnectionStatusBle.BleNotFound;
    private int moduleVersion = 0;
    /**
     * The one listener that setPowerState notifies; setting another replaces it.
     */
    private OnStateChangedListener stateListener;
    protected DeviceState deviceState;

    /**
     * Private, so subclasses have to go through the DeviceInfo constructor.
     */
    private BaseDeviceInfo() {}

    /**
     * The module type comes from the stored record, and the state starts as an all-zero InitEmpty
     * DeviceState, so the state setters have something to write into from the start.
     */
    public BaseDeviceInfo(DeviceInfo info) {
        this.deviceInfo = info;
        this.macAddress = info.getDeviceName();
        this.moduleType = info.getModuleType();
        this.deviceState = new DeviceState(DeviceState.StateDataFromType.InitEmpty);
    }

    /**
     * When the light is on, the text depends on the status mode: dynamic modes add the dynamic
     * label, the no-brightness mode shows only "on", and every other mode appends
     * getBrightnessLabel(). When the light is off, only the off text is shown.
     */
    protected String getStatusText() {
        if (isStateOn()) {
            if (getStatusModeType() == StatusModeType.StatusModeType_Dynamic) {
                return App.getInstance().getString(R.string.main_list_light_on) + ", " + App.getInstance().getString(R.string.str_dynamic);
            } else if (getStatusModeType() == StatusModeType.StatusModeType_NONE_NO_BRIGHT) {
                return App.getInstance().getString(R.string.main_list_light_on);
            } else {
                return App.getInstance().getString(R.string.main_list_light_on) + ", " + getBrightnessLabel();
            }
        } else {
            return App.getInstance().getString(R.string.main_list_light_off);
        }
    }
    
    /**
     * The byte is stored signed, and masking with 0xFF returns 0–255; for example, a stored (byte)
     * 200 reads as -56 and comes back as 200. If there is no state, the result is 0.
     */
    public int getBrightness() {
        if (deviceState == null) {
            return 0;
        }
        byte value = deviceState.brightness.byteValue();
        return value & 0xFF;
    }

    /**
     * Same unsigned conversion as getBrightness, applied to the CCT byte.
     */
    public int getCctValue() {
        if (deviceState == null) {
            return 0;
        }
        byte value = deviceState.cctValue.byteValue();
        return value & 0xFF;
    }

    /**
     * Matches three exact module ids and any id that starts with "HF-A11".
     */
    public static boolean isLpb100Module(BaseModuleType baseModuleType) {
        String moduleId = baseModuleType.moduleId;

        return "HF-LPB100-ZJ002".equals(moduleId)
                || "HF-LPB100-ZJ001".equals(moduleId)
                || "HF-LPB100-ZJ011".equals(moduleId)
                || moduleId.startsWith("HF-A11");
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String value) {
        firmwareVer = value;
    }

    /**
     * Stores the code as the effect speed of the state; this does nothing if there is no state.
     */
    public void setStateDataCode(int dataCode){
        if(deviceState!=null){
            deviceState.setEffectSpeed(dataCode);
        }
    }

    /**
     * Fallback used by getSortingType when nothing is stored yet; subclasses may override it.
     */
    public int getDefaultSortType(){
        return 2;
    }

    public boolean isOverseas() {
        return false;
    }

    /**
     * Records the mode byte in the state. It then switches the power on through setPowerState,
     * which also notifies the listener, unless the subclass reports that it is waiting for an
     * acknowledgement.
     */
    public void setLedStatus(byte tag) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = tag;

        if (!isWaitingForAck()) {
            setPowerState(true);
        }
    }

    public int getLedVersion() {
        return ledVersion;
    }

    public boolean isAkModule() {
        return moduleType.moduleId.startsWith("AK");
    }

    /**
     * 0x21 and 0x41 are 33 and 65; isTypeP and isBrightnessOnlyDevice forward here.
     */
    public static boolean isDeviceType33Or65Or23(int i) {
        return i == 0x21 || i == 0x41 || i == 23;
    }

    /**
     * 0x52 and 0x62 are 82 and 98; isTypeQ and isCctDevice forward here.
     */
    public static boolean isDeviceType82Or98Or22(int i) {
        return i == 0x52 || i == 0x62 || i == 22;
    }

    /**
     * 0x29 and 0x3B are 41 and 59; isTypeR and isRgbCctDevice forward here.
     */
    public static boolean isDeviceType53Or7Or14Or30Or41Or59(int i) {
        return i == 53 || i == 7 || i == 14 || i == 30 || i == 0x29 || i == 0x3B;
    }

    /**
     * Builds a temporary device for the type through DeviceUiFactory with no DeviceInfo and tests
     * whether it is a BeadsDeviceInfo.
     */
    public static boolean isHandlerType(int i) {
        BaseDeviceInfo deviceInfo = DeviceUiFactory.createDevice(i, null);

        return deviceInfo instanceof BeadsDeviceInfo;
    }

    /**
     * The single state that getConnectionStatus derives from the three link fields.
     */
    public enum ConnectionStatus
    {
        Connecting,
        OnlineLocal_BLE,
        OnlineLocal_Wifi_BLE,
        OnLineLocal_Wifi,
        OnLineRemoteOnly,
        OffLine
    }

    public enum StatusModeType {
        StatusModeType_Cool,
        StatusModeType_RGB,
        StatusModeType_RGB_W_Both,
        StatusModeType_Warm,
        StatusModeType_CCT,
        StatusModeType_Dynamic,
        StatusModeType_NONE_NO_BRIGHT,
        StatusModeType_NONE
    }

    /**
     * Each constant carries an int code that getValue returns.
     */
    public enum ConnectionStatusLocal {
        // Wifi
        LocalNotFound(0),
        LocalConnecting(1),
        LocalConnected(2),
        LocalFailed(3);

        int value;

        ConnectionStatusLocal(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum ConnectionStatusRemote {
        // 远程
        RemoteNotFound(0),
        RemoteOnLine(1),
        RemoteOffLine(2);

        int value;

        ConnectionStatusRemote(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConnectionStatusBle {
        // BLE 连接
        BleNotFound(0),
        BleOnline(1),
        BleOffline(2),
        BleConnecting(3);

        int value;

        ConnectionStatusBle(int i) {
            value = i;
        }
    }


    /**
     * The base version appends a fixed "100%" whatever the stored brightness is; subclasses can
     * override it.
     */
    public String getBrightnessLabel() {
        return App.getInstance().getString(R.string.str_Brightness) + "100%";
    }

    /**
     * Picks one of four socket strings from two questions: whether the module supports the newer
     * commands and whether the device is overseas. Because isOverseas returns false here, the base
     * class uses the 8815 or 8805 endpoint unless a subclass overrides it.
     */
    public String getProtocolConfig() {
        if (moduleType.supportsNewCommands()) {
            return isOverseas() ? ServerUrls.tcpEndpoint8816 : ServerUrls.tcpEndpoint8815;
        } else {
            return isOverseas() ? ServerUrls.tcpEndpoint8806 : ServerUrls.tcpEndpoint8805;
        }
    }

    /**
     * Same "TCP,port,host" format, chosen only by isOverseas.
     */
    public String getServerEndpoint() {
        if (isOverseas()) {
            return "TCP,8806,ctrl.device-cloud.example";
        }

        return "TCP,8805,main.device-cloud.example";
    }

    public BaseModuleType getModuleType() {
        return moduleType;
    }

    /**
     * Replaces only this object's module type; the DeviceInfo record keeps its own.
     */
    public void setModuleTypeByName(String value) {
        moduleType = ModuleTypeResolver.resolve(value);
    }

    public boolean isLpb100() {
        return BaseDeviceInfo.isLpb100Module(moduleType);
    }

    public boolean isVariantOneModule() {
        return moduleType.isVariantOne();
    }

    public boolean isZgJ2Module() {
        return moduleType.isZgJ2Module();
    }

    /**
     * The casts are safe because each one follows its instanceof check. The result is true if
     * either the RGBCW or the RGB capability reports itself active.
     */
    public boolean isLightOrLedSubtype() {
        boolean isLedVersionEnabled = false;
        boolean hasRgbOutput = false;
        if (this.isRgbcwDevice()) {
            RgbcwDevice deviceType = (RgbcwDevice) this;
            isLedVersionEnabled = deviceType.isRgbcwEnabled();
        }
        if (this.isRgbSupported()) {
            RgbSupported m = (RgbSupported) this;
            hasRgbOutput = m.hasRgbOutput();
        }
        return isLedVersionEnabled || hasRgbOutput;
    }

    public abstract CandleSupportedType getCandleSupportedType();

    public abstract ArrayList<TabItem> getSceneItems(boolean ignoreDuplicates);

    /**
     * byteValue is signed, so flag bytes above 127 come back negative here, unlike the masked
     * readers above.
     */
    public int getStateFlag() {
        return deviceState == null ? 0 : deviceState.commandFlag.byteValue();
    }

    public void setFlags(int i) {
        flags = i;
    }

    public boolean hasState() {
        return deviceState != null;
    }

    /**
     * True if any single link is up. This can differ from getConnectionStatus: for example, BLE
     * online while Wi-Fi is still connecting gives true here but Connecting there.
     */
    public boolean isOnline() {

        return localStatus == ConnectionStatusLocal.LocalConnected
                || remoteStatus == ConnectionStatusRemote.RemoteOnLine
                || bleStatus == ConnectionStatusBle.BleOnline;
    }

    /**
     * The checks run in order and the first match wins. A Wi-Fi or BLE connection attempt reports
     * Connecting unless the cloud link is online. After that, BLE online takes precedence over
     * Wi-Fi connected, which takes precedence over cloud-only. For example, Wi-Fi connecting with
     * the cloud online gives OnLineRemoteOnly.
     */
    public ConnectionStatus getConnectionStatus() {
        if ((localStatus == ConnectionStatusLocal.LocalConnecting || bleStatus == ConnectionStatusBle.BleConnecting) && remoteStatus != ConnectionStatusRemote.RemoteOnLine) {
            return ConnectionStatus.Connecting;
        }

        if (bleStatus == ConnectionStatusBle.BleOnline) {
            return ConnectionStatus.OnlineLocal_BLE;
        }

        if (localStatus == ConnectionStatusLocal.LocalConnected) {
            return ConnectionStatus.OnLineLocal_Wifi;
        }

        if (remoteStatus == ConnectionStatusRemote.RemoteOnLine) {
            return ConnectionStatus.OnLineRemoteOnly;
        }

        return ConnectionStatus.OffLine;
    }

    public abstract boolean isWaitingForAck();

    public interface OnStateChangedListener {
        void onStateChanged(boolean power);
    }
    public void setStateListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * Reports off when there is no state.
     */
    public boolean isStateOn() {
        if (deviceState == null) {
            return false;
        }
        return deviceState.isOn();
    }

    public int getBaseFeatureCount() {
        return 0;
    }

    protected abstract void initDevice();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo input) {
        deviceInfo = input;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public String getDeviceNameValue() {
        return deviceName;
    }

    /**
     * From module version 11 the stored type is used as is. Older modules renumber types 1–7 (for
     * example, 1 becomes 6 and 3 becomes 1), and any other value becomes 0.
     */
    public int mapWiringType(int type) {
        if (isVersion11Plus()) {
            return type;
        }

        switch (type) {
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 5;
            case 6:
                return 2;
            case 7:
                return 4;
        }

        return 0;
    }

    /**
     * Reads the wiring type saved in AppPrefs and sends it through mapWiringType.
     */
    public int getMappedWiringType() {
        return mapWiringType(getWiringType());
    }

    public void setDeviceNameValue(String value) {
        deviceName = value;
    }

    public int getRbgWType() {
        return getWiringType();
    }

    public abstract int getDeviceType();

    /**
     * The six accepted values are single bits, 2^24 through 2^29. Any other value, including a
     * combination of two of them, returns false.
     */
    public static boolean isSupportedFlag(int i) {
        switch (i) {
            case 134217728:
            case 16777216:
            case 268435456:
            case 536870912:
            case 67108864:
            case 33554432:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null state is ignored, so the current one stays. A DeviceState2 is replaced by whatever
     * DeviceState2.createForType returns for this device's type.
     */
    public void setDeviceState(DeviceState deviceState) {
        if (null == deviceState) {
            return;
        }
        this.deviceState = deviceState;
        if (deviceState instanceof DeviceState2) {
            this.deviceState = DeviceState2.createForType(this.getDeviceType(), (DeviceState2) deviceState);
        }
    }

    /**
     * A null or empty list gives null. The first pass takes the first device that is connected
     * over Wi-Fi or online over BLE. Only if none is found does the second pass take the first
     * device that is online through the cloud.
     */
    public static BaseDeviceInfo getPrimaryDevice(ArrayList<BaseDeviceInfo> deviceInfos) {
        BaseDeviceInfo firstLocalData = null;
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (BaseDeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.localStatus == ConnectionStatusLocal.LocalConnected || deviceInfo.bleStatus == ConnectionStatusBle.BleOnline) {
                    firstLocalData = deviceInfo;
                    break;
                }
            }
            for (BaseDeviceInfo deviceInfo : deviceInfos) {
                if (firstLocalData == null && deviceInfo.remoteStatus == ConnectionStatusRemote.RemoteOnLine) {
                    firstLocalData = deviceInfo;
                    break;
                }
            }
        }
        return firstLocalData;
    }

    public boolean isDualMode() {
        return false;
    }

    /**
     * Keeps the devices whose combined status is local Wi-Fi or BLE, in list order; devices still
     * connecting are left out.
     */
    public static ArrayList<BaseDeviceInfo> filterLocalOnline(ArrayList<BaseDeviceInfo> value) {
        ArrayList<BaseDeviceInfo> localDevices = new ArrayList<>();

        for (BaseDeviceInfo deviceInfo : value) {
            if (
                            deviceInfo.getConnectionStatus() == ConnectionStatus.OnLineLocal_Wifi
                            || deviceInfo.getConnectionStatus() == ConnectionStatus.OnlineLocal_BLE
            ) {
                localDevices.add(deviceInfo);
            }
        }

        return localDevices;
    }

    /**
     * Keeps only the devices that are reachable through the cloud and not locally.
     */
    public static ArrayList<BaseDeviceInfo> filterRemoteOnly(ArrayList<BaseDeviceInfo> value) {
        ArrayList<BaseDeviceInfo> remoteDevices = new ArrayList<>();

        for (BaseDeviceInfo deviceInfo : value) {
            if (
                            deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly
            ) {
                remoteDevices.add(deviceInfo);
            }
        }

        return remoteDevices;
    }

    // An empty list yields false.
    public static boolean areAllSortable(ArrayList<BaseDeviceInfo> list) {
        if (list.size() == 0) {
            return false;
        }
        // Stops at the first device that is not sortable; the base isSortable returns true, so
        // only an overriding subclass can make this false.
        for (BaseDeviceInfo deviceInfo : list) {
            if (!deviceInfo.isSortable()) {
                return false;
            }
        }
        return true;
    }

    public abstract StatusModeType getStatusModeType();
    public abstract ArrayList<ListValueItem> getListValueItems();
    public abstract String getModelName();
    public abstract int getCapabilityFlags();
    public abstract String getTypeName();

    public DeviceState getDeviceState() {
        return deviceState;
    }

    /**
     * True for module version 5 or later; usesDurationPowerCommand relies on it.
     */
    public boolean supportsVersion5Features(){
        return isVersion5Plus();
    }

    // Matches either the device's own type or a non-empty capability mask containing all bits of the given type.
    public boolean supportsDeviceType(int type) {
        // && binds tighter than ||, so the mask test applies only when the mask is non-zero. For
        // example, with a mask of 0x3, type 0x1 matches, because 0x3 & 0x1 equals 0x1.
        return getDeviceType() == type || (getCapabilityFlags() & type) == type && getCapabilityFlags() != 0;
    }

    /**
     * LPB100-family modules always show the unknown-device text whatever their link state. The
     * other cases show connecting, an offline text chosen by the Wi-Fi state (not found or
     * failed), or the on/off text from getStatusText.
     */
    public String getDisplayStatus() {
        if (isLpb100Module(getModuleType())) {
            return App.getInstance().getString(R.string.unknown_device);
        } else if (getConnectionStatus() == ConnectionStatus.Connecting) {
            return App.getInstance().getString(R.string.setup_connecting);
        } else if (getConnectionStatus() == ConnectionStatus.OffLine) {
            if (localStatus == ConnectionStatusLocal.LocalNotFound) {
                return App.getInstance().getString(R.string.main_list_Offline);
            } else if (localStatus == ConnectionStatusLocal.LocalFailed) {
                return App.getInstance().getString(R.string.main_list_ConnectFailed);
            } else {
                return App.getInstance().getString(R.string.main_list_Connecting);
            }
        } else {
            return getStatusText();
        }
    }

    /**
     * -1 is opaque white as an ARGB int.
     */
    public int getDisplayColor() {
        switch (getStatusModeType()) {
            case StatusModeType_Cool:
                return -1;
            case StatusModeType_RGB:
                int rgbColor = getRgbColor();
                return ColorUtils.applyBrightness(rgbColor, 1.0f);
            case StatusModeType_RGB_W_Both:
                int rgbCapableColor = getRgbColor();
                // An RGB value with no saturation is grey or white, so it is shown in the same
                // fixed colour as Warm mode.
                if (ColorUtils.getSaturation(rgbCapableColor) == 0.0f) {
                    return  Color.rgb(255, 197, 143);
                } else {
                    return ColorUtils.applyBrightness(rgbCapableColor, 1.0f);
                }
            case StatusModeType_Warm:
                return Color.rgb(255, 197, 143);
            case StatusModeType_CCT:
                int brightness = getBrightness();
                int cctValue = getCctValue();
                int totalLevel = brightness + cctValue;

                // Guards the division below when both brightness and CCT are zero.
                if (totalLevel == 0) {
                    return -1;
                }

                // The ratio brightness / (brightness + CCT) is mapped from 0–1 onto 2700–6500 and
                // converted to a colour. For example, brightness 100 and CCT 100 give a ratio of
                // 0.5.
                return ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0.0f, 1.0f, 2700.0f, 6500.0f, 1.0f * brightness / totalLevel));
            case StatusModeType_Dynamic:
            case StatusModeType_NONE_NO_BRIGHT:
                return -1;
        }

        return -1;
    }

    public int getDefaultWiringType() {
        return 0;
    }

    /**
     * Resolves the id to a module type and accepts only ZgJ2 modules.
     */
    public static boolean isModuleSupported(String moduleId) {
        BaseModuleType b = ModuleTypeResolver.resolve(moduleId);
        return b.isZgJ2Module();
    }

    /**
     * The key is the MAC followed by "_SortingType"; getDefaultSortType supplies the value when
     * nothing is stored.
     */
    public int getSortingType() {
        return AppPrefs.getInstance().getInt(this.macAddress + "_SortingType", getDefaultSortType());
    }

    public void saveSortingType(int value) {
        AppPrefs.getInstance().saveInt(this.macAddress + "_SortingType", value);
    }

    /**
     * The key is the MAC followed by "_WiringType", and the default comes from
     * getDefaultWiringType. getIcType, getRbgWType and getMappedWiringType all read this stored
     * value.
     */
    public int getWiringType() {
        return AppPrefs.getInstance().getInt(this.macAddress + "_WiringType", getDefaultWiringType());
    }

    public boolean supportsGroups() {
        return false;
    }

    public void saveWiringType(int value) {
        AppPrefs.getInstance().saveInt(this.macAddress + "_WiringType", value);
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * A broader test than isLpb100Module: any HF-LPB100- id counts, as do RDA modules.
     */
    public boolean isLpb100OrRdaModule() {
        return moduleType.moduleId.startsWith("HF-LPB100-")
                || moduleType.moduleId.startsWith("ZJ-RDA");
    }

    /**
     * A null firmware string is treated as empty. Only AK001-ZJ2 and ZJ-RDA modules get a parsed
     * version number and a module family. For every other module the number is 0, and the firmware
     * string is not copied.
     */
    public ModuleDetailInfo buildModuleDetailInfo(String firwareVersion) {
        if (firwareVersion == null) {
            firwareVersion = "";
        }

        String moduleId = getModuleType().moduleId;

        ModuleDetailInfo moduleDetailInfo = new ModuleDetailInfo();

        moduleDetailInfo.deviceType = getDeviceType();
        moduleDetailInfo.macAddress = getMacAddress();
        moduleDetailInfo.moduleID = moduleId;
        moduleDetailInfo.ledversionNum = getLedVersion();

        if (moduleId.startsWith("AK001-ZJ2") || moduleId.startsWith("ZJ-RDA")) {
            try {
                if (!TextUtils.isEmpty(firwareVersion)) {
                    moduleDetailInfo.firmwareVer = firwareVersion;

                    // The number is the part after the first underscore; for example, "XX_12"
                    // gives 12, and a string without an underscore gives 0.
                    String[] verSplit = firwareVersion.split("_");

                    if (verSplit.length > 1) {
                        moduleDetailInfo.firmwareVerNum = Integer.parseInt(verSplit[1]);
                    } else {
                        moduleDetailInfo.firmwareVerNum = 0;
                    }
                }

                if (moduleId.startsWith("AK")) {
                    moduleDetailInfo.moduleType = "AK";
                } else if (moduleId.startsWith("ZJ-RDA")) {
                    moduleDetailInfo.moduleType = "RDA";
                }
            } catch (Exception e) {
                moduleDetailInfo.firmwareVerNum = 0;
                moduleDetailInfo.moduleType = "";
            }
        } else {
            moduleDetailInfo.firmwareVerNum = 0;
        }

        return moduleDetailInfo;
    }

    public void setMacAddressValue(String macAddressValue) {
        macAddress = macAddressValue;
    }

    /**
     * Like the other colour setters, this marks the state with command byte 97. The casts keep
     * only the low 8 bits, so 300 is stored as 44.
     */
    public void setCctAndBrightness(int cctValue, int brightness) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = (byte) 97;
        deviceState.cctValue = (byte)cctValue;
        deviceState.brightness = (byte)brightness;
    }

    public void setCctValue(int cctValue) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = (byte) 97;
        deviceState.cctValue = (byte)cctValue;
    }

    /**
     * Color.red, green and blue already lie in 0–255; they are stored as signed bytes, and
     * getRgbColor masks them back.
     */
    public void setRgbColor(int rgbColor) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = (byte) 97;
        int red = Color.red(rgbColor) & 0xFF;
        int green = Color.green(rgbColor) & 0xFF;
        int blue = Color.blue(rgbColor) & 0xFF;

        deviceState.red = (byte)red;
        deviceState.green = (byte)green;
        deviceState.blue = (byte)blue;
    }

    /**
     * The listener is called only after the state has changed, and only if a state exists.
     */
    public void setPowerState(boolean power) {
        if (deviceState == null) {
            return;
        }
        deviceState.setOn(power);
        if (stateListener != null) {
            stateListener.onStateChanged(power);
        }
    }

    public void setBrightness(int brightness) {
        if (deviceState == null) {
            return;
        }
        deviceState.commandFlag = (byte) 97;
        deviceState.brightness = (byte)brightness;
    }

    public void onStatusChanged(int i) { }

    /**
     * The fallback uses characters 6 to 11 of the MAC, so "AABBCCDDEEFF" gives the type name
     * followed by "DDEEFF"; this expects a MAC of at least 12 characters.
     */
    public String getName() {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        } else {
            String suffix = macAddress.substring(6, 12);
            return this.getTypeName()+ " " + suffix;
        }
    }

    /**
     * Color.rgb sets alpha to fully opaque; with no state the result is 0.
     */
    public int getRgbColor() {
        if (deviceState == null) {
            return 0;
        }
        int red = deviceState.red.byteValue() & 0xFF;
        int green = deviceState.green.byteValue() & 0xFF;
        int blue = deviceState.blue.byteValue() & 0xFF;
        return Color.rgb(red, green, blue);
    }

    public void setLedVersion(int i) {
        ledVersion = i;
    }

    /**
     * These version tests return false when there is no module type, and otherwise compare its
     * versionNumber with the threshold.
     */
    public boolean isVersion5Plus() {
        return getModuleType() != null && getModuleType().versionNumber >= 5;
    }

    public boolean isVersion7Plus() {
        return getModuleType() != null && getModuleType().versionNumber >= 7;
    }

    public boolean isVersion8Plus() {
        return getModuleType() != null && getModuleType().versionNumber >= 8;
    }

    public boolean isVersion9Plus() {
        return getModuleType() != null && getModuleType().versionNumber >= 9;
    }

    public boolean isVersion11Plus() {
        return getModuleType() != null && getModuleType().versionNumber >= 11;
    }

    public boolean isBeadsDevice() {
        return this instanceof BeadsDeviceInfo;
    }

    public boolean isAssistLightDevice() {
        return this instanceof AssistLightDevice;
    }

    public boolean isColorTempDeviceType() {
        return this instanceof ColorTempDeviceType;
    }

    public boolean isColorCapable() {
        return this instanceof ColorCapable;
    }

    public boolean isRgbSupported() {
        return this instanceof RgbSupported;
    }

    public boolean isRgbcwDevice() { return this instanceof RgbcwDevice; }

    public int getDefaultRgbType() {
        return getDefaultWiringType();
    }

    /**
     * Selection is stored on the DeviceInfo record; without one, the device counts as not
     * selected.
     */
    public boolean isSelected() {
        return deviceInfo != null
            ? deviceInfo.isSelected()
            : false;
    }

    public abstract Class<?> getDeviceClass();
    public boolean isSortable() {
        return true;
    }
    public boolean isEnabledByDefault() { return true; }

    public boolean isSupported() { return true; }

    public void setModuleVersion(int value) { moduleVersion = value; }
    public int getModuleVersion() { return moduleVersion; }

    /**
     * Reads the module type from the stored DeviceInfo, not from this object's moduleType, so a
     * change made by setModuleTypeByName does not affect it. It needs the cloud link online,
     * sub-version "4" and version 11 or later.
     */
    public boolean isRemoteOnlineVersion11() {
        if (getRemoteStatus() == ConnectionStatusRemote.RemoteOnLine) {
            BaseModuleType moduleType = getDeviceInfo().getModuleType();
            return moduleType.subVersion.equals("4")
                    && moduleType.versionNumber >= 11;
        }
        return false;
    }

    public ConnectionStatusLocal getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(ConnectionStatusLocal value) {
        localStatus = value;
    }

    public  ConnectionStatusRemote getRemoteStatus() {
        return remoteStatus;
    }

    public void setRemoteStatus(ConnectionStatusRemote value) {
        remoteStatus = value;
    }

    public ConnectionStatusBle getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(ConnectionStatusBle value) {
        bleStatus = value;
    }

    /** The drawable id of the device's list icon. */
    public abstract int getSupportedModes();

    /**
     * The device family for the reset instructions: 1 controller, 2 bulb, 3 socket, 4 switch,
     * 5 floor lamp, 6 device with a button.
     */
    public abstract int getProtocolVersion();

    /** Whether the list row offers the power long-click. */
    public boolean isReady() {
        return false;
    }

    public boolean isWiringSelectable() {
        return false;
    }

    public ArrayList<ucPopupWiringSetting.ListItemValue> getWiringItems() {
        return new ArrayList<>();
    }

    public boolean supportsRgb() {
        return false;
    }

    public boolean isRemoteControllable() {
        return false;
    }

    public boolean supportsPower() {
        return false;
    }

    public boolean isDimmable() {
        return false;
    }

    public boolean isAdvancedLed() {
        return false;
    }

    public boolean isChannelSupported() {
        return false;
    }

    public boolean supportsExtendedFeatures() {
        return false;
    }

    public boolean supportsColorMode() {
        return false;
    }

    public boolean isExtendedVersion() {
        return false;
    }

    public boolean isLegacyVersion() {
        return false;
    }

    public boolean isHighVersion() {
        return false;
    }

    public boolean isBrightnessSupported() {
        return true;
    }

    public boolean hasWiringTypes() {
        return false;
    }

    public static boolean isTypeR(int type) {
        return isDeviceType53Or7Or14Or30Or41Or59(type);
    }

    public static boolean isTypeQ(int type) {
        return isDeviceType82Or98Or22(type);
    }

    public static boolean isTypeP(int type) {
        return isDeviceType33Or65Or23(type);
    }

    /** The LAN address, kept in the alias. */
    public String getAddress() {
        return getAlias();
    }

    public String getIpAddress() {
        return getAlias();
    }

    public int getWiringMode() {
        return getMappedWiringType();
    }

    /** Whether the tab sets offer the candle tab. */
    public boolean getTabOptions() {
        return getCandleSupportedType() != CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    /** The white level of colour-and-white devices, kept in the CCT byte. */
    public int getWhiteLevel() {
        return getCctValue();
    }

    // ---- names the callers use for the members above ------------------------------------------

    public void setPowerOn(boolean power) {
        setPowerState(power);
    }

    /** Stores the mode byte of the state (97 static colour, 96 custom list, 95 mode parameters...). */
    public void setCurrentMode(byte mode) {
        // Goes through setLedStatus, so the light may also be switched on.
        setLedStatus(mode);
    }

    public void setMode(byte mode) {
        setLedStatus(mode);
    }

    /** The warm (white) level is the CCT byte of the state, as {@link #getWhiteLevel()} reads it. */
    public void setWarmValue(int value) {
        setCctValue(value);
    }

    public void setWhiteValue(int value) {
        setCctValue(value);
    }

    public void setWhite(int value) {
        setCctValue(value);
    }

    /** A brightness given as a value and the percentage of it that is lit. */
    public void setBrightnessValues(int value, int percentage) {
        // Multiplies before dividing so integer division loses less; for example, 200 at 50 gives
        // 100.
        setBrightness(value * percentage / 100);
    }

    /** The speed byte of the state (byte 5 of the state reply). */
    public void setSpeed(int speed) {
        // Stored in extraByte, which is separate from the effect speed that setStateDataCode sets;
        // values keep only their low 8 bits.
        if (deviceState == null) {
            return;
        }
        deviceState.extraByte = (byte) speed;
    }

    public void setColor(int rgbColor) {
        setRgbColor(rgbColor);
    }

    public int getCurrentColor() {
        return getRgbColor();
    }

    /**
     * Warm goes into the CCT byte and cold into the brightness byte.
     */
    public void setColorTemperature(int warm, int cold) {
        setCctAndBrightness(warm, cold);
    }

    public void setName(String name) {
        setDeviceNameValue(name);
    }

    public Class<?> getControlActivityClass() {
        return getDeviceClass();
    }

    /** The capability mask; a group offers what all its devices share. */
    public int getTypeMask() {
        return getCapabilityFlags();
    }

    /** Ceiling lights with an assist light. */
    public boolean isSubtypeA() {
        return isAssistLightDevice();
    }

    /** Addressable ("symphony") strips. */
    public boolean isSubtypeH() {
        return isBeadsDevice();
    }

    public boolean isSymphony() {
        return isBeadsDevice();
    }

    public boolean hasBeadsSetting() {
        return isBeadsDevice();
    }

    /** Whether the point count of a strip can be kept: it lives in the state. */
    public boolean supportsSubMode() {
        return isBeadsDevice() && hasState();
    }

    /** The most points a strip may be given (the limit the symphony settings pages check). */
    public int getMaxPixelCount() {
        return 2048;
    }

    /** Controllers whose wiring type is chosen from the five wiring types. */
    public boolean isSubtypeL() {
        return hasWiringTypes();
    }

    public boolean supportsIcType() {
        return hasWiringTypes();
    }

    public boolean needsIcTypeSetup() {
        return hasWiringTypes();
    }

    public int getIcType() {
        return getWiringType();
    }

    public void setIcType(int type) {
        saveWiringType(type);
    }

    /** Controllers whose channel order (wiring) can be chosen, see {@link #getWiringItems()}. */
    public boolean supportsWiringSetting() {
        return isWiringSelectable();
    }

    /** Firmware that takes the wiring through the framed E0 16 command. */
    public boolean usesSymphonyWiringCommand() {
        return isExtendedVersion();
    }

    /** Module version 5 and later switch power through the framed 0x3B command. */
    public boolean usesDurationPowerCommand() {
        return supportsVersion5Features();
    }

    /** Devices that have to be switched on before a scene's colour or mode is sent. */
    public boolean needsPowerOnFirst() {
        return supportsPower();
    }

    public boolean canJoinGroup() {
        return isSortable();
    }

    /** The LAN address (kept in the alias) by the names the callers use. */
    public String getDeviceIp() {
        return getAlias();
    }

    public String getDeviceKey() {
        return getAlias();
    }

    public String getConnection() {
        return getAlias();
    }

    public String getLocalConnection() {
        return getAlias();
    }

    public int getVersionNum() {
        return getLedVersion();
    }

    public ConnectionStatusLocal getConnectionStatusLocal() {
        return getLocalStatus();
    }

    public ConnectionStatusRemote getConnectionStatusRemote() {
        return getRemoteStatus();
    }

    public boolean IsLpb100OrRdaModule() {
        return isLpb100OrRdaModule();
    }

    /** Modules of the AK001-ZJ2 family, set up with the newer AT command sequence. */
    public boolean isNewModule() {
        return isZgJ2Module();
    }

    /** Modules that read their MAC with AT+MACID (sub-version 1). */
    public boolean hasModuleCapability() {
        return isVariantOneModule();
    }

    /** The cloud socket ("TCP,port,host") written to the module. */
    public String getSocketConfig() {
        return getProtocolConfig();
    }

    public boolean supportsSocket() {
        // Unlike the other module checks, this one tolerates a missing module type.
        return moduleType != null && moduleType.hasExtendedFeatures();
    }

    public BaseModuleType getModuleInfo() {
        return getModuleType();
    }

    /** The Wi-Fi modules the app knows (HF-LPB100, RDA, AK001) use the 2.4 GHz band only. */
    public boolean supports5GHz() {
        return false;
    }

    public static boolean isBrightnessOnlyDevice(int type) {
        return isTypeP(type);
    }

    public static boolean isCctDevice(int type) {
        return isTypeQ(type);
    }

    public static boolean isRgbCctDevice(int type) {
        return isTypeR(type);
    }

    /** A tab set is chosen only for one of the six single-capability masks. */
    public static boolean isTimerUnsupported(int type) {
        return !isSupportedFlag(type);
    }

    public static BaseDeviceInfo selectDevice(ArrayList<BaseDeviceInfo> devices) {
        return getPrimaryDevice(devices);
    }

    /** An empty list yields false. */
    public static boolean areAllReady(ArrayList<BaseDeviceInfo> list) {
        // A null list also yields false.
        if (list == null || list.size() == 0) {
            return false;
        }
        for (BaseDeviceInfo deviceInfo : list) {
            if (!deviceInfo.isReady()) {
                return false;
            }
        }
        return true;
    }
}
