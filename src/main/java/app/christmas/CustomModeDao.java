/*
 * Persists SceneGroup objects in the CustomMode table, keyed by uniID, through BaseDao hooks, and
 * adds two direct queries that rebuild groups from rows. Writes go through toContentValues, and
 * reads go through findByUniId and getAll. Both reads use the same column-to-field mapping, so the
 * mapping must change in all three places together. Each query opens a readable database from
 * DatabaseManager, then closes its cursor and calls release before it returns.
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
import app.scene2.SceneGroup;

public class CustomModeDao extends BaseDao<SceneGroup> {
    private static CustomModeDao instance;

    /**
     * The constructor is private, so this lazily created singleton, bound to the App context, is
     * the only instance.
     */
    public static CustomModeDao getInstance() {
        if (CustomModeDao.instance == null) {
            synchronized (CustomModeDao.class) {
                if (CustomModeDao.instance == null) {
                    CustomModeDao.instance = new CustomModeDao(App.getInstance());
                }
            }
        }
        return CustomModeDao.instance;
    }

    private CustomModeDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "CustomMode";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getId(SceneGroup sceneGroup) {
        return sceneGroup.getId();
    }

    @Override
    protected ContentValues toContentValues(SceneGroup sceneGroup) {
        // The column names do not follow the field names: the group's index goes to runModeType
        // and its type goes to speed. The create date is stored as epoch milliseconds from
        // getTime, so it must not be null here.
        ContentValues values = new ContentValues();
        values.put("uniID", sceneGroup.getId());
        values.put("itemName", sceneGroup.getName());
        values.put("runModeType", sceneGroup.getIndex());
        values.put("speed", sceneGroup.getType());
        values.put("recDate", sceneGroup.getCreateDate().getTime());
        return values;
    }

    public SceneGroup findByUniId(String uniId) {
        // Returns null when no row matches. If several rows share the id, only the first one the
        // cursor returns is used. A null uniId becomes the text "null" through String.valueOf, so
        // it matches only a row whose key is that text and does not throw.
        SQLiteDatabase database = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "SELECT * FROM CustomMode WHERE uniID=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(uniId)});
        SceneGroup result = null;
        if (cursor.moveToNext()) {
            result = new SceneGroup();
            result.setId(getString("uniID", cursor));
            result.setName(getString("itemName", cursor));
            result.setCreateDate(getDate("recDate", cursor));
            result.setIndex(getInt("runModeType", cursor));
            result.setType(getInt("speed", cursor));
        }
        cursor.close();
        // The cursor is closed before release, so the cursor is finished with before the database
        // handle is given back.
        DatabaseManager.getInstance().release();
        return result;
    }

    public ArrayList<SceneGroup> getAll() {
        // Returns every row as a new SceneGroup in cursor order. An empty table gives an empty
        // list, never null.
        ArrayList<SceneGroup> objs = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "SELECT * FROM CustomMode ";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SceneGroup sceneGroup = new SceneGroup();
            sceneGroup.setId(getString("uniID", cursor));
            sceneGroup.setName(getString("itemName", cursor));
            sceneGroup.setCreateDate(getDate("recDate", cursor));
            sceneGroup.setIndex(getInt("runModeType", cursor));
            sceneGroup.setType(getInt("speed", cursor));
            objs.add(sceneGroup);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return objs;
    }
}
