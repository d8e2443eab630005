/*
 * Drives a device-details screen: it loads firmware version info, checks for updates, reads Wi-Fi
 * signal strength and renames the device. Version and strength queries go to the device directly
 * when it is on the local network and through the server otherwise, and results are pushed back to
 * the view. A load fills moduleDetail, and that triggers the update check that fills updateInfo.
 * startUpgrade needs both, so loadDeviceInfo must finish first.
 */
package ui.deviceinfo;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.DeviceInfo.AccessibilityActivity;
import com.welrerio.wifi.activity.DeviceInfo.OTAActivity;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import app.christmas.CustomModeRepository;
import app.christmas.DeviceStore;
import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import util.HexUtils;
import device.config.ModuleAtCommands;
import logging.DebugLogger;
import callback.RequestErrorCallback;
import presenter.BasePresenter;
import result.Result2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class DeviceInfoPresenter extends BasePresenter<DeviceInfoActivity> {
    private final BaseDeviceInfo device;
    /**
     * Version details from the last successful load; null until then, and required by startUpgrade
     * and startOta.
     */
    private ModuleDetailInfo moduleDetail;
    /**
     * Result of the last update check. It is null until a check succeeds and is reset to null when
     * a check fails, so startUpgrade does nothing after a failed check.
     */
    private SOUpdateInfo updateInfo;

    public DeviceInfoPresenter(BaseDeviceInfo device, DeviceInfoActivity view) {
        super(view);
        this.device = device;
    }

    /**
     * Shared last step of both rename paths: it stores the name through DeviceStore, updates the
     * in-memory device and the view, then sends a device-state-changed notification.
     */
    private void updateDeviceName(String newName) {
        view.dismissLoading();
        DeviceStore.updateDeviceName(device , newName, App.getInstance(),null);

        device.setDeviceNameValue(newName);
        view.setDeviceName(newName);
        ConnectionManager.getCurrent().NotifyChanged(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged);
    }

    /**
     * Called from the confirmation dialog, where false does nothing. It reads moduleDetail and
     * updateInfo, which startUpgrade has already checked are non-null.
     */
    private void startOta(boolean ok) {
        if (ok) {
            Intent intent = new Intent(view, OTAActivity.class);
            intent.putExtra("ModuleDetailInfo", moduleDetail);
            intent.putExtra("macAddress", device.getMacAddress());
            intent.putExtra("TimeOut", this.updateInfo.timeoutSeconds);
            view.startActivityForResult(intent, 99);
        }
    }

    /**
     * Body of the local version query: it emits the result of a firmware-version command sent to
     * the device's IP for its module type code, and onLocalDeviceInfo casts that emission to
     * Result2.
     */
    private void emitStatusPacket(ObservableEmitter emitter) {
        emitter.onNext(ModuleAtCommands.getFirmwareVersion(this.device.getIpAddress(), this.device.getModuleType().getCode()));
    }

    private void onLocalDeviceInfo(Object statusArgs) {
        view.dismissLoading();
        Result2 pair = (Result2) statusArgs;
        // Only code 0 counts as success with a firmware string. Any other code shows a detail
        // built from an empty string and skips the update check.
        if (pair.getCode() == 0) {
            ModuleDetailInfo detail = device.buildModuleDetailInfo((String) pair.getData());
            moduleDetail = detail;
            view.setVersionText(detail.toString());
            loadUpdateInfo(moduleDetail);
        } else {
            view.setVersionText(device.buildModuleDetailInfo("").toString());
        }
    }

    private void onRemoteModuleInfo(SOModuleItem item) {
        view.dismissLoading();
        // The server's LED version and module type are applied to the device first, so the detail
        // build and the supportsOta check in loadUpdateInfo see them.
        device.setStateDataCode(item.ledVersionNum);
        device.setModuleTypeByName(item.moduleID);
        ModuleDetailInfo detail = device.buildModuleDetailInfo(item.firmwareVer);
        moduleDetail = detail;
        view.setVersionText(detail.toString());
        // Unlike the local path, a remote load checks for updates only when the device reports
        // isRemoteOnlineVersion11.
        if (device.isRemoteOnlineVersion11()) {
            loadUpdateInfo(moduleDetail);
        }
    }

    private void onUpdateInfo(SOUpdateInfo info) {
        view.dismissLoading();
        updateInfo = info;
        DebugLogger.log("TAG", "=========updateInfo:" + new Gson().toJson(updateInfo));
        view.showUpdateAvailable(updateInfo.hasNewVersion);
    }

    private void emitQueryPacket(ObservableEmitter emitter) {
        // Sends the color-codes command and expects a 14-byte reply, from which the strength
        // handlers read index 6.
        emitter.onNext(DeviceQueries.sendBytesExpectLength(device, CommandBuilder.buildColorCodes(), 14));
    }

    private void onLocalWifiStrength(Object result2) {
        Result2 pair = (Result2) result2;
        // The reply must hold at least 7 bytes. The value is also cached under the MAC followed by
        // SAVE_WIFI_STRENGTH, so MAC m gives the key mSAVE_WIFI_STRENGTH.
        view.setSignalStrength(((byte[]) pair.getData())[6]);
        AppPrefs.getInstance().saveInt(device.getMacAddress() + "SAVE_WIFI_STRENGTH", ((byte[]) pair.getData())[6]);
    }

    private void onRemoteWifiStrength(String s) {
        // The server returns the reply as a hex string. After decoding, it uses the same index 6
        // and cache key as the local path.
        byte[] bytes = HexUtils.hexToBytes(s);
        view.setSignalStrength(bytes[6]);
        AppPrefs.getInstance().saveInt(device.getMacAddress() + "SAVE_WIFI_STRENGTH", bytes[6]);
    }

    private void onRenameInput(String newName) {
        renameDevice(device.getMacAddress(), newName);
    }

    private void onRenameSuccess(String newName, Boolean success) {
        updateDeviceName(newName);
    }

    private void loadUpdateInfo(ModuleDetailInfo detail) {
        // Modules without support get no check, and updateInfo stays as it was. The loading dialog
        // shown below is dismissed by either handler.
        if (!device.getModuleType().supportsOta()) {
            return;
        }
        view.showLoadingDialog(R.string.txt_Loading);
        view.bindLifecycle(WebServiceClient.checkNewVersion(detail)).subscribe(
                info -> onUpdateInfo(info),
                new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException exception) {
                        view.dismissLoading();
                        view.showUpdateAvailable(false);
                        updateInfo = null;
                    }
                }
        );
    }

    public void queryWifiStrength() {
        Observable observable;
        io.reactivex.functions.Consumer consumer;
        RequestErrorCallback errorCallback;

        // A local connection takes priority over a remote one. With neither, nothing is sent and
        // the view is not updated.
        if (device.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected) {
            observable = view.applySchedulers(Observable.create(emitter -> emitQueryPacket(emitter)));
            consumer = pair -> onLocalWifiStrength(pair);
            errorCallback = new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException err) {
                    view.showStrengthLoadFailed();
                }
            };
        } else if (device.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
            observable = view.bindLifecycle(WebServiceClient.sendRequestCommand(device.getMacAddress(), CommandBuilder.buildColorCodes(), 14));
            consumer = data -> onRemoteWifiStrength((String) data);
            errorCallback = new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException err) {
                    view.showStrengthLoadFailed();
                }
            };
        } else {
            return;
        }
        observable.subscribe(consumer, errorCallback);
    }

    public void showRenameDialog() {
        String hint = device.getName();
        // Prefills the current name. The entered text goes to onRenameInput, which renames using
        // the device's own MAC.
        view.showInputDialog("", this.view.getString(R.string.LIST_Type_Device_rename), hint,
                this::onRenameInput);
    }

    public void renameDevice(String macAddress, String newName) {
        view.showLoading();
        // Logged-in users rename on the server and apply the name locally only when the request
        // succeeds. Otherwise the name is saved locally at once. Both paths end in
        // updateDeviceName, which dismisses the loading shown above.
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            SODeviceNameInfo params = new SODeviceNameInfo();
            params.deviceName = newName;
            params.macAddress = macAddress;

            this.view.bindLifecycle(WebServiceClient.updateDeviceName(params)).subscribe(
                    result -> onRenameSuccess(newName, result),
                    new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException err) {
                            view.dismissLoading();
                            view.showRequestError(err);
                        }
                    });
        } else {
            CustomModeRepository.saveDeviceName(App.getInstance(), macAddress, newName);
            updateDeviceName(newName);
        }
    }

    public void startUpgrade() {
        // This needs a successful check that reports a new version and a loaded moduleDetail. If
        // anything is missing, or the new version string is empty, it returns silently.
        if (this.updateInfo != null && this.updateInfo.hasNewVersion) {
            if (this.moduleDetail != null) {
                if (TextUtils.isEmpty(this.updateInfo.firmwareVerStr_New)) {
                    return;
                }
                // Remote v11 devices hand off to a Flutter screen with the current and target
                // details, the update notes and the device ID. Both branches use request code 99.
                if (device.isRemoteOnlineVersion11()) {
                    final ModuleDetailInfo updateDetailInfo = ModuleDetailInfo.fromDeviceInfo(moduleDetail.deviceType, moduleDetail.moduleType, updateInfo);
                    String updateContent = updateInfo.content;
                    Intent intent = FlutterUtil.createRemoteOtaIntent(this.view, moduleDetail, updateDetailInfo, updateContent);
                    intent.putExtra("deviceId", device.getDeviceInfo().getDeviceId());
                    this.view.startActivityForResult(intent, 99);
                } else {
                    // A string made only of underscores splits to an empty array, hence the length
                    // check. The label is the text before the first underscore, then .v, the new
                    // LED version, a dot and the new firmware number: AB_12 with 3 and 5 gives
                    // AB.v3.5.
                    String[] split = this.updateInfo.firmwareVerStr_New.split("_");
                    int length = split.length;
                    if (length <= 0) {
                        return;
                    }

                    String versionNumb = split[0] + ".v" + this.updateInfo.ledversionNum_New + "." + this.updateInfo.firmwareVerNum_New;
                    // The label replaces the {%@} placeholder in the localized question, and
                    // confirming calls startOta(true).
                    this.view.showConfirmDialog("", App.getInstance().getString(R.string.ota_question).replace("{%@}", versionNumb), null, null, ok -> {
                        startOta(ok);
                    });
                }
            }
        }
    }

    public void openAccessibilitySettings() {
        final Intent intent = new Intent(this.view, AccessibilityActivity.class);
        intent.putExtra("macAddress", device.getMacAddress());
        view.startActivity(intent);
    }

    public void loadDeviceInfo() {
        if (device == null) {
            return;
        }
        view.showLoadingDialog(R.string.txt_Loading);
        // Only local Wi-Fi connections query the device directly and show the IP section. Every
        // other status asks the server for this MAC and hides that section.
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            view.showIpInfo();
            view.applySchedulers(Observable.create(emitter -> emitStatusPacket(emitter)))
                    .subscribe(statusArgs -> onLocalDeviceInfo(statusArgs),
                            new RequestErrorCallback() {
                                @Override
                                public void onError(RequestErrorException err) {
                                    view.dismissLoading();
                                    // If either path fails, the version text falls back to a
                                    // detail built from an empty string, as in the non-zero local
                                    // case, and no update check runs.
                                    view.setVersionText(device.buildModuleDetailInfo("").toString());
                                }
                            });
        } else {
            view.hideIpInfo();
            view.bindLifecycle(WebServiceClient.getOneDeviceAndState("LiteWRX", device.getMacAddress())).subscribe(
                    item -> onRemoteModuleInfo(item),
                    new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException err) {
                            view.dismissLoading();
                            view.setVersionText(device.buildModuleDetailInfo("").toString());
                        }
                    });
        }
    }
}
