/*
 * Exercises CustomModeRepository and the DAOs against a database reset before every test. It
 * covers custom colour modes, scenes with device actions, queued device names, and the login sync
 * that exports local groups and scenes and imports the server's copy for an account. Each test
 * writes rows the way the named screens do and then reads them back through the repository.
 */
package app.christmas;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;

import app.db.DatabaseManager;
import app.db.FreshDb;
import app.scene2.DeviceGroup;
import app.scene2.SceneAction;
import app.scene2.SceneGroup;

import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;

import json.GsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CustomModeRepositoryTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // The assertions that expect exactly one row, or an empty list, depend on every test
        // starting from this reset.
        FreshDb.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void customModeWithColoursIsSavedLoadedAndDeleted() {
        SceneGroup mode = CustomModeRepository.createDefaultScene("Mine");
        CustomModeDao.getInstance().save(mode);            // as ActivityCustomMode.save
        // Clearing the mode's old colour items before saving the new ones stops a resave from
        // doubling them.
        ModeColorItemDao.getInstance().deleteByMaster(mode.getId());
        ModeColorItemDao.getInstance().saveAll(mode.getItems());

        ArrayList<SceneGroup> all = CustomModeRepository.getAllScenes(ctx);
        assertEquals(1, all.size());
        assertEquals(0xFF0000FF, all.get(0).findItemById(3).getValue());
        // findSceneById reloads the mode together with the four colour items the default scene
        // carries.
        assertEquals(4, CustomModeRepository.findSceneById(mode.getId()).getItems().size());

        CustomModeRepository.deleteScene(ctx, mode.getId());
        assertNull(CustomModeRepository.findSceneById(mode.getId()));
        // Deleting a mode also removes its colour items.
        assertTrue(ModeColorItemDao.getInstance().getItemsByMaster(mode.getId()).isEmpty());
    }

    private static SceneItem savedScene(String name, String target) {
        SceneItem scene = new SceneItem(name, "");
        SceneAction a = new SceneAction();                 // as SceneEditPresenter.saveDevices
        a.uniId = UUID.randomUUID().toString();
        // The action's name holds the scene's id, and getDeviceGroups finds actions by that id.
        a.name = scene.getSceneUniId();
        a.targetUniId = target;
        a.modeType = 2;
        a.value1 = 255;
        // value1 and value5 are checked after the reload, showing that a numeric field and a text
        // field both survive storage.
        a.value5 = "keep";
        SceneDetailItemDao.getInstance().save(a);
        SceneItemDao.getInstance().save(scene);
        return scene;
    }

    @Test
    public void sceneWithActionsIsSavedAndLoaded() {
        SceneItem scene = savedScene("Evening", "AABBCCDDEE01");

        ArrayList<SceneItem> scenes = CustomModeRepository.getScenesByGroup(ctx, "");
        assertEquals("Evening", scenes.get(0).getSceneName());
        ArrayList<SceneAction> actions = CustomModeRepository.getDeviceGroups(ctx, scene.getSceneUniId());
        assertEquals(1, actions.size());
        assertEquals(255, actions.get(0).value1);
        assertEquals("keep", actions.get(0).value5);
    }

    @Test
    public void pendingDeviceNameKeepsTheLatestNamePerMac() {
        CustomModeRepository.saveDeviceName(ctx, "AABBCCDDEE01", "Desk");
        CustomModeRepository.saveDeviceName(ctx, "AABBCCDDEE01", "Desk lamp");

        // group_concat would join both names with a comma if two rows existed, so "Desk lamp"
        // alone shows one row per MAC.
        assertEquals("Desk lamp", DatabaseUtils.stringForQuery(DatabaseManager.getInstance().openReadableDatabase(),
                "SELECT group_concat(deviceName) FROM WaitUploadDevName", null));
        // Releases the database opened for the raw query.
        DatabaseManager.getInstance().release();
    }

    /** As App.login: export, the server echoes the merged copy, import it for the account. */
    @Test
    public void loginSyncExportsLocalDataAndImportsTheAnswer() {
        DeviceGroup local = DeviceStore.createGroup("Porch", ctx, "");
        DeviceStore.linkDeviceIdToScene(ctx, "AABBCCDDEE01", local);
        SceneItem scene = savedScene("Night", "AABBCCDDEE01");

        // The export for "u1" includes the group and scene created under the empty account id.
        SynchronizeGroupScene out = CustomModeRepository.buildSyncScene("u1");
        assertEquals(1, out.userGroupDTOS.get(0).userGroupDevices.size());
        assertEquals(1, out.sceneDTOS.get(0).sceneItems.size());

        GsonHelper gson = GsonHelper.getInstance();
        // The answer is the export after a JSON round trip, so the import works on freshly parsed
        // objects.
        SynchronizeGroupScene answer = gson.fromJson(gson.toJson(out), SynchronizeGroupScene.class);
        CustomModeRepository.importSyncScene(answer, "u1");

        // After the import the group belongs to "u1" alone, while its device link and the scene's
        // action remain.
        assertTrue(DeviceStore.getGroupScenes(ctx, "").isEmpty());
        assertEquals("Porch", DeviceStore.getGroupScenes(ctx, "u1").get(0).getName());
        assertEquals("AABBCCDDEE01", GroupDeviceDao.getInstance().getDeviceUuids(local.getUniId()).get(0));
        assertEquals(1, CustomModeRepository.getDeviceGroups(ctx, scene.getSceneUniId()).size());
        assertTrue("another account's groups stay out", CustomModeRepository.buildSyncScene("u2").userGroupDTOS.isEmpty());
    }
}
