/*
 * Stores group membership rows that link a group (groupUuid) to a device (devUuid), each row with
 * its own uniID, through one shared instance. The readers filter by groupUuid, copy the rows out,
 * close the cursor and call DatabaseManager.release. toContentValues maps the label property to
 * groupUuid, so getDevicesByGroup can refill the label from its argument.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.GroupDevice;

import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

/**
 * Group device dao
 */
public class GroupDeviceDao extends BaseDao<GroupDevice>{

    private static GroupDeviceDao instance;

    private GroupDeviceDao(Context context){
        super(context);
    }

    /**
     * Double-checked locking on the class, so only one instance is built even when several threads
     * make the first call.
     */
    public static GroupDeviceDao getInstance(){
        if(instance == null){
            synchronized (GroupDeviceDao.class){
                if(instance == null){
                    instance = new GroupDeviceDao(App.getInstance());
                }
            }
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "GroupDevice";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * Removes every membership row of the group in one statement. The group id is passed as a
     * bound argument rather than spliced into the SQL.
     */
    public void deleteByGroup(String groupID){
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "DELETE FROM " + getTableName() + " WHERE groupUuid=?";
        db.execSQL(sql, new Object[]{String.valueOf(groupID)});
    }

    /**
     * Returns the devUuid values of the group's rows in the order SQLite yields them, keeping
     * duplicates. An unknown group gives an empty list.
     */
    public ArrayList<String> getDeviceUuids(String groupID){
        ArrayList<String> deviceMacAdd = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM " + getTableName() + " WHERE groupUuid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(groupID)});

        while (cursor.moveToNext()){
            deviceMacAdd.add(this.getString("devUuid", cursor));
        }
        cursor.close();
        DatabaseManager.getInstance().release();

        return deviceMacAdd;
    }

    public ArrayList<GroupDevice> getDevicesByGroup(String groupID){

        ArrayList<GroupDevice> deviceGroup = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM " + getTableName() + " WHERE groupUuid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(groupID)});

        while (cursor.moveToNext()){
            GroupDevice deviceProperty = new GroupDevice();
            deviceProperty.setMacAddress(this.getString("devUuid", cursor));
            deviceProperty.setUniId(this.getString("uniID", cursor));
            // The label comes from the argument rather than from the row; the WHERE clause
            // guarantees that the row's groupUuid equals it.
            deviceProperty.setLabel(groupID);
            deviceGroup.add(deviceProperty);
        }
        cursor.close();
        DatabaseManager.getInstance().release();

        return deviceGroup;
    }

    /**
     * Uses uniID, the same value that toContentValues puts in the uniID id column.
     */
    @Override
    protected String getId(GroupDevice data) {
        return data.getUniId();
    }

    @Override
    protected ContentValues toContentValues(GroupDevice data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniID", data.getUniId());
        contentValues.put("devUuid", data.getMacAddress());
        contentValues.put("groupUuid", data.getLabel());
        return contentValues;
    }
}
