/*
 * Persists DeviceInfo2 items in the CustomSymphonyModeItem table, keyed by uniID and grouped by
 * the masterUniID column. Writes go through toContentValues and BaseDao. findByMasterId reads back
 * all items of one group, and deleteByMasterId removes them all at once. Both use the same
 * masterUniID value and open and release a database handle through DatabaseManager.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.DeviceInfo2;

public class CustomSymphonyModeItemDao extends BaseDao<DeviceInfo2> {
    private static CustomSymphonyModeItemDao instance;

    /**
     * Lazily created singleton bound to the App context. The constructor is private, so this is
     * the only instance.
     */
    public static CustomSymphonyModeItemDao getInstance() {
        if (CustomSymphonyModeItemDao.instance == null) {
            synchronized (CustomSymphonyModeItemDao.class) {
                if (CustomSymphonyModeItemDao.instance == null) {
                    CustomSymphonyModeItemDao.instance = new CustomSymphonyModeItemDao(App.getInstance());
                }
            }
        }
        return CustomSymphonyModeItemDao.instance;
    }

    private CustomSymphonyModeItemDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "CustomSymphonyModeItem";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getId(DeviceInfo2 item) {
        return item.getId();
    }

    @Override
    protected ContentValues toContentValues(DeviceInfo2 item) {
        // Column names do not match the fields: name is stored as masterUniID, type as itemIndex,
        // mode as runModeType, version as speed, brightness as color, saturation as
        // colorBackground, value as direction, and the enabled and online flags as isSection and
        // isNew. findByMasterId reverses exactly this mapping. The create date must be non-null
        // for getTime.
        ContentValues values = new ContentValues();
        values.put("uniID", item.getId());
        values.put("masterUniID", item.getName());
        values.put("itemIndex", item.getType());
        values.put("recDate", item.getCreateDate().getTime());
        values.put("runModeType", item.getMode());
        values.put("speed", item.getVersion());
        values.put("color", item.getBrightness());
        values.put("colorBackground", item.getSaturation());
        values.put("isSection", item.isEnabled());
        values.put("direction", item.getValue());
        values.put("isNew", item.isOnline());
        return values;
    }

    public void deleteByMasterId(String masterUniId) {
        // Removes every item in the group in one statement, using the writable database and a
        // bound argument. Deleting a group that has no rows changes nothing.
        SQLiteDatabase database = DatabaseManager.getInstance().openWritableDatabase();
        String sql = "DELETE FROM CustomSymphonyModeItem WHERE masterUniID=?";
        database.execSQL(sql, new Object[]{String.valueOf(masterUniId)});
        DatabaseManager.getInstance().release();
    }

    public ArrayList<DeviceInfo2> findByMasterId(String masterUniId) {
        // Rebuilds each matching row into a new DeviceInfo2, reading each column back into the
        // field it was written from. No match gives an empty list. A null id is bound as the text
        // "null".
        ArrayList<DeviceInfo2> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "SELECT * FROM CustomSymphonyModeItem WHERE masterUniID=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(masterUniId)});
        while (cursor.moveToNext()) {
            DeviceInfo2 item = new DeviceInfo2(false);
            item.setId(getString("uniID", cursor));
            item.setName(getString("masterUniID", cursor));
            item.setType(getInt("itemIndex", cursor));
            item.setCreateDate(getDate("recDate", cursor));
            item.setMode(getInt("runModeType", cursor));
            item.setVersion(getInt("speed", cursor));
            item.setBrightness(getInt("color", cursor));
            item.setSaturation(getInt("colorBackground", cursor));
            item.setEnabled(getBoolean("isSection", cursor));
            item.setValue(getInt("direction", cursor));
            item.setOnline(getBoolean("isNew", cursor));
            list.add(item);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return list;
    }
}
