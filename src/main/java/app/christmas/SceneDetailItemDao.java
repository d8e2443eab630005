/*
 * Maps SceneAction objects to and from rows of the SceneDetailItem table. It supplies the table
 * name, id column, id lookup and row conversion to BaseDao, and adds a lookup and a delete keyed
 * on masterUniID. One lazily created instance is shared across the app. Each query opens the
 * database through DatabaseManager, turns every cursor row into a SceneAction with cursorToItem,
 * closes the cursor and then releases the manager. The masterUniID column is written from and read
 * back into the SceneAction name field, so that field carries the parent scene's id.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.SceneAction;
import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

public class SceneDetailItemDao extends BaseDao<SceneAction> {
    /**
     * Shared instance; it is only assigned inside the class lock in getInstance.
     */
    private static  SceneDetailItemDao instance;

    private SceneDetailItemDao(Context context) {
        super(context);
    }
    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static SceneDetailItemDao getInstance() {
        if (instance == null) {
            synchronized (SceneDetailItemDao.class) {
                if (instance == null) {
                    instance = new SceneDetailItemDao(App.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    protected String getIdColumn() {
        return "uniId";
    }

    @Override
    protected String getTableName() {
        return "SceneDetailItem";
    }

    @Override
    protected String getId(SceneAction info) {
        return info.uniId;
    }

    private SceneAction cursorToItem(Cursor cursor) {
        SceneAction ret = new SceneAction();

        ret.uniId = getString("uniId",cursor);
        // The masterUniID column lands in name; toContentValues writes name back to the same
        // column, and the two sides must stay paired.
        ret.name = getString("masterUniID",cursor);
        ret.targetUniId = getString("targetUniId",cursor);

        ret.deviceType = getInt("deviceType",cursor);
        ret.targetType = getInt("targetType",cursor);

        ret.modeType = getInt("modeType",cursor);
        ret.value1 = getInt("value1",cursor);
        ret.value2 = getInt("value2",cursor);
        ret.value3 = getInt("value3",cursor);
        ret.value4 = getInt("value4",cursor);
        ret.value5 = getString("value5",cursor);

        // Both dates are stored by toContentValues as millisecond values from Date.getTime.
        ret.lastUpdateDate = getDate("lastUpdateDate",cursor);
        ret.recDate = getDate("recDate",cursor);

        return ret;
    }

    public ArrayList<SceneAction> findByMasterId(String masterUniId) {
        String sqlString = "SELECT * FROM SceneDetailItem  WHERE masterUniID=?";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        // String.valueOf turns a null id into the text "null", so a null argument matches rows
        // holding that literal rather than throwing.
        Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(masterUniId)});
        ArrayList<SceneAction> list = new ArrayList<>();
        // The result is an empty list, never null, when no row matches.
        while (cursor.moveToNext()) {
            SceneAction sInfo = cursorToItem(cursor);
            list.add(sInfo);
        }
        cursor.close();
        // Release comes after the cursor is closed so each open is balanced once the rows have
        // been copied out.
        DatabaseManager.getInstance().release();
        return list;
    }

    public void deleteByMasterId(String masterUniId) {
        // Removes every detail row of one scene in a single statement; rows of other scenes are
        // untouched.
        String sqlString = "DELETE FROM SceneDetailItem WHERE masterUniID=?;";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        db.execSQL(sqlString, new Object[]{String.valueOf(masterUniId)});
        DatabaseManager.getInstance().release();
    }



    @Override
    protected ContentValues toContentValues(SceneAction info) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("uniId", info.uniId);

        contentValues.put("masterUniID", info.name);
        contentValues.put("targetUniId", info.targetUniId);

        contentValues.put("deviceType", info.deviceType);
        contentValues.put("targetType", info.targetType);

        // recDate and lastUpdateDate must both be set, or getTime throws a NullPointerException
        // before anything is stored.
        contentValues.put("recDate", info.recDate.getTime());
        contentValues.put("lastUpdateDate", info.lastUpdateDate.getTime());

        contentValues.put("modeType", info.modeType);
        contentValues.put("value1", info.value1);
        contentValues.put("value2", info.value2);
        contentValues.put("value3", info.value3);
        contentValues.put("value4", info.value4);
        contentValues.put("value5", info.value5);

        return contentValues;
    }


}
