/*
 * Backs the screen that edits one scene: the list of devices in the scene, the action each one
 * performs, and the scene's name and picture. sceneDevices holds the rows shown on screen. Each
 * picker popup writes its result into those rows through an apply method, which sets modeType and
 * value1..value5 and then turns on the save menu item. Rows the user deletes move to
 * deletedDevices until saveScene2 stores everything. Logged-in users go through the web service
 * and a local copy is kept from the server reply. Otherwise the local DAOs and
 * CustomModeRepository are written directly, and a SceneChangedEvent tells other screens that the
 * scene changed.
 */
package com.welrerio.wifi.activity.Scene.sceneEdit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.ColorListProtocol;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.CeilingDeviceInfo;
import com.welrerio.wifi.Device.BaseType.StandardCCTDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.Type.ChristmasLight_0x10;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA6;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA9;
import com.welrerio.wifi.Device.Type.PlantLight_0x18;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SoCustomMode;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.Scene.sceneIcon.SceneIconActivity;
import com.welrerio.wifi.flutter.bean.CustomPickerParams;
import com.welrerio.wifi.flutter.bean.MultiColorPickerParams;
import com.welrerio.wifi.flutter.bean.PlantLightPickerParams;

import aa.ChannelDevice;
import device.SymphonyControl;

import app.popup.ActionSheetPopup;
import app.popup.CandlePopup;
import app.popup.CctModePopup;
import app.popup.CeilingAssistPopup;
import app.popup.ColorPickerDialog;
import popup.ListPickerPopup;
import app.popup.ModeBrightnessPopup;
import app.popup.RgbwPopup;
import app.popup.WarmPopup;

import app.scene.SceneImageService;
import app.scene.WebServiceClient;

import app.scene2.Scene;
import app.scene2.SceneAction;
import app.scene2.SceneGroup;
import app.scene2.SceneItem2;

import app.device.query.CommandBuilder;
import app.device.query.ColorEffectCommand;

import app.christmas.ChristmasModes;
import app.christmas.CustomModeRepository;
import app.christmas.DeviceStore;
import app.christmas.SceneDetailItemDao;
import app.christmas.SceneItemDao;
import app.christmas.SymphonyHelper;

import app.db.BaseDao;
import app.util.AppPrefs;

import com.welrerio.wifi.LwlEventBus.EventBus;
import events.SceneChangedEvent;

import util.ColorUtils;
import util.HexUtils;
import utils.PasswordEncoder;

import json.GsonHelper;
import callback.RequestErrorCallback;

import presenter.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Each apply method uses the modeType codes 0 off, 1 on, 2 RGB, 3 warm white, 4 CCT, 5 built-in
 * mode, 6 custom command, 7 brightness, 8 RGBW, 9 ceiling color and 10 CCT ratio. The menu in
 * showDeviceModes uses the same numbers to choose the picker.
 */
public class SceneEditPresenter extends BasePresenter<SceneEditActivity> {

    /**
     * Rows currently in the scene, in display order. The apply methods change these objects in
     * place, and saveScene2 or saveDevices stores them.
     */
    private ArrayList<SceneAction> sceneDevices = new ArrayList<>();

    private SceneItem sceneItem;
    /**
     * Rows removed through showItemMenu. Only their uniId is used later: it is sent as a delete id
     * to the server, or deleted from the local detail DAO.
     */
    private ArrayList<SceneAction> deletedDevices = new ArrayList<SceneAction>();

    public SceneEditPresenter(SceneEditActivity activity, SceneItem sceneItem) {
        super(activity);
        this.sceneItem = sceneItem;
    }

    /**
     * Appends the stored rows for this scene to sceneDevices and hands the list to the activity.
     * The call to saveScene then shows the scene name or picture and chooses between the list and
     * the empty view; it stores nothing.
     */
    void loadDevices() {
        sceneDevices.addAll(CustomModeRepository.getDeviceGroups(activity, sceneItem.getSceneUniId()));
        activity.setScenes(sceneDevices);
        saveScene();
    }

    /**
     * Wraps the single row in a list so it can share the mode menu used for whole device-type
     * groups.
     */
    void editItem(int index) {
        ArrayList<SceneAction> devices = new ArrayList<>();
        devices.add(sceneDevices.get(index));
        showDeviceModes(devices);
    }

    /**
     * Copies a device's live state into a new row, so a device added to the scene starts with the
     * action it is showing now. A missing device or state gives power-off.
     */
    private void applyDeviceState(SceneAction sceneDetailItem, BaseDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            setPowerState(sceneDetailItem, false);
            return;
        }
        DeviceState deviceState = deviceInfo.getDeviceState();
        if (deviceState == null) {
            setPowerState(sceneDetailItem, false);
            return;
        }
        // An offline device ends up as power-off here, because the condition includes isOnline(),
        // which is false in this branch.
        if (!deviceInfo.isOnline()) {
            setPowerState(sceneDetailItem, deviceInfo.isStateOn() && deviceInfo.isOnline());
            return;
        }
        // The apply helpers take a list, so the single row is wrapped. Those helpers also
        // overwrite modeType with the same code set in each case below.
        ArrayList<SceneAction> sceneDetailItems = new ArrayList<>();
        sceneDetailItems.add(sceneDetailItem);

        // Handle special device types first
        if (deviceInfo instanceof CeilingDeviceInfo) {
            if (deviceInfo.isStateOn()) {
                sceneDetailItem.modeType = 9;
                sceneDetailItem.value1 = deviceInfo.getCctValue();
                sceneDetailItem.value2 = deviceInfo.getBrightness();
                sceneDetailItem.value3 = deviceInfo.getBaseFeatureCount();
            } else {
                setPowerState(sceneDetailItem, false);
            }
            return;
        }

        // Standard CCT devices always record mode 10, whatever their power state, with the raw CCT
        // and brightness bytes.
        if (deviceInfo instanceof StandardCCTDeviceInfo) {
            sceneDetailItem.modeType = 10;
            sceneDetailItem.value1 = deviceInfo.getDeviceState().cctValue.byteValue();
            sceneDetailItem.value2 = deviceInfo.getDeviceState().brightness.byteValue();
            return;
        }

        // Handle by status mode type
        switch (deviceInfo.getStatusModeType()) {
            case StatusModeType_CCT:
                sceneDetailItem.modeType = 4;
                // getCctValue() and getBrightness() go straight into value1 and value2, the same
                // layout the CCT popup produces through showCctPicker.
                applyCct(sceneDetailItems, deviceInfo.getCctValue(), deviceInfo.getBrightness());
                break;
            case StatusModeType_RGB:
                sceneDetailItem.modeType = 2;
                // The & 0xFF turns each signed byte back into 0..255. For example, a stored byte
                // of -1 becomes 255.
                applyRgb(sceneDetailItems,
                        deviceState.red.byteValue() & 0xFF,
                        deviceState.green.byteValue() & 0xFF,
                        deviceState.blue.byteValue() & 0xFF);
                break;
            case StatusModeType_Cool:
                sceneDetailItem.modeType = 7;
                // Converts a 0..255 brightness to a whole percent with truncation. For example,
                // 128 / 255 = 0.502, times 100 gives 50.
                applyBrightness(sceneDetailItems, (int) ((deviceInfo.getBrightness() / 255.0f) * 100.0f));
                break;
            case StatusModeType_Warm:
                sceneDetailItem.modeType = 3;
                // Warm mode takes its percent from the CCT value rather than from brightness,
                // using the same 0..255 to percent scaling.
                applyBrightness(sceneDetailItems, (int) ((deviceInfo.getCctValue() / 255.0f) * 100.0f));
                break;
            case StatusModeType_RGB_W_Both:
                sceneDetailItem.modeType = 8;
                applyRgbw(sceneDetailItems,
                        deviceState.red.byteValue() & 0xFF,
                        deviceState.green.byteValue() & 0xFF,
                        deviceState.blue.byteValue() & 0xFF,
                        deviceInfo.getCctValue());
                break;
            // Any other status mode only records power-on, without color values.
            default:
                setPowerState(sceneDetailItem, true);
                break;
        }
    }

    /**
     * Also used for devices with no usable state. It clears every value so no stale color or
     * command is left in the row.
     */
    private void setPowerState(SceneAction sceneDetailItem, boolean on) {
        sceneDetailItem.modeType = on ? 1 : 0;
        sceneDetailItem.value1 = 0;
        sceneDetailItem.value2 = 0;
        sceneDetailItem.value3 = 0;
        sceneDetailItem.value4 = 0;
        sceneDetailItem.value5 = "";
    }

    /**
     * The single menu entry, delete, moves the row from sceneDevices to deletedDevices. It stays
     * there until the next save removes it from storage. The index is captured when the menu
     * opens.
     */
    void showItemMenu(final int index) {
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        menuItems.add(new ListValueItem(0, App.getResourceString(R.string.txt_delete)));
        ActionSheetPopup popup = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int pos, ListValueItem item) {
                if (item.value == 0) {
                    SceneAction entityToDelete = sceneDevices.get(index);
                    sceneDevices.remove(entityToDelete);
                    deletedDevices.add(entityToDelete);
                    SceneEditPresenter.this.activity.refreshSceneList();
                    // Only the save menu item is shown. Nothing is written to storage until
                    // saveScene2 runs.
                    refreshView();
                }
            }
        };
        popup.setItems(menuItems);
        activity.applyThemeToRoot(popup);
    }

    /**
     * Menu value 0 opens the rename dialog. Value 1 goes to the activity's permission step, which
     * starts the photo change.
     */
    void showEditMenu() {
        ArrayList<ListValueItem> menuItems = new ArrayList<>(2);
        menuItems.add(new ListValueItem(0, App.getResourceString(R.string.txt_Rename)));
        menuItems.add(new ListValueItem(1, App.getResourceString(R.string.str_change_photo)));
        ActionSheetPopup popup = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int pos, ListValueItem item) {
                if (item.value == 0) {
                    promptRename(sceneItem);
                } else if (item.value == 1) {
                    SceneEditPresenter.this.activity.applyUserPermissionStore();
                }
            }
        };
        popup.setItems(menuItems);
        activity.applyThemeToRoot(popup);
    }

    /**
     * Stores the whole scene and closes the screen. Logged-in users send every current row plus
     * the uniIds of deleted rows in one request, and the screen closes only when that request
     * succeeds. Otherwise the rows are written locally and the screen closes at once.
     */
    void saveScene2() {
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            activity.showLoading();
            SOSaveSceneDetailItem saveSceneDetailItem = new SOSaveSceneDetailItem();
            saveSceneDetailItem.sceneUniId = sceneItem.getSceneUniId();
            ArrayList<SOSceneDetailItem> sceneDetailItems = new ArrayList<>();
            for (SceneAction s : sceneDevices) {
                sceneDetailItems.add(s.toSceneDetailItem());
            }
            ArrayList<String> deleteIds = new ArrayList<>();
            for (SceneAction s2 : deletedDevices) {
                deleteIds.add(s2.uniId);
            }
            saveSceneDetailItem.sceneItems = sceneDetailItems;
            saveSceneDetailItem.deleteSceneItems = deleteIds;
            ((SceneEditActivity) activity).bindLifecycle(WebServiceClient.saveSceneDetail(saveSceneDetailItem)).subscribe(o1 -> SceneEditPresenter.this.onSceneUploaded(o1), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException ex) {
                    SceneEditPresenter.this.activity.dismissLoading();
                    SceneEditPresenter.this.activity.showRequestError(ex);
                }
            });
            return;
        }
        saveDevices();
        activity.finish();
    }

    /**
     * Replaces the local copy with what the server returned before closing, so local storage
     * matches the server.
     */
    private void onSceneUploaded(SOSceneItem soSceneItem) {
        saveSceneItem(soSceneItem);
        activity.dismissLoading();
        activity.finish();
    }

    /**
     * Saves the scene header (name, icon) rather than its rows. Logged-in users go through the
     * server. Otherwise the local repository is updated, an event is posted and the header on
     * screen is refreshed.
     */
    private void saveSceneRemote() {
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            activity.showLoading();
            ((SceneEditActivity) activity).bindLifecycle(WebServiceClient.saveSceneFromItem(sceneItem)).subscribe(o1 -> SceneEditPresenter.this.onSceneCreated(o1), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException ex) {
                    SceneEditPresenter.this.activity.dismissLoading();
                    SceneEditPresenter.this.activity.showRequestError(ex);
                }
            });
            return;
        }
        CustomModeRepository.saveSceneItem(App.getInstance(), sceneItem);
        EventBus.getInstance().post(new SceneChangedEvent(sceneItem));
        saveScene();
    }

    /**
     * Stores the server's version of the scene. The posted event and the refresh still use the
     * sceneItem field, which this method does not replace.
     */
    private void onSceneCreated(SOSceneItem soSceneItem) {
        CustomModeRepository.saveSceneItem(App.getInstance(), soSceneItem.toSceneItem());
        EventBus.getInstance().post(new SceneChangedEvent(sceneItem));
        activity.dismissLoading();
        saveScene();
    }

    /**
     * Logged-in users get the name from the server reply in onSceneUpdated. Offline users get it
     * set directly on sceneItem, saved and shown.
     */
    private void renameScene(String name) {
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            ((SceneEditActivity) activity).bindLifecycle(WebServiceClient.saveSceneWithName(sceneItem, name)).subscribe(o1 -> SceneEditPresenter.this.onSceneUpdated(o1), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException ex) {
                    // No loading indicator was shown for this request, so the error path only
                    // reports the error.
                    SceneEditPresenter.this.activity.showRequestError(ex);
                }
            });
            return;
        }
        sceneItem.setSceneName(name);
        CustomModeRepository.saveSceneItem(App.getInstance(), sceneItem);
        EventBus.getInstance().post(new SceneChangedEvent(sceneItem));
        activity.setSceneName(name);
    }

    /**
     * Unlike onSceneCreated, this replaces the sceneItem field with the server copy, so later
     * edits build on the server's data.
     */
    private void onSceneUpdated(SOSceneItem soSceneItem) {
        sceneItem = soSceneItem.toSceneItem();
        CustomModeRepository.saveSceneItem(App.getInstance(), sceneItem);
        EventBus.getInstance().post(new SceneChangedEvent(sceneItem));
        saveScene();
    }

    /**
     * Local save path. Each row is stored, and the device info of each target that
     * ConnectionManager still knows is stored too. Deleted rows are removed by uniId, then the
     * scene header is saved last.
     */
    private void saveDevices() {
        BaseDao sceneDao = SceneItemDao.getInstance();
        BaseDao detailDao = SceneDetailItemDao.getInstance();
        for (SceneAction s : sceneDevices) {
            detailDao.save(s);
            BaseDeviceInfo info = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(s.targetUniId);
            if (info != null) {
                DeviceStore.saveDeviceInfo(info, App.getInstance(), true);
            }
        }
        for (SceneAction s2 : deletedDevices) {
            detailDao.deleteById(s2.uniId);
        }
        sceneDao.save(sceneItem);
    }

    /**
     * Clears every local detail row whose master id is this scene and the scene row itself, then
     * writes the server's version back. Rows that exist only locally therefore disappear. Device
     * info is stored for each target the connection manager can find.
     */
    private void saveSceneItem(SOSceneItem soSceneItem) {
        BaseDao sceneDao = SceneItemDao.getInstance();
        SceneDetailItemDao detailDao = SceneDetailItemDao.getInstance();
        detailDao.deleteByMasterId(soSceneItem.sceneUniId);
        sceneDao.deleteById(soSceneItem.sceneUniId);
        sceneDao.save(soSceneItem.toSceneItem());
        for (SOSceneDetailItem s : soSceneItem.sceneItems) {
            detailDao.save(s.toSceneDetailItem(soSceneItem.sceneUniId));
            BaseDeviceInfo info = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(s.targetUniId);
            if (info != null) {
                DeviceStore.saveDeviceInfo(info, App.getInstance(), true);
            }
        }
    }

    /**
     * Opens the icon chooser for a result. Request code 12345 identifies that result when it comes
     * back to the activity.
     */
    void pickIcon() {
        activity.startActivityForResult(new Intent(activity, SceneIconActivity.class), 12345);
    }

    /**
     * Takes the picked built-in icon name and stores it in the fileMd5 field with format png, so
     * the icon is looked up by that key like an uploaded picture. An empty name is ignored.
     */
    void applyName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        sceneItem.setFileMd5(name);
        sceneItem.setFileFormat("png");
        saveSceneRemote();
    }

    /**
     * Reads the cropped image to check that it decodes. An unreadable file stops here without a
     * message. The file's MD5 becomes the picture key, used both for the upload and for the local
     * bitmap cache.
     */
    void changePhoto() {
        File file = activity.getCropFile();
        Uri resultUri = Uri.fromFile(file);
        Bitmap resultBitmap;
        try {
            resultBitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(resultUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            resultBitmap = null;
        }
        if (resultBitmap == null) {
            return;
        }
        final String fileMd5 = PasswordEncoder.fileMd5(file);
        final File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Logged-in users upload first and only cache locally after success. Offline users cache
        // at once.
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            activity.showLoading();
            // Copies the bitmap into a final local so the lambda below can capture it.
            final Bitmap bitmap = resultBitmap;
            ((SceneEditActivity) activity).bindLifecycle(SceneImageService.uploadSceneImage(sceneItem.getSceneUniId(), file, fileMd5, "png")).subscribe(o1 -> SceneEditPresenter.this.onPhotoSaved(fileMd5, picturesDir, bitmap, o1), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException ex) {
                    SceneEditPresenter.this.activity.dismissLoading();
                    SceneEditPresenter.this.activity.showRequestError(ex);
                }
            });
        } else {
            saveLocalScene(fileMd5, picturesDir, resultBitmap);
        }
    }

    /**
     * Takes the scene returned by the server before saveLocalScene overwrites its fileMd5 and
     * format and stores it.
     */
    private void onPhotoSaved(String fileMd5, File picturesDir, Bitmap resultBitmap, SOSceneItem o1) {
        sceneItem = o1.toSceneItem();
        saveLocalScene(fileMd5, picturesDir, resultBitmap);
        activity.dismissLoading();
    }

    /**
     * Caches the bitmap under its MD5 in the pictures directory and points the scene at that key.
     * The scene is then persisted and the header refreshed. Temporary crop files are deleted and
     * the change is announced, in that order.
     */
    private void saveLocalScene(String fileMd5, File picturesDir, Bitmap resultBitmap) {
        AppPrefs.getInstance().saveBitmap(fileMd5, resultBitmap, picturesDir);
        sceneItem.setFileMd5(fileMd5);
        sceneItem.setFileFormat("png");
        CustomModeRepository.saveSceneItem(App.getInstance(), sceneItem);
        saveScene();
        activity.deleteTempFiles();
        EventBus.getInstance().post(new SceneChangedEvent(sceneItem));
    }

    /**
     * Refreshes the header and the list state. A scene with a picture key loads the bitmap off the
     * main thread. If it is not cached locally, onPictureError falls back to downloading it. A
     * scene without a key shows its short name instead of a picture.
     */
    private void saveScene() {
        activity.setSceneName(sceneItem.getSceneName());
        if (!TextUtils.isEmpty(sceneItem.getFileMd5())) {
            final File picturesDir = activity.getPicturesDir();
            ((SceneEditActivity) activity).bindIoTask(Observable.create(emitter -> loadPicture(picturesDir, emitter))).subscribe(result -> onPictureLoaded(result), e -> onPictureError(e));
        } else {
            activity.showDefaultName(sceneItem.getShortName(false));
        }
        updateEmptyState();
    }

    /**
     * Runs on the IO task. A missing cached file becomes an error so the subscriber goes to the
     * server fallback. Only one value is emitted.
     */
    private void loadPicture(File picturesDir, ObservableEmitter emitter) {
        Bitmap bitmap = AppPrefs.getInstance().loadBitmap(sceneItem.getFileMd5(), picturesDir);
        if (bitmap == null) {
            emitter.onError(new Exception("Can't find picture!"));
        } else {
            emitter.onNext(bitmap);
        }
    }

    private void onPictureLoaded(Object result) {
        activity.showCustomIcon((Bitmap) result);
    }

    /**
     * The error itself is ignored. Any local load failure leads to fetching the picture from the
     * server.
     */
    private void onPictureError(Throwable e) {
        loadSceneIcon();
    }

    /**
     * The current name pre-fills the dialog.
     */
    private void promptRename(SceneItem sceneItem) {
        activity.showInputDialog("", App.getResourceString(R.string.LIST_Type_scene_rename), sceneItem.getSceneName(), text -> SceneEditPresenter.this.onNameEntered(text));
    }

    /**
     * An empty entry only shows a toast. It never reaches renameScene.
     */
    private void onNameEntered(String text) {
        if (!TextUtils.isEmpty(text)) {
            renameScene(text);
        } else {
            activity.showToast(activity.getString(R.string.input_scene_name_null));
        }
    }

    /**
     * Builds the action menu for one row or for a whole device-type group. The chosen action is
     * written to every row in the list. The menu follows the online device with the lowest module
     * priority. If none of the rows' devices is online, the menu does not open.
     */
    private void showDeviceModes(final ArrayList<SceneAction> devices) {
        if (devices.size() == 0) {
            return;
        }
        final BaseDeviceInfo mainDevice = getFirstOnlineDevice(devices);
        if (mainDevice == null) {
            activity.showToast(App.getResourceString(R.string.scene_offline));
            return;
        }
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        // Standard modes: power off, power on
        menuItems.add(new ListValueItem(0, SceneAction.describeAction(mainDevice.getDeviceType(), 0)));
        menuItems.add(new ListValueItem(1, SceneAction.describeAction(mainDevice.getDeviceType(), 1)));
        // Get device-specific mode items
        ArrayList<ListValueItem> deviceModes = mainDevice.getListValueItems();
        // Candle mode
        if (mainDevice.getCandleSupportedType() != CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE
                && mainDevice.isVersion5Plus()) {
            // Candle (value 11) appears only when the device supports some candle type and
            // isVersion5Plus() is true. It comes before the device's own items.
            menuItems.add(new ListValueItem(11, App.getResourceString(R.string.str_candle)));
        }
        if (deviceModes != null) {
            menuItems.addAll(deviceModes);
        }
        ActionSheetPopup popup = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Value 1001 skips the switch and opens the multi-color picker at the bottom.
                // Values not listed in the switch do nothing.
                if (item.value != 1001) {
                    switch (item.value) {
                        case 0: // Power OFF
                            applyPower(devices, false);
                            return;
                        case 1: // Power ON
                            applyPower(devices, true);
                            return;
                        case 2: // RGB Picker
                            showRgbPicker(devices);
                            return;
                        case 3: // White Picker
                            showWhitePicker(devices);
                            return;
                        case 4: // CCT Picker
                            showCctPicker(devices);
                            return;
                        case 5: // Mode Picker
                            showModePicker(devices, mainDevice);
                            return;
                        case 6: // Custom Effect Picker
                            // Case 6 chooses its picker from a device built from the first row's
                            // deviceType, not from the live main device.
                            BaseDeviceInfo device = DeviceUiFactory.createDevice(devices.get(0).deviceType, null);
                            if (device instanceof ChristmasLight_0x10) {
                                showChristmasPicker(devices);
                            } else if (device instanceof PlantLight_0x18) {
                                showPlantLightPicker(devices);
                            } else {
                                showCustomEffectPicker(devices);
                            }
                            return;
                        case 7: // Brightness Picker
                            showSingleValuePicker(devices);
                            return;
                        case 8: // RGBW Picker
                            showRgbwPicker(devices);
                            return;
                        case 9: // Color Picker (CeilingAssist)
                            showColorPicker(devices);
                            return;
                        case 10: // Ratio Picker (CctModePopup)
                            showRatioPicker(devices);
                            return;
                        case 11: // Candle Mode
                            showCandlePicker(devices);
                            return;
                        default:
                            return;
                    }
                }
                showMultiColorPicker(devices);
            }
        };
        popup.setItems(menuItems);
        activity.applyThemeToRoot(popup);
    }

    /**
     * The picker starts from an empty CustomPickerParams. Its result is stored as a custom command
     * through applyCustomParams.
     */
    private void showChristmasPicker(final ArrayList<SceneAction> devices) {
        CustomPickerParams pickerParams = new CustomPickerParams();
        activity.pickCustom(pickerParams, result -> SceneEditPresenter.this.applyCustomParams(devices, result));
    }

    private void showPlantLightPicker(final ArrayList<SceneAction> devices) {
        activity.pickPlantLight(result -> SceneEditPresenter.this.applyPlantLightParams(devices, result));
    }

    /**
     * Mode 1 is used only for subtype-A devices whose ceiling assist preference is on for the
     * first row's target; all others get mode 2.
     */
    private void showColorPicker(final ArrayList<SceneAction> devices) {
        BaseDeviceInfo device = DeviceUiFactory.createDevice(devices.get(0).deviceType, null);
        int colorAssistMode = device.isSubtypeA() && AppPrefs.getInstance().isCeilingLightAssistOn(devices.get(0).targetUniId) ? 1 : 2;
        CeilingAssistPopup popup = new CeilingAssistPopup(activity, colorAssistMode) {
            @Override
            public void onConfirm(float r, float g, float b) {
                applyRgbFloat(devices, r, g, b);
            }
        };
        SceneAction first = devices.get(0);
        // The sliders start from the first row's stored 0..255 values as whole percents. For
        // example, 128 * 100 / 255 = 50.
        popup.setProgresses(
                first.value1 * 100 / 255,
                first.value2 * 100 / 255,
                first.value3 * 100 / 255);
        activity.applyThemeToRoot(popup);
    }

    /**
     * Lists the saved custom effects that fit the device type. Types 161, 162 and 163 list
     * symphony scenes; any other type lists custom scene groups. When nothing is saved, only a
     * toast appears.
     */
    private void showCustomEffectPicker(final List<SceneAction> devices) {
        final int deviceType = devices.get(0).deviceType;
        final ArrayList<ListValueItem> listItems = new ArrayList<>();
        if (deviceType == 161) {
            List<Scene> scenes = SymphonyHelper.loadSymphonies(false);
            for (int i = 0; i < scenes.size(); i++) {
                ListValueItem item = new ListValueItem(i, ((Scene) scenes.get(i)).getName());
                item.data = scenes.get(i);
                listItems.add(item);
            }
        } else if (deviceType == 162 || deviceType == 163) {
            List<Scene> scenes2 = SymphonyHelper.loadSymphonies(true);
            for (int i2 = 0; i2 < scenes2.size(); i2++) {
                ListValueItem item2 = new ListValueItem(i2, ((Scene) scenes2.get(i2)).getName());
                item2.data = scenes2.get(i2);
                listItems.add(item2);
            }
        } else {
            List<SceneGroup> groups2 = CustomModeRepository.getAllScenes(null);
            for (int i3 = 0; i3 < groups2.size(); i3++) {
                ListValueItem item3 = new ListValueItem(i3, ((SceneGroup) groups2.get(i3)).getName());
                item3.data = groups2.get(i3);
                listItems.add(item3);
            }
        }
        if (listItems.size() == 0) {
            activity.showToast(activity.getString(R.string.str_no_custom));
            return;
        }
        // The last flag is true only for the scene-group list and false for the three symphony
        // types.
        ListPickerPopup popup = new ListPickerPopup(activity, listItems, false, false, !(deviceType == 161 || deviceType == 162 || deviceType == 163)) {
            @Override
            public void onItemPicked(ListValueItem item, float brightness) {
                String name;
                String cmd;
                int type;
                // Each branch builds a type number, a display name and a hex command, and
                // applyCustomMode stores them as JSON in value5. Type 1 is a scene group, 2 is
                // type 161 and 3 is types 162/163.
                int i = deviceType;
                if (i == 161) {
                    type = 2;
                    Scene scene = (Scene) item.data;
                    name = scene.getName();
                    cmd = HexUtils.bytesToHex(ColorListProtocol.encodeColorList(scene));
                } else if (i == 162 || i == 163) {
                    type = 3;
                    Scene scene2 = (Scene) item.data;
                    name = scene2.getName();
                    cmd = HexUtils.bytesToHex(ColorListProtocol.encodeColorListWithFlags(scene2));
                } else {
                    SceneGroup group = (SceneGroup) item.data;
                    String name2 = group.getName();
                    // Slots 0..15 take the colors of group items with ids 1..16. Missing ids leave
                    // 0 in their slot.
                    int[] colors = new int[16];
                    for (int j = 0; j < colors.length; j++) {
                        SceneItem2 item2 = group.findItemById(j + 1);
                        if (item2 != null) {
                            colors[j] = item2.getValue();
                        }
                    }
                    cmd = HexUtils.bytesToHex(CommandBuilder.buildSegmentColors(colors, group.getType(), group.getIndex(), false));
                    name = name2;
                    type = 1;
                }
                applyCustomMode(devices, type, name, cmd);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * The selected colors become one color-list command stored as custom type 4 under the
     * multi-color name.
     */
    private void showMultiColorPicker(final ArrayList<SceneAction> devices) {
        activity.pickMultiColor(new MultiColorPickerCallback() {
            @Override
            public void onMultiColorPicked(MultiColorPickerParams result) {
                String name = SceneEditPresenter.this.activity.getString(R.string.christmas_multi_color);
                String cmd = HexUtils.bytesToHex(ColorEffectCommand.buildColorListCommand(result.selectedColors));
                applyCustomMode(devices, 4, name, cmd);
            }
        });
    }

    /**
     * Builds the built-in mode list for the device, falling back to a device made from the first
     * row's type when none is given. For symphony controllers the list is numbered 1..N: 100 by
     * default, 227 for the 0xA6 model check and 131 for the 0xA9 model check.
     */
    private void showModePicker(final List<SceneAction> devices, BaseDeviceInfo device) {
        final BaseDeviceInfo modeDevice = device == null ? DeviceUiFactory.createDevice(devices.get(0).deviceType, null) : device;
        ArrayList<ListValueItem> modeItems;
        if (modeDevice.isSubtypeH()) {
            if (modeDevice instanceof SymphonyControl) {
                modeItems = new ArrayList<>();
                int modeCount = 100;
                if (Ctrl_Mini_RGB_Symphony_new_0xA6.isMiniSymphonyNew0xA6(modeDevice)) {
                    modeCount = 227;
                } else if (Ctrl_Mini_RGB_Symphony_new_0xA9.isMiniSymphonyNew0xA9(modeDevice)) {
                    modeCount = 131;
                }
                for (int i = 1; i <= modeCount; i++) {
                    modeItems.add(new ListValueItem(i, activity.getString(R.string.str_mode) + i));
                }
            } else {
                modeItems = SymphonyHelper.getBuildItems(App.getInstance());
            }
        } else if (modeDevice instanceof ChristmasLight_0x10) {
            modeItems = ChristmasModes.buildModeList(App.getInstance());
        } else {
            modeItems = CustomModeRepository.getModeItems(App.getInstance());
        }
        // The third argument is true only for symphony controllers.
        ListPickerPopup popup = new ListPickerPopup(activity, modeItems, modeDevice instanceof SymphonyControl) {
            @Override
            public void onItemPicked(ListValueItem item, float brightness) {
                if (modeDevice instanceof SymphonyControl) {
                    // Symphony modes also store item.order in value3 as the speed. The other two
                    // branches store only mode index and brightness, in the same way.
                    applyEffectMode(devices, item.value, brightness, item.order);
                } else if (modeDevice instanceof ChristmasLight_0x10) {
                    applyBrightnessPercent(devices, item.value, brightness);
                } else {
                    applyBrightnessPercent(devices, item.value, brightness);
                }
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * Offers only devices not already in the scene, matching MAC addresses without regard to case.
     * pos counts every device, so an item's value is its index in the full module list, not in the
     * menu.
     */
    void pickDevice() {
        List<BaseDeviceInfo> deviceInfos = ConnectionManager.getCurrent().getAllDeviceModules();
        ArrayList<ListValueItem> menuItems = new ArrayList<>();
        int pos = -1;
        for (BaseDeviceInfo deviceInfo : deviceInfos) {
            pos++;
            boolean bFind = false;
            Iterator<SceneAction> it = sceneDevices.iterator();
            while (true) {
                if (it.hasNext()) {
                    // An empty branch means this row targets another device, so the search goes
                    // on.
                    if (!it.next().targetUniId.equalsIgnoreCase(deviceInfo.getMacAddress())) {
                    } else {
                        bFind = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!bFind) {
                menuItems.add(new ListValueItem(pos, deviceInfo.getName(), deviceInfo));
            }
        }
        // When every known device is already in the scene, or none exist, only a toast is shown.
        if (menuItems.size() <= 0) {
            activity.showToastResource(R.string.scene_not_Device);
            return;
        }
        ActionSheetPopup popup = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                BaseDeviceInfo device = (BaseDeviceInfo) item.data;
                addDevice(device);
                refreshView();
            }
        };
        popup.setItems(menuItems);
        activity.applyThemeToRoot(popup);
    }

    /**
     * Groups the scene's rows by deviceType so one action can be set on all devices of a type at
     * once. SparseArray keeps keys in ascending order, so the menu is sorted by type number.
     */
    void showDeviceTypes() {
        // Group the scene's devices by device type
        final SparseArray<ArrayList<SceneAction>> typeGroups = new SparseArray<>();
        for (SceneAction item : sceneDevices) {
            ArrayList<SceneAction> group = typeGroups.get(item.deviceType);
            // Creates the group for a type on first sight. The put below then stores it again,
            // which is harmless for an existing group.
            if (group == null) {
                group = new ArrayList<>();
            }
            group.add(item);
            typeGroups.put(item.deviceType, group);
        }
        if (typeGroups.size() > 0) {
            ArrayList<ListValueItem> list = new ArrayList<>();
            for (int i = 0; i < typeGroups.size(); i++) {
                int deviceType = typeGroups.keyAt(i);
                // Rows with device type 0 are left out of the menu. If they are the only rows, the
                // same toast as for an empty scene is shown.
                if (deviceType != 0) {
                    BaseDeviceInfo deviceInfo = DeviceUiFactory.createDevice(deviceType, null);
                    list.add(new ListValueItem(deviceType, deviceInfo.getModelName()));
                }
            }
            if (list.size() > 0) {
                ActionSheetPopup popup = new ActionSheetPopup(activity) {
                    @Override
                    public void onItemSelected(int position, ListValueItem item) {
                        ArrayList<SceneAction> typeDevices = typeGroups.get(item.value);
                        // The menu values are the keys of typeGroups, so the lookup is expected to
                        // find a group.
                        Objects.requireNonNull(typeDevices);
                        showDeviceModes(typeDevices);
                    }
                };
                popup.setItems(list);
                activity.applyThemeToRoot(popup);
                return;
            }
        }
        activity.showToast(activity.getString(R.string.scene_not_Device));
    }

    /**
     * Chooses between the list and the empty view from the current row count. Every apply method
     * and addDevice call it after changing rows.
     */
    protected void updateEmptyState() {
        if (sceneDevices.size() > 0) {
            activity.showSceneList();
        } else {
            activity.showEmptyView();
        }
    }

    /**
     * Shows the save action to signal unsaved changes. It does not redraw the rows itself.
     */
    protected void refreshView() {
        activity.showSaveMenuItem();
    }

    /**
     * The white channel is offered for devices outside ChannelDevice, and for ChannelDevice only
     * when it reports white support.
     */
    private void showRgbPicker(final List<SceneAction> devices) {
        BaseDeviceInfo device = DeviceUiFactory.createDevice(devices.get(0).deviceType, null);
        final boolean hasWhite = device instanceof ChannelDevice
                ? ((ChannelDevice) device).supportsWhite()
                : true;
        ColorPickerDialog picker = new ColorPickerDialog(activity, hasWhite) {

            @Override
            public void onColorPicked(int r, int g, int b) {
                applyRgb(devices, r, g, b);
            }

        };
        activity.applyThemeToRoot(picker);
    }

    /**
     * value4 stores the color's brightness from ColorUtils, scaled by 100 and truncated.
     */
    private void applyRgb(List<SceneAction> devices, int r, int g, int b) {
        for (SceneAction device : devices) {
            device.modeType = 2;
            device.value1 = r;
            device.value2 = g;
            device.value3 = b;
            device.value4 = (int) (ColorUtils.getBrightness(r, g, b) * 100.0f);
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    private void showWhitePicker(final ArrayList<SceneAction> devices) {
        WarmPopup popup = new WarmPopup(activity) {
            @Override
            public void onConfirm(float value) {
                applyWhite(devices, value);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * Stores the fraction as 0..255 in value1. For example, 0.5 gives (int) 127.5 = 127.
     */
    private void applyWhite(List<SceneAction> devices, float brightness) {
        for (SceneAction device : devices) {
            device.modeType = 3;
            device.value1 = (int) (255.0f * brightness);
            device.value2 = 0;
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Fetches the picture from the server by scene id and key. It is used only after the local
     * cache missed.
     */
    private void loadSceneIcon() {
        ((SceneEditActivity) activity).bindLifecycle(SceneImageService.loadSceneImage(sceneItem.getSceneUniId(), sceneItem.getFileMd5())).subscribe(result -> onIconLoaded(result), ex -> onIconError(ex));
    }

    /**
     * A downloaded picture is also written to the local cache, so the next saveScene finds it
     * without a request.
     */
    private void onIconLoaded(Bitmap result) {
        if (result != null) {
            activity.showCustomIcon(result);
            AppPrefs.getInstance().saveBitmap(sceneItem.getFileMd5(), result, activity.getPicturesDir());
        }
    }

    /**
     * Shows the short name when the server cannot supply the picture.
     */
    private void onIconError(Throwable ex) {
        activity.showDefaultName(sceneItem.getShortName(false));
    }

    /**
     * Uses the same CctModePopup as the CCT picker, but its values are stored as a ratio under
     * mode 10.
     */
    private void showRatioPicker(final List<SceneAction> devices) {
        CctModePopup popup = new CctModePopup(activity) {
            @Override
            public void onWarmColdChanged(int warm1, int warm2) {
                applyRatio(devices, warm1, warm2);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * value1 holds the second value's share of the total as a whole percent, and value2 the total.
     * For example, 30 and 70 give total 100, value1 70 and value2 100. A total of 0 avoids
     * division by zero and stores 0.
     */
    private void applyRatio(List<SceneAction> devices, int val1, int val2) {
        for (SceneAction device : devices) {
            device.modeType = 10;
            int total = val1 + val2;
            device.value1 = total == 0 ? 0 : (val2 * 100) / total;
            device.value2 = total;
            device.value3 = 0;
            device.value4 = 0;
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Despite the name, picks the online device with the lowest module priority; on a tie, the
     * first row wins. Only priorities below 255 count. Null means no row's device is online or
     * known.
     */
    private static BaseDeviceInfo getFirstOnlineDevice(ArrayList<SceneAction> devices) {
        BaseDeviceInfo bestDevice = null;
        int lowestPriority = 255;
        for (SceneAction scene : devices) {
            BaseDeviceInfo deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(scene.targetUniId);
            if (deviceInfo != null && deviceInfo.isOnline() &&
                    deviceInfo.getModuleType().priority < lowestPriority) {
                lowestPriority = deviceInfo.getModuleType().priority;
                bestDevice = deviceInfo;
            }
        }
        return bestDevice;
    }

    /**
     * Creates a row for this scene, with a fresh random uniId, and prefills it from the device's
     * current state. Its name field holds the scene id. The caller then calls refreshView to show
     * the save item.
     */
    private void addDevice(BaseDeviceInfo deviceInfo) {
        activity.showLoading();
        SceneAction item = new SceneAction();
        item.uniId = UUID.randomUUID().toString();
        item.name = sceneItem.getSceneUniId();
        item.targetUniId = deviceInfo.getMacAddress();
        item.deviceType = deviceInfo.getDeviceType();
        item.recDate = new Date();
        item.lastUpdateDate = new Date();
        item.targetType = 0;
        applyDeviceState(item, deviceInfo);
        sceneDevices.add(item);
        activity.dismissLoading();
        updateEmptyState();
    }

    /**
     * Every custom command is stored as modeType 6. The type number goes to value1 and the type,
     * name and hex command are serialized into value5. The plant light picker passes 6 as its
     * type, the candle picker its chosen mode.
     */
    private void applyCustomMode(List<SceneAction> devices, int type, String name, String cmd) {
        SoCustomMode customMode = new SoCustomMode();
        customMode.type = type;
        customMode.name = name;
        customMode.cmdHex = cmd;
        for (SceneAction device : devices) {
            device.modeType = 6;
            device.value1 = type;
            device.value2 = 0;
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = GsonHelper.getInstance().toJson(customMode);
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Same reset as setPowerState, but for a list of rows, followed by the screen refresh.
     */
    private void applyPower(List<SceneAction> devices, boolean isOn) {
        for (SceneAction device : devices) {
            device.modeType = isOn ? 1 : 0;
            device.value1 = 0;
            device.value2 = 0;
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Builds the candle command from the popup. Brightness is stored inverted against 31: for
     * example, 10 becomes 21. In RGB mode the color's channels are sent; otherwise the color value
     * goes in the red slot, with 100 and 0 in green and blue.
     */
    private void showCandlePicker(final ArrayList<SceneAction> devices) {
        BaseDeviceInfo device = DeviceUiFactory.createDevice(devices.get(0).deviceType, null);
        CandlePopup popup = new CandlePopup(activity, device.getCandleSupportedType()) {
            @Override
            public void onConfirm(int mode, int speed, int amplitude, int brightness, boolean isRGB, int color) {
                boolean bRgb;
                int r;
                int g;
                int b;
                int bright = 31 - brightness;
                if (isRGB) {
                    bRgb = true;
                    r = Color.red(color);
                    g = Color.green(color);
                    b = Color.blue(color);
                } else {
                    bRgb = false;
                    r = color;
                    g = 100;
                    b = 0;
                }
                byte[] cmd = CommandBuilder.buildCustomColor(bRgb, r, g, b, bright, amplitude, speed);
                String cmd2 = HexUtils.bytesToHex(cmd);
                applyCustomMode(devices, mode, App.getResourceString(R.string.str_candle), cmd2);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * The popup's two values are stored unchanged as value1 and value2 under mode 4.
     */
    private void showCctPicker(final List<SceneAction> devices) {
        CctModePopup popup = new CctModePopup(activity) {
            @Override
            public void onWarmColdChanged(int coldLight, int warmLight) {
                applyCct(devices, coldLight, warmLight);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    private void applyCct(List<SceneAction> devices, int val1, int val2) {
        for (SceneAction device : devices) {
            device.modeType = 4;
            device.value1 = val1;
            device.value2 = val2;
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Stores a built-in mode index with its brightness as a whole percent. For example, 0.75 gives
     * 75. Used for non-symphony mode picks.
     */
    protected void applyBrightnessPercent(List<SceneAction> devices, int index, float brightness) {
        for (SceneAction device : devices) {
            device.modeType = 5;
            device.value1 = index;
            device.value2 = (int) (brightness * 100.0f);
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * Christmas-light custom effects are stored as custom type 5, named after the chosen function.
     */
    private void applyCustomParams(ArrayList<SceneAction> devices, CustomPickerParams result) {
        String cmd2 = HexUtils.bytesToHex(ColorEffectCommand.buildCustomEffectCommand(result));
        applyCustomMode(devices, 5, result.function.funName, cmd2);
    }

    /**
     * Plant-light settings are stored as custom type 6 under the brightness label.
     */
    private void applyPlantLightParams(ArrayList<SceneAction> devices, PlantLightPickerParams result) {
        String cmd2 = HexUtils.bytesToHex(CommandBuilder.buildPlantLightCommand(result));
        applyCustomMode(devices, 6, App.getResourceString(R.string.str_Brightness), cmd2);
    }

    /**
     * Like applyBrightnessPercent, but value3 also keeps the speed passed by the symphony mode
     * list.
     */
    private void applyEffectMode(List<SceneAction> devices, int effectId, float brightness, int speed) {
        for (SceneAction device : devices) {
            device.modeType = 5;
            device.value1 = effectId;
            device.value2 = (int) (100.0f * brightness);
            device.value3 = speed;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    private void showSingleValuePicker(final List<SceneAction> devices) {
        ModeBrightnessPopup popup = new ModeBrightnessPopup(activity) {
            @Override
            public void onBrightnessSelected(int brightness) {
                applyBrightness(devices, brightness);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    /**
     * value1 takes the popup's value as is. applyDeviceState passes a 0..100 percent here.
     */
    private void applyBrightness(List<SceneAction> devices, int val) {
        for (SceneAction device : devices) {
            device.modeType = 7;
            device.value1 = val;
            device.value2 = 0;
            device.value3 = 0;
            device.value4 = 0;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    private void showRgbwPicker(final List<SceneAction> devices) {
        RgbwPopup popup = new RgbwPopup(activity) {
            @Override
            public void onConfirm(int r, int g, int b, int w) {
                applyRgbw(devices, r, g, b, w);
            }
        };
        activity.applyThemeToRoot(popup);
    }

    private void applyRgbw(List<SceneAction> devices, int r, int g, int b, int w) {
        for (SceneAction device : devices) {
            device.modeType = 8;
            device.value1 = r;
            device.value2 = g;
            device.value3 = b;
            device.value4 = w;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }

    /**
     * The ceiling popup gives fractions that are scaled to 0..255 and truncated. For example, 0.5
     * becomes 127. value4 is always 3 for this mode.
     */
    private void applyRgbFloat(List<SceneAction> devices, float r, float g, float b) {
        for (SceneAction device : devices) {
            device.modeType = 9;
            device.value1 = (int) (255.0f * r);
            device.value2 = (int) (255.0f * g);
            device.value3 = (int) (255.0f * b);
            device.value4 = 3;
            device.value5 = "";
        }
        updateEmptyState();
        refreshView();
    }
}
