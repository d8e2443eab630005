/*
 * Stores DeviceGroup records in the GroupInfo table through one shared instance, and can list or
 * delete them by the userUniId owner column. Both list readers run a query and copy each row into
 * a DeviceGroup with the same column mapping. They then close the cursor and call
 * DatabaseManager.release, while toContentValues writes the reverse mapping. getUnfilteredGroups
 * is only a call into getGroupsByUser with a fixed argument.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.DeviceGroup;

import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

/**
 * Group information dao
 */
public class GroupInfoDao extends BaseDao<DeviceGroup>{

    private static GroupInfoDao instance;

    private GroupInfoDao(Context context){
        super(context);
    }

    /**
     * Double-checked locking: the inner null test stops a second instance from being built when
     * two threads pass the outer test together.
     */
    public static GroupInfoDao getInstance(){
        if(instance == null){
            synchronized (GroupInfoDao.class){
                if(instance == null){
                    instance = new GroupInfoDao(App.getInstance());
                }
            }
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "GroupInfo";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * Deletes, in one statement, every group whose userUniId equals userId. A null userId is bound
     * as the text "null" by String.valueOf.
     */
    public void deleteByUser(String userId){
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "DELETE FROM " + getTableName() + " WHERE userUniId=?";
        db.execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    /**
     * Lists every group regardless of owner, in the order SQLite returns the rows. An empty table
     * yields an empty list.
     */
    public ArrayList<DeviceGroup> getAllGroups(){

        ArrayList<DeviceGroup> deviceGroup = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM "+ getTableName() +" ";
        Cursor cursor = db.rawQuery(querySql, null);

        while(cursor.moveToNext()){
            DeviceGroup deviceGroupInfo = new DeviceGroup();
            deviceGroupInfo.setUniId(this.getString("uniID", cursor));
            deviceGroupInfo.setName(this.getString("groupName", cursor));
            // imageName holds the description property and createDate holds recDate, read as an
            // int. toContentValues writes both back to the same columns.
            deviceGroupInfo.setDescription(this.getString("imageName", cursor));
            deviceGroupInfo.setExpanded(this.getBoolean("isExpanded", cursor));
            deviceGroupInfo.setRecDate(this.getInt("createDate", cursor));
            deviceGroupInfo.setUserId(this.getString("userUniId", cursor));
            deviceGroup.add(deviceGroupInfo);
        }

        cursor.close();
        DatabaseManager.getInstance().release();

        return deviceGroup;
    }

    /**
     * Matches userUniId by exact equality through a bound parameter. A user with no groups gets an
     * empty list.
     */
    public ArrayList<DeviceGroup> getGroupsByUser(String userId){

        ArrayList<DeviceGroup> deviceGroup = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM "+ getTableName() +" WHERE userUniId=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(userId)});

        while(cursor.moveToNext()){
            DeviceGroup deviceGroupInfo = new DeviceGroup();
            deviceGroupInfo.setUniId(this.getString("uniID", cursor));
            deviceGroupInfo.setName(this.getString("groupName", cursor));
            deviceGroupInfo.setDescription(this.getString("imageName", cursor));
            deviceGroupInfo.setExpanded(this.getBoolean("isExpanded", cursor));
            deviceGroupInfo.setRecDate(this.getInt("createDate", cursor));
            deviceGroupInfo.setUserId(this.getString("userUniId", cursor));
            deviceGroup.add(deviceGroupInfo);
        }

        cursor.close();
        DatabaseManager.getInstance().release();

        return deviceGroup;
    }

    /**
     * Passes an empty user id, so only rows whose userUniId is the empty string are returned. Rows
     * with a NULL owner fail the = test and are left out.
     */
    public ArrayList<DeviceGroup> getUnfilteredGroups(){
        return getGroupsByUser("");
    }

    @Override
    protected String getId(DeviceGroup data) {
        return data.getUniId();
    }

    @Override
    protected ContentValues toContentValues(DeviceGroup data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniID", data.getUniId());
        contentValues.put("groupName", data.getName());
        contentValues.put("imageName", data.getDescription());
        contentValues.put("isExpanded", data.isExpanded());
        contentValues.put("createDate", data.getRecDate());
        contentValues.put("userUniId", data.getUserId());
        return contentValues;
    }
}
