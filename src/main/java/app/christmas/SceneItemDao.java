/*
 * Stores SceneItem records in the SceneItemInfo table through BaseDao, keyed by the uniID column
 * filled from getSceneUniId. It adds two list queries, one over every row and one over a single
 * user's rows, and it shares one lazily created instance. Some columns differ from the property
 * names. The sort index lives in defaultColor, and the creation date lives in a column spelled
 * craeteDate. cursorToItem and toContentValues must keep using the same column names for a saved
 * item to read back intact.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;

import java.util.ArrayList;

public class SceneItemDao extends BaseDao<SceneItem> {
    private static  SceneItemDao instance;

    private SceneItemDao(Context context) {
        super(context);
    }
    public static SceneItemDao getInstance() {
        if (instance == null) {
            synchronized (SceneItemDao.class) {
                if (instance == null) {
                    instance = new SceneItemDao(App.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getTableName() {
        return "SceneItemInfo";
    }

    @Override
    protected String getId(SceneItem info) {
        return info.getSceneUniId();
    }

    private SceneItem cursorToItem(Cursor cursor) {
        SceneItem ret = new SceneItem();

        // The date comes back through BaseDao getDate from the millisecond value written by
        // toContentValues.
        ret.setCreateDate(getDate("craeteDate",cursor));

        // defaultColor holds the sort index, not a color.
        ret.setSortIndex(getInt("defaultColor",cursor));
        ret.setSceneName(getString("sceneName",cursor));
        ret.setSceneUniId(getString("uniID",cursor));
        ret.setUserUniId(getString("userUniId",cursor));

        ret.setFileMd5(getString("fileMd5",cursor));
        ret.setFileFormat(getString("fileFormat",cursor));

        return ret;
    }

    public ArrayList<SceneItem> findAll() {
        // String.format with no arguments returns the text unchanged, and no placeholders means
        // the selection arguments below are null.
        String sqlString = String.format("SELECT * FROM SceneItemInfo");
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        Cursor cursor = db.rawQuery(sqlString, null);
        ArrayList<SceneItem> list = new ArrayList<>();
        // Every row in the table is loaded, so the list grows with the table; an empty table gives
        // an empty list.
        while (cursor.moveToNext()) {
            SceneItem sInfo = cursorToItem(cursor);
            list.add(sInfo);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return list;
    }

    public ArrayList<SceneItem> findByUserId(String userId) {
        ArrayList<SceneItem> IList = new ArrayList<>();
        String sqlString = "SELECT * FROM SceneItemInfo WHERE userUniId = ?";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        // A null userId becomes the text "null" through String.valueOf, so it matches no real user
        // rather than throwing.
        Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            SceneItem sInfo = cursorToItem(cursor);
            IList.add(sInfo);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return IList;
    }

    @Override
    protected ContentValues toContentValues(SceneItem info) {

        ContentValues contentValues = new ContentValues();


        contentValues.put("uniID", info.getSceneUniId());
        contentValues.put("sceneName", info.getSceneName());
        // getCreateDate must not be null, or getTime throws before the row is built.
        contentValues.put("craeteDate", info.getCreateDate().getTime());

        // The int sort index is written into defaultColor, matching the read in cursorToItem.
        contentValues.put("defaultColor", info.getSortIndex());
        contentValues.put("userUniId", info.getUserUniId());

        contentValues.put("fileMd5", info.getFileMd5());
        contentValues.put("fileFormat", info.getFileFormat());

        return contentValues;
    }

}
