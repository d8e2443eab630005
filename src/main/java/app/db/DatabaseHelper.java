/*
 * Builds and migrates the app's SQLite schema at version 10. A fresh install runs onCreate, which
 * makes every table in its newest column layout, while an existing database runs onUpgrade, whose
 * switch falls through from the stored version to the last step so each missing table and column
 * is added in order. Some ALTER statements are guarded by oldVersion because an earlier step in
 * the same run already created that table with those columns, and adding a column twice fails. The
 * canvas table stays outside the version chain and is ensured on each writable open.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppPrefs;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this name starts a separate, empty database file.
     */
    private static String DATABASE_NAME = "LEDWiFiDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; a new step then
     * needs its own case in the switch and its table added to onCreate.
     */
    private final static int DATABASE_VERSION = 10;
    private Context context;

    public DatabaseHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        this.context=context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        createCoreTables(db);
        createSceneTables(db);
        createWaitUploadTable(db);
        createSymphonyTables(db);
        createSceneDetailTable(db);
        createWidgetTableV2(db);
        createTransactionTable(db);
        // Also created by onOpen, which uses IF NOT EXISTS so a table made here is not made twice.
        createCanvasTable(db);

    }

    /**
     * CanvasItemInfo came without a migration step, so it is made on every open of a database that
     * lacks it, whatever version that database is at.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only connection cannot run CREATE TABLE, so it is skipped.
        if (!db.isReadOnly()) {
            createCanvasTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so an old database runs every later migration step.
        switch (oldVersion) {
            case 1:
                createSceneTables(db);
            case 2:
                createWaitUploadTable(db);
            case 3:
                createSymphonyTables(db);
            case 4:
                // This older widget table is dropped again in case 5 and rebuilt by
                // createWidgetTableV2, so it exists only for the length of the upgrade.
                createWidgetTable(db);
            case 5:
                db.execSQL("ALTER TABLE DeviceInfo ADD available INTEGER;");
                db.execSQL("ALTER TABLE GroupInfo ADD userUniId TEXT;");
                // From oldVersion 1, case 1 has just created SceneItemInfo with these columns, so
                // adding them again would fail; only databases that already had the older table
                // get them here.
                if(oldVersion > 1) {
                    db.execSQL("ALTER TABLE SceneItemInfo ADD userUniId TEXT;");
                    db.execSQL("ALTER TABLE SceneItemInfo ADD fileMd5 TEXT;");
                    db.execSQL("ALTER TABLE SceneItemInfo ADD fileFormat TEXT;");
                }
                createSceneDetailTable(db);
                db.execSQL("DROP TABLE IF EXISTS WidgetConfiguration");
                createWidgetTableV2(db);
                // Set only on upgrades that pass through this step, never on a fresh create.
                AppPrefs.enabled = true;
            case 6:
                // Databases at version 3 or earlier got both symphony tables from case 3 in this
                // same run, already with these columns. For example, oldVersion 2 runs case 3 and
                // then skips this block, while oldVersion 4 or 5 has the older tables and needs
                // the ALTERs.
                if (oldVersion > 3) {
                    db.execSQL("ALTER TABLE CustomSymphonyModeItem ADD isSection INTEGER;");
                    db.execSQL("ALTER TABLE CustomSymphonyModeItem ADD direction INTEGER;");
                    db.execSQL("ALTER TABLE CustomSymphonyModeItem ADD isNew INTEGER;");
                    db.execSQL("ALTER TABLE CustomSymphonyMode ADD isNew INTEGER;");
                }
            case 7:
                db.execSQL("ALTER TABLE DeviceInfo ADD connectType INTEGER;");
            case 8:
                db.execSQL("ALTER TABLE DeviceInfo ADD firmwareVer TEXT ");
            case 9:
                createTransactionTable(db);
                // A stored version of 10 or above matches no case and changes nothing.
                default:
                    break;
        }
    }

    /**
     * Only reached from onCreate; upgraded databases get the later columns of these tables through
     * the ALTER steps instead.
     */
    private void createCoreTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GroupInfo(uniID TEXT primary key," +
                "groupName TEXT," +
                "imageName TEXT," +
                "isExpanded INTEGER," +
                "createDate INTEGER," +
                "userUniId TEXT);");

        db.execSQL("CREATE TABLE DeviceInfo(uniID TEXT primary key," +
                "deviceType INTEGER," +
                "deviceName TEXT," +
                "ledVersionNum INTEGER," +
                "moduleID TEXT," +
                "available INTEGER," +
                "connectType INTEGER," +
                "firmwareVer TEXT);");

        db.execSQL("CREATE TABLE GroupDevice(uniID TEXT primary key," +
                "devUuid TEXT," +
                "groupUuid TEXT);");

        db.execSQL("CREATE TABLE NetworkModuleItem(uniID TEXT primary key," +
                "mac TEXT," +
                "ipAddress TEXT," +
                "moduleID TEXT," +
                "ssid TEXT);");

        db.execSQL("CREATE TABLE CustomMode(uniID TEXT primary key," +
                "itemName TEXT," +
                "recDate INTEGER," +
                "speed INTEGER, " +
                "runModeType INTEGER);");

        db.execSQL("CREATE TABLE ModeColorItem(uniID TEXT primary key," +
                "colorInt INTEGER," +
                "masterUniID TEXT," +
                "itemNo INTEGER);");
    }

    private void createSceneTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SceneItemInfo(uniID TEXT primary key," +
                "sceneName TEXT," +
                "craeteDate INTEGER," +
                "defaultColor INTEGER," +
                "userUniId TEXT," +
                "fileMd5 TEXT," +
                "fileFormat TEXT);");
        db.execSQL("CREATE TABLE SceneDeviceDetailsInfo(uniID TEXT primary key," +
                "sceneUniId TEXT," +
                "deviceUniId TEXT," +
                "color INTEGER," +
                "warmBrightness INTEGER," +
                "coolBrightness INTEGER," +
                "colorType INTEGER," +
                "pointX REAL," +
                "pointY REAL," +
                "isEnable INTEGER);");
    }

    private void createWaitUploadTable(SQLiteDatabase db) {
        // Keyed by MAC address rather than uniID, unlike the other tables.
        db.execSQL("CREATE TABLE WaitUploadDevName(macaddress TEXT primary key," +
                "deviceName TEXT);");
    }

    private void createSymphonyTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CustomSymphonyMode(uniID TEXT primary key," +
                "itemName TEXT," +
                "recDate INTEGER," +
                "isNew INTEGER);");
        db.execSQL("CREATE TABLE CustomSymphonyModeItem(uniID TEXT primary key," +
                "masterUniID TEXT," +
                "itemIndex INTEGER," +
                "itemName TEXT," +
                "recDate INTEGER," +
                "runModeType INTEGER," +
                "speed INTEGER," +
                "color INTEGER," +
                "colorBackground INTEGER," +
                "isSection INTEGER," +
                "direction INTEGER," +
                "isNew INTEGER);");
    }

    private void createSceneDetailTable(SQLiteDatabase db) {
        // Uses uniId where other tables use uniID; SQLite column names are case-insensitive, so
        // either spelling reaches the same column.
        db.execSQL("CREATE TABLE SceneDetailItem(uniId TEXT primary key," +
                "masterUniID TEXT," +
                "targetUniId TEXT," +
                "targetType INTEGER," +
                "deviceType INTEGER," +
                "recDate INTEGER," +
                "lastUpdateDate INTEGER," +
                "modeType INTEGER," +
                "value1 INTEGER," +
                "value2 INTEGER," +
                "value3 INTEGER," +
                "value4 INTEGER," +
                "value5 TEXT);");
    }

    private void createTransactionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TransactionInfo(transactionId TEXT primary key," +
                        "orderId TEXT);");
    }

    /**
     * IF NOT EXISTS lets this run on every open without error once the table is there.
     */
    private void createCanvasTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CanvasItemInfo(canvasUniId TEXT primary key," +
                "pixel1FileMd5 TEXT," +
                "pixel2FileMd5 TEXT," +
                "pixel3FileMd5 TEXT," +
                "pixel4FileMd5 TEXT," +
                "brightness INTEGER," +
                "frameCount INTEGER," +
                "frameInterval INTEGER);");
    }

    private void createWidgetTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WidgetConfiguration(uniID TEXT primary key," +
                "widgetID INTEGER," +
                "macAddress TEXT);");
    }

    private void createWidgetTableV2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WidgetConfiguration(uniId TEXT primary key," +
                "widgetId INTEGER," +
                "type INTEGER," +
                "childId TEXT," +
                "itemNo INTEGER," +
                "isOnline INTEGER," +
                "isOpen INTEGER," +
                "color INTEGER," +
                "childName TEXT," +
                "valueKeep TEXT);");
    }

}
