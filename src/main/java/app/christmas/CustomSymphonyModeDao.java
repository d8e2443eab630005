/*
 * Persists Scene objects in the CustomSymphonyMode table, keyed by uniID, through BaseDao hooks.
 * readRow is the single reader shared by the lookup by id and the filtered listing. The scene's
 * enabled flag is stored in the isNew column and read back from it. Each query opens a readable
 * database from DatabaseManager, then closes the cursor and releases the database afterwards.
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
import app.scene2.Scene;

public class CustomSymphonyModeDao extends BaseDao<Scene> {
    private static CustomSymphonyModeDao instance;

    /**
     * Lazily created singleton bound to the App context. The constructor is private, so this is
     * the only instance.
     */
    public static CustomSymphonyModeDao getInstance() {
        if (CustomSymphonyModeDao.instance == null) {
            synchronized (CustomSymphonyModeDao.class) {
                if (CustomSymphonyModeDao.instance == null) {
                    CustomSymphonyModeDao.instance = new CustomSymphonyModeDao(App.getInstance());
                }
            }
        }
        return CustomSymphonyModeDao.instance;
    }

    private CustomSymphonyModeDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "CustomSymphonyMode";
    }

    @Override
    protected String getIdColumn() {
        return "uniID";
    }

    @Override
    protected String getId(Scene scene) {
        return scene.getId();
    }

    @Override
    protected ContentValues toContentValues(Scene scene) {
        // isEnabled is written to the isNew column, and readRow reads that column back into
        // setEnabled. The create date becomes epoch milliseconds, so getCreateDate must not return
        // null.
        ContentValues values = new ContentValues();
        values.put("uniID", scene.getId());
        values.put("itemName", scene.getName());
        values.put("recDate", scene.getCreateDate().getTime());
        values.put("isNew", scene.isEnabled());
        return values;
    }

    public Scene findByUniId(String uniId) {
        // Returns null when no row matches, and only the first row when several share the id. A
        // null uniId is turned into the text "null".
        SQLiteDatabase database = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "SELECT * FROM CustomSymphonyMode WHERE uniID=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(uniId)});
        Scene result = null;
        if (cursor.moveToNext()) {
            result = this.readRow(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return result;
    }

    public ArrayList<Scene> getAllByNew(boolean isNew) {
        // Filtering happens in Java, not in SQL: every row is read and only those whose isNew
        // value equals the argument are kept. For example, with stored flags true, false and true,
        // passing true returns the first and third scenes in cursor order.
        ArrayList<Scene> objs = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openReadableDatabase();
        String sql = "SELECT * FROM CustomSymphonyMode";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Scene sceneGroup = this.readRow(cursor);
            if (sceneGroup.isEnabled() != isNew) {
                continue;
            }
            objs.add(sceneGroup);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return objs;
    }

    /**
     * Turns the cursor's current row into a new Scene. The caller must already have moved the
     * cursor onto a row.
     */
    private Scene readRow(Cursor cursor) {
        Scene scene = new Scene();
        scene.setId(getString("uniID", cursor));
        scene.setName(getString("itemName", cursor));
        scene.setCreateDate(getDate("recDate", cursor));
        scene.setEnabled(getBoolean("isNew", cursor));
        return scene;
    }
}
