/*
 * Checks that the app's database helper upgrades a version 1 database to version 10 without losing
 * rows. The test first writes a version 1 LEDWiFiDB by hand, with core tables and one row each. It
 * then reaches the data only through the app's own accessors, so the first access runs every
 * upgrade step. AppPrefs.enabled is cleared beforehand and must be true afterwards, showing the
 * widget table was rebuilt during the upgrade. Finally the test writes to two tables that version
 * 1 lacked.
 */
package app.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.christmas.CustomModeRepository;
import app.christmas.DeviceStore;
import app.christmas.GroupInfoDao;
import app.util.AppPrefs;

import com.welrerio.wifi.Data.model.CanvasItem;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Data.model.SceneItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Clears the cached DatabaseManager and AppPrefs, so this test's helper opens the file
        // created below.
        FreshDb.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** A version 1 database (core tables; those the steps alter) is migrated to 10 keeping its rows. */
    @Test
    public void upgradeFromVersion1KeepsDataAndAddsEveryTable() {
        // Uses the app's own database name, so the app's helper opens this file rather than
        // creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("LEDWiFiDB"), null);
        old.execSQL("CREATE TABLE GroupInfo(uniID TEXT primary key,groupName TEXT,imageName TEXT,isExpanded INTEGER,createDate INTEGER);");
        old.execSQL("CREATE TABLE DeviceInfo(uniID TEXT primary key,deviceType INTEGER,deviceName TEXT,ledVersionNum INTEGER,moduleID TEXT);");
        old.execSQL("CREATE TABLE GroupDevice(uniID TEXT primary key,devUuid TEXT,groupUuid TEXT);");
        old.execSQL("INSERT INTO DeviceInfo VALUES(?,?,?,?,?)", new Object[]{"AABBCCDDEE01", 0x33, "Old lamp", 4, "AK001-ZJ2145"});
        old.execSQL("INSERT INTO GroupInfo VALUES(?,?,?,?,?)", new Object[]{"g1", "Old group", "", 1, 0});
        // Sets the stored schema version to 1, so the helper takes the upgrade path from 1.
        old.setVersion(1);
        // Closed so that the app's helper can open the file on its own.
        old.close();
        // Cleared here, so a true value afterwards can only come from the upgrade.
        AppPrefs.enabled = false;

        // The first access through DeviceStore opens the database and runs the upgrade.
        DeviceInfo device = DeviceStore.getDeviceInfo("AABBCCDDEE01", ctx);
        // getMacAddress is expected to return the value stored in the old deviceName column.
        assertEquals("Old lamp", device.getMacAddress());
        assertEquals("AK001-ZJ2145", device.getModuleId());
        assertEquals("Old group", GroupInfoDao.getInstance().getAllGroups().get(0).getName());
        assertTrue("the widget table was rebuilt", AppPrefs.enabled);

        CanvasItem canvas = new CanvasItem();
        canvas.setCanvasUniId("c1");
        // CanvasItemInfo and SceneItemInfo do not exist in version 1, so these saves succeed only
        // if the upgrade created them.
        CustomModeRepository.saveCanvasItem(ctx, canvas);
        CustomModeRepository.saveSceneItem(ctx, new SceneItem("Later", ""));
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        assertEquals(10, db.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "CanvasItemInfo"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "SceneItemInfo"));
        // Releases the connection opened through DatabaseManager.
        DatabaseManager.getInstance().release();
    }
}
