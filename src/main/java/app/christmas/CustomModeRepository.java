/*
 * Reads and writes the app's local scene, group and device data through singleton DAOs; every
 * method is static and no state is kept beyond the kind constants. A color scene is stored as a
 * SceneGroup row plus SceneItem2 rows keyed by the group's id, and each read reattaches those
 * items. Scene items with their SceneAction details, and device groups with their member links,
 * are converted to and from SynchronizeGroupScene: buildSyncScene gathers what an account may
 * sync, and importSyncScene clears local rows before saving the incoming ones. Mode numbers map to
 * localized names through a fixed list.
 */
package app.christmas;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import app.db.BaseDao;
import app.scene2.DeviceGroup;
import app.scene2.GroupDevice;
import app.scene2.SceneAction;
import app.scene2.SceneGroup;
import app.scene2.SceneItem2;
import app.util.AppPrefs;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Data.model.CanvasItem;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupDevices;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomModeRepository {
    /**
     * Only kindFirst is read in this class, as the index of a new default scene; the four values
     * run 0 to 3.
     */
    public static int kindFirst = 0;
    public static int kindSecond = 1;
    public static int kindThird = 2;
    public static int kindFourth = 3;

    /**
     * Builds one color slot with a fresh random id. The owning scene's id is kept in the name
     * field, and itemId is the slot's position, 1 to 4 in createDefaultScene.
     */
    public static SceneItem2 createColorItem(int colorValue, int itemId, String sceneUniId) {
        SceneItem2 item = new SceneItem2();
        item.setId(UUID.randomUUID().toString());
        item.setValue(colorValue);
        item.setItemId(itemId);
        item.setName(sceneUniId);
        return item;
    }

    /**
     * A new scene always has type 20, index kindFirst and four slots numbered 1 to 4: red, green,
     * blue and -1. Each slot points back to the group's fresh random id.
     */
    public static SceneGroup createDefaultScene(String sceneName) {
        SceneGroup group = new SceneGroup();
        group.setId(UUID.randomUUID().toString());
        group.setType(20);
        group.setIndex(kindFirst);
        group.setName(sceneName);
        ArrayList<SceneItem2> items = new ArrayList<>();
        items.add(createColorItem(Color.RED, 1, group.getId()));
        items.add(createColorItem(Color.GREEN, 2, group.getId()));
        items.add(createColorItem(Color.BLUE, 3, group.getId()));
        items.add(createColorItem(-1, 4, group.getId()));
        group.setItems(items);
        return group;
    }

    /**
     * Removes the group row and then every color item whose master is the same id. Both deletes
     * use sceneUniId, so it must be the id the items were stored under.
     */
    public static void deleteScene(Context context, String sceneUniId) {
        BaseDao firstDao = CustomModeDao.getInstance();
        ModeColorItemDao secondDao = ModeColorItemDao.getInstance();
        firstDao.deleteById(sceneUniId);
        secondDao.deleteByMaster(sceneUniId);
    }

    /**
     * Deletes the scene row and the picture stored under the same uniId in the app's external
     * Pictures folder. getExternalFilesDir can return null when that storage is unavailable, and
     * the value is passed on unchanged.
     */
    public static void deleteSceneItem(Context context, SceneItem item) {
        SceneItemDao deviceListDao = SceneItemDao.getInstance();
        deviceListDao.deleteById(item.getSceneUniId());
        File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        AppPrefs.getInstance().deleteBitmap(item.getSceneUniId(), pictureDir);
    }

    /**
     * Returns null when no group has this uniId. Otherwise the items are loaded by the group's own
     * id and replace whatever list the group held; findSceneById does the same without a Context.
     */
    public static SceneGroup getSceneById(Context context, String sceneUniId) {
        CustomModeDao firstDao = CustomModeDao.getInstance();
        ModeColorItemDao secondDao = ModeColorItemDao.getInstance();
        SceneGroup group = firstDao.findByUniId(sceneUniId);
        if (group == null) {
            return null;
        }
        ArrayList<SceneItem2> colorItems = secondDao.getItemsByMaster(group.getId());
        group.setItems(colorItems);
        return group;
    }

    public static void saveCanvasItem(Context context, CanvasItem canvasItem) {
        CanvasItemDao firstDao = CanvasItemDao.getInstance();
        firstDao.save(canvasItem);
    }

    public static void saveSceneItem(Context context, SceneItem modeItem) {
        SceneItemDao firstDao = SceneItemDao.getInstance();
        firstDao.save(modeItem);
    }

    /**
     * Rebuilds the full mode list on each call and scans it in order. For example, modeNo 40
     * returns the fourth entry, and any number outside 37 to 56 returns null.
     */
    public static ListValueItem findModeItem(int modeNo, Context context) {
        ArrayList<ListValueItem> knownModes = getModeItems(context);
        for (ListValueItem modeItem : knownModes) {
            if (modeItem.value == modeNo) {
                return modeItem;
            }
        }
        return null;
    }

    public static SceneGroup findSceneById(String sceneId) {
        CustomModeDao firstDao = CustomModeDao.getInstance();
        ModeColorItemDao secondDao = ModeColorItemDao.getInstance();
        SceneGroup group = firstDao.findByUniId(sceneId);
        if (group == null) {
            return null;
        }
        ArrayList<SceneItem2> colorItems = secondDao.getItemsByMaster(group.getId());
        group.setItems(colorItems);
        return group;
    }

    /**
     * Returns the SceneAction rows whose master id is the given scene uniId.
     */
    public static ArrayList<SceneAction> getDeviceGroups(Context context, String sceneUniId) {
        SceneDetailItemDao sceneItemDao = SceneDetailItemDao.getInstance();
        return sceneItemDao.findByMasterId(sceneUniId);
    }

    /**
     * Builds twenty entries with codes 37 through 56 in ascending order; entry k, counted from 1,
     * has code 36 + k and string java_Mode_k. The strings come from the Context's resources, so
     * they follow its locale.
     */
    public static ArrayList<ListValueItem> getModeItems(Context context) {
        ArrayList<ListValueItem> modeList = new ArrayList();
        modeList.add(new ListValueItem((byte) 37, context.getString(R.string.java_Mode_01)));
        modeList.add(new ListValueItem((byte) 38, context.getString(R.string.java_Mode_02)));
        modeList.add(new ListValueItem((byte) 39, context.getString(R.string.java_Mode_03)));
        modeList.add(new ListValueItem((byte) 40, context.getString(R.string.java_Mode_04)));
        modeList.add(new ListValueItem((byte) 41, context.getString(R.string.java_Mode_05)));
        modeList.add(new ListValueItem((byte) 42, context.getString(R.string.java_Mode_06)));
        modeList.add(new ListValueItem((byte) 43, context.getString(R.string.java_Mode_07)));
        modeList.add(new ListValueItem((byte) 44, context.getString(R.string.java_Mode_08)));
        modeList.add(new ListValueItem((byte) 45, context.getString(R.string.java_Mode_09)));
        modeList.add(new ListValueItem((byte) 46, context.getString(R.string.java_Mode_10)));
        modeList.add(new ListValueItem((byte) 47, context.getString(R.string.java_Mode_11)));
        modeList.add(new ListValueItem((byte) 48, context.getString(R.string.java_Mode_12)));
        modeList.add(new ListValueItem((byte) 49, context.getString(R.string.java_Mode_13)));
        modeList.add(new ListValueItem((byte) 50, context.getString(R.string.java_Mode_14)));
        modeList.add(new ListValueItem((byte) 51, context.getString(R.string.java_Mode_15)));
        modeList.add(new ListValueItem((byte) 52, context.getString(R.string.java_Mode_16)));
        modeList.add(new ListValueItem((byte) 53, context.getString(R.string.java_Mode_17)));
        modeList.add(new ListValueItem((byte) 54, context.getString(R.string.java_Mode_18)));
        modeList.add(new ListValueItem((byte) 55, context.getString(R.string.java_Mode_19)));
        modeList.add(new ListValueItem((byte) 56, context.getString(R.string.java_Mode_20)));
        return modeList;
    }

    /**
     * Runs one item query per scene after the group query, so cost grows with the number of stored
     * scenes; an empty table gives an empty list.
     */
    public static ArrayList<SceneGroup> getAllScenes(Context context) {
        CustomModeDao firstDao = CustomModeDao.getInstance();
        ModeColorItemDao secondDao = ModeColorItemDao.getInstance();
        ArrayList<SceneGroup> sceneList = firstDao.getAll();
        for (SceneGroup scene : sceneList) {
            ArrayList<SceneItem2> colorItems = secondDao.getItemsByMaster(scene.getId());
            scene.setItems(colorItems);
        }
        return sceneList;
    }

    /**
     * Includes only rows the account may sync. Each group and scene converts itself and is handed
     * the DAO it needs to add its child rows to the DTO.
     */
    public static SynchronizeGroupScene buildSyncScene(String account) {
        SynchronizeGroupScene sceneGroup = new SynchronizeGroupScene();
        GroupDeviceDao secondDao = GroupDeviceDao.getInstance();
        GroupInfoDao firstDao = GroupInfoDao.getInstance();
        List<DeviceGroup> allGroups = firstDao.getAllGroups();
        for (DeviceGroup group : allGroups) {
            // Groups owned by another account are skipped; groups without an owner are included
            if (!TextUtils.isEmpty(group.getUserId()) && !group.getUserId().equalsIgnoreCase(account)) continue;
            SOGroupInfo groupInfo = group.toSceneGroupInfo(secondDao);
            sceneGroup.userGroupDTOS.add(groupInfo);
        }
        SceneDetailItemDao fourthDao = SceneDetailItemDao.getInstance();
        SceneItemDao thirdDao = SceneItemDao.getInstance();
        List<SceneItem> allItems = thirdDao.findAll();
        for (SceneItem item : allItems) {
            // Scenes follow the same rule by their user id, compared ignoring case. For account
            // abc, a user id of ABC or an empty id is included, and xyz is skipped.
            if (!TextUtils.isEmpty(item.getUserUniId()) && !item.getUserUniId().equalsIgnoreCase(account)) continue;
            SOSceneItem sceneItem = item.toSOSceneItem(fourthDao);
            sceneGroup.sceneDTOS.add(sceneItem);
        }
        return sceneGroup;
    }

    /**
     * Scenes are matched on their user id field, which here is compared with a group id.
     */
    public static ArrayList<SceneItem> getScenesByGroup(Context context, String groupId) {
        SceneItemDao deviceListDao = SceneItemDao.getInstance();
        return deviceListDao.findByUserId(groupId);
    }

    /**
     * Removes groups whose user equals groupId, then each scene with that user id, deleting its
     * detail rows before the scene row. The scene list is read before any scene is deleted, so
     * every detail row can still be found.
     */
    public static void deleteGroupAndScenes(String groupId) {
        GroupInfoDao groupDao = GroupInfoDao.getInstance();
        SceneItemDao sceneDao = SceneItemDao.getInstance();
        SceneDetailItemDao sceneDetailDao = SceneDetailItemDao.getInstance();
        groupDao.deleteByUser(groupId);
        ArrayList<SceneItem> scenes = sceneDao.findByUserId(groupId);
        for (SceneItem item : scenes) {
            sceneDetailDao.deleteByMasterId(item.getSceneUniId());
            sceneDao.deleteById(item.getSceneUniId());
        }
    }

    /**
     * Replaces local data with the downloaded snapshot. Clearing runs first so that nothing saved
     * from data is deleted afterwards. getUnfilteredGroups is used, so groups of every owner are
     * removed along with their device links.
     */
    public static void importSyncScene(SynchronizeGroupScene data, String account) {
        GroupDeviceDao secondDao = GroupDeviceDao.getInstance();
        GroupInfoDao firstDao = GroupInfoDao.getInstance();
        SceneDetailItemDao fourthDao = SceneDetailItemDao.getInstance();
        SceneItemDao thirdDao = SceneItemDao.getInstance();
        List<DeviceGroup> allGroups = firstDao.getUnfilteredGroups();
        for (DeviceGroup group : allGroups) {
            secondDao.deleteByGroup(group.getUniId());
            firstDao.deleteById(group.getUniId());
        }
        // Only scenes with an empty user id are cleared, together with their details. Scenes
        // carrying a user id are kept, and the incoming ones are saved beside them.
        ArrayList<SceneItem> localSceneList = thirdDao.findByUserId("");
        for (SceneItem scene : localSceneList) {
            fourthDao.deleteByMasterId(scene.getSceneUniId());
            thirdDao.deleteById(scene.getSceneUniId());
        }
        for (SOGroupInfo groupInfo : data.userGroupDTOS) {
            // Each incoming group is stamped with account as owner. Its device links come from the
            // DTO as they are, with no group id passed in.
            DeviceGroup group = groupInfo.toGroupInfo(account);
            firstDao.save(group);
            for (SOGroupDevices groupDevice : groupInfo.userGroupDevices) {
                GroupDevice GroupDevice = groupDevice.toGroupDevice();
                secondDao.save(GroupDevice);
            }
        }
        for (SOSceneItem remoteSceneItem : data.sceneDTOS) {
            SceneItem modeItem = remoteSceneItem.toSceneItem();
            thirdDao.save(modeItem);
            for (SOSceneDetailItem groupDevice : remoteSceneItem.sceneItems) {
                // Detail rows are tied to their scene through the uniId of the converted scene,
                // not through a value read from the detail DTO.
                SceneAction sceneGroupItem = groupDevice.toSceneDetailItem(modeItem.getSceneUniId());
                fourthDao.save(sceneGroupItem);
            }
        }
    }

    /**
     * Stores the mac address and name pair through WaitUploadDevNameDao; nothing is sent from
     * here.
     */
    public static void saveDeviceName(Context context, String macAddress, String deviceName) {
        BaseDao firstDao = WaitUploadDevNameDao.getInstance();
        SODeviceNameInfo uploadDevNameItem = new SODeviceNameInfo();
        uploadDevNameItem.macAddress = macAddress;
        uploadDevNameItem.deviceName = deviceName;
        firstDao.save(uploadDevNameItem);
    }

    /**
     * Clears the selected flag on every stored device, saving each record separately.
     */
    public static void disableAllDevices() {
        DeviceInfoDao deviceInfoDao = DeviceInfoDao.getInstance();
        List<DeviceInfo> deviceInfos = deviceInfoDao.getAllDevices();
        for (DeviceInfo deviceInfo : deviceInfos) {
            deviceInfo.setSelected(false);
            deviceInfoDao.save(deviceInfo);
        }
    }
}
