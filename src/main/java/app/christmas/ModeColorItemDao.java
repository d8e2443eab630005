/*
 * Keeps color entries that belong to a master record, each keyed by its own uniID and grouped by
 * masterUniID, through one shared instance. Entries are read and deleted by master id. In both
 * directions, the SceneItem2 name property carries the master id, value carries colorInt and
 * itemId carries itemNo.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.SceneItem2;

import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

/**
 * Dao for the ModeColorItem table
 */
public class ModeColorItemDao extends BaseDao<SceneItem2>{

    private static ModeColorItemDao instance;

    private ModeColorItemDao(Context context){
        super(context);
    }

    /**
     * Double-checked locking, so one instance serves all callers.
     */
    public static ModeColorItemDao getInstance(){
        if(instance == null){
            synchronized (ModeColorItemDao.class){
                if(instance == null){
                    instance = new ModeColorItemDao(App.getInstance());
                }
            }
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "ModeColorItem";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    /**
     * Removes all entries of one master. Unlike the readers, it opens a writable database, and it
     * calls release once the statement has run.
     */
    public void deleteByMaster(String uniID){
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        String sql = "DELETE FROM " + getTableName() + " WHERE masterUniID=?";
        db.execSQL(sql, new Object[]{String.valueOf(uniID)});
        DatabaseManager.getInstance().release();
    }

    @Override
    protected String getId(SceneItem2 data) {
        return data.getId();
    }

    /**
     * There is no ORDER BY, so entries come back in SQLite's row order; callers that need item
     * order can sort by itemId. An unknown master gives an empty list.
     */
    public ArrayList<SceneItem2> getItemsByMaster(String masterUniID){

        ArrayList<SceneItem2> deviceShow = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        String querySql = "SELECT * FROM "+ getTableName() +" WHERE masterUniID=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(masterUniID)});

        while (cursor.moveToNext()){
            SceneItem2 deviceItem = new SceneItem2();
            deviceItem.setId(this.getString("uniID", cursor));
            deviceItem.setName(this.getString("masterUniID", cursor));
            deviceItem.setValue(this.getInt("colorInt", cursor));
            deviceItem.setItemId(this.getInt("itemNo", cursor));
            deviceShow.add(deviceItem);
        }
        cursor.close();
        DatabaseManager.getInstance().release();

        return deviceShow;
    }

    @Override
    protected ContentValues toContentValues(SceneItem2 data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniID", data.getId());
        contentValues.put("masterUniID", data.getName());
        contentValues.put("colorInt", data.getValue());
        contentValues.put("itemNo", data.getItemId());
        return contentValues;
    }
}
