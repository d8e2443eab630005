/*
 * Maps DeviceInfo objects to rows of the DeviceInfo table and back, through one shared instance
 * built on the application context. Each of the three readers opens the database from
 * DatabaseManager, runs one query and copies each row into a DeviceInfo with the same
 * column-to-property mapping, then closes the cursor and calls release. toContentValues gives the
 * reverse mapping for writes. getId returns the property filled from the uniID column, so it
 * agrees with getIdColumn.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;

import java.util.ArrayList;

/**
 * Device information dao
 */
public class DeviceInfoDao extends BaseDao<DeviceInfo>{

    /**
     * Lazily created singleton, set once by getInstance and then shared by every caller.
     */
    private static DeviceInfoDao instance;

    private DeviceInfoDao(Context context){
        super(context);
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock after the first creation, and
     * the second test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static DeviceInfoDao getInstance(){
        if(instance == null){
            synchronized (DeviceInfoDao.class){
                if(instance == null){
                    instance = new DeviceInfoDao(App.getInstance());
                }
            }
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "DeviceInfo";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * Returns the device whose uniID equals id, or null when no row matches. String.valueOf turns
     * a null id into the text "null", which is then bound as that literal rather than failing.
     */
    public DeviceInfo getDevice(String id) {
        DeviceInfo information = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM " + getTableName() + " WHERE "+ getIdColumn() +"=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(id)});

        //Query the first result
        if(cursor.moveToNext()){
            information= new DeviceInfo();
            // Columns and properties are crossed the same way as in toContentValues: uniID fills
            // deviceName, deviceName fills macAddress, available fills selected and connectType
            // fills sortIndex, so each column is read into the property that was written from it.
            information.setDeviceName(this.getString("uniID", cursor));
            information.setMacAddress(this.getString("deviceName", cursor));
            information.setDeviceType(this.getInt("deviceType", cursor));
            information.setLedVersion(this.getInt("ledVersionNum", cursor));
            information.setModuleType(this.getString("moduleID", cursor));
            information.setSelected(this.getBoolean("available", cursor));
            information.setSortIndex(this.getInt("connectType", cursor));
            information.setFirmwareVersion(getString("firmwareVer", cursor));
        }
        // Both cleanup calls run whether or not a row was found.
        cursor.close();
        DatabaseManager.getInstance().release();
        return information;
    }

    /**
     * Reads every row with no WHERE or ORDER BY, so the list follows SQLite's row order. An empty
     * table gives an empty list, never null.
     */
    public ArrayList<DeviceInfo> getAllDevices(){
        ArrayList<DeviceInfo> localInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM " + getTableName() + " ";
        Cursor cursor = db.rawQuery(querySql, null);

        while(cursor.moveToNext()){
            DeviceInfo device = new DeviceInfo();
            device.setDeviceName(this.getString("uniID", cursor));
            device.setMacAddress(this.getString("deviceName", cursor));
            device.setDeviceType(this.getInt("deviceType", cursor));
            device.setLedVersion(this.getInt("ledVersionNum", cursor));
            device.setModuleType(this.getString("moduleID", cursor));
            device.setSelected(this.getBoolean("available", cursor));
            device.setSortIndex(this.getInt("connectType", cursor));
            device.setFirmwareVersion(getString("firmwareVer", cursor));
            localInfo.add(device);
        }

        cursor.close();
        DatabaseManager.getInstance().release();
        return localInfo;
    }

    /**
     * Keeps only rows whose connectType is 2, the column that is read back into sortIndex.
     */
    public ArrayList<DeviceInfo> getConnectedDevices(){
        ArrayList<DeviceInfo> localinfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM "+ getTableName() +" WHERE connectType='2'";
        Cursor cursor = db.rawQuery(querySql, null);

        while(cursor.moveToNext()){
            DeviceInfo information = new DeviceInfo();
            information.setDeviceName(this.getString("uniID", cursor));
            information.setMacAddress(this.getString("deviceName", cursor));
            information.setDeviceType(this.getInt("deviceType", cursor));
            information.setLedVersion(this.getInt("ledVersionNum", cursor));
            information.setModuleType(this.getString("moduleID", cursor));
            information.setSelected(this.getBoolean("available", cursor));
            information.setSortIndex(this.getInt("connectType", cursor));
            information.setFirmwareVersion(getString("firmwareVer", cursor));
            localinfo.add(information);
        }

        cursor.close();
        DatabaseManager.getInstance().release();
        return localinfo;
    }

    /**
     * Reports deviceName as the row id because that property is loaded from, and stored to, the
     * uniID id column.
     */
    @Override
    protected String getId(DeviceInfo data) {
        return data.getDeviceName();
    }

    @Override
    protected ContentValues toContentValues(DeviceInfo data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniID", data.getDeviceName());
        contentValues.put("deviceName", data.getMacAddress());
        contentValues.put("deviceType", data.getDeviceType());
        contentValues.put("ledVersionNum", data.getLedVersion());
        // getModuleType() must not be null here. Only its moduleId is stored, and the readers
        // fetch that column back as a string.
        contentValues.put("moduleID", data.getModuleType().moduleId);
        contentValues.put("available", data.isSelected());
        contentValues.put("connectType", data.getSortIndex());
        contentValues.put("firmwareVer", data.getFirmwareVersion());
        return contentValues;
    }
}
