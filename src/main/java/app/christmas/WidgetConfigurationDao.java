/*
 * Maps WidgetInfo objects to rows of the WidgetConfiguration table, keyed by uniId. It adds
 * lookups by uniId, widgetId and childId, and deletes by widgetId or childId. One widget id groups
 * several rows, and findByWidgetId returns them in ascending itemNo order. The find methods open
 * the database through DatabaseManager, convert rows with cursorToWidget, close the cursor and
 * release. The isOnline and isOpen flags are written as Java booleans and read back through
 * getBoolean.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.BaseDao;
import app.db.DatabaseManager;
import app.scene2.WidgetInfo;
import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

public class WidgetConfigurationDao extends BaseDao<WidgetInfo> {
    private static  WidgetConfigurationDao instance;

    private WidgetConfigurationDao(Context context) {
        super(context);
    }
    public static WidgetConfigurationDao getInstance() {
        if (instance == null) {
            synchronized (WidgetConfigurationDao.class) {
                if (instance == null) {
                    instance = new WidgetConfigurationDao(App.getInstance());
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
        return "WidgetConfiguration";
    }

    @Override
    protected String getId(WidgetInfo info) {
        return info.getUniId();
    }

    private WidgetInfo cursorToWidget(Cursor cursor) {
        WidgetInfo ret = new WidgetInfo();

        ret.setUniId(getString("uniId",cursor));

        ret.setWidgetId(getInt("widgetId",cursor));
        ret.setType(getInt("type",cursor));
        ret.setChildId(getString("childId",cursor));

        ret.setItemNo(getInt("itemNo",cursor));
        // ContentValues stores the booleans as SQLite integers 1 and 0, which getBoolean reads
        // back as true and false.
        ret.setIsOnline(getBoolean("isOnline",cursor));
        ret.setIsOpen(getBoolean("isOpen",cursor));

        ret.setChildName(getString("childName",cursor));
        ret.setValueKeep(getString("valueKeep",cursor));

        return ret;
    }

    /**
     * Returns the first matching row, or null when none matches, so callers must check for null.
     */
    public WidgetInfo findByUniId(String uniId) {
        String sqlString = "SELECT * FROM WidgetConfiguration WHERE uniId=?";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(uniId)});
        WidgetInfo ret = null;
        // On a fresh cursor moveToNext moves to the first row; any further rows are ignored.
        if (cursor.moveToNext()) {
            ret = cursorToWidget(cursor);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return ret;
    }


    public ArrayList<WidgetInfo> findByWidgetId(int widgetId) {
        ArrayList<WidgetInfo> list = new ArrayList<>();
        // The int is concatenated into the SQL text. For example, widgetId 42 gives "WHERE
        // widgetId=42 order by itemNo asc", so slots come back sorted by itemNo.
        String sqlString = "SELECT * FROM WidgetConfiguration WHERE widgetId=" + widgetId + " order by itemNo asc";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        Cursor cursor = db.rawQuery(sqlString, null);
        while (cursor.moveToNext()) {
            WidgetInfo sInfo = cursorToWidget(cursor);
            list.add(sInfo);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return list;
    }

    public void deleteByWidgetId(int widgetId) {
        // Removes every row of one widget in a single statement.
        String sqlString = "DELETE FROM WidgetConfiguration WHERE widgetId=" + widgetId + ";";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        db.execSQL(sqlString);
    }

    public void deleteByChildId(String childId){
        // Removes rows referring to this child in any widget, not just one.
        String sqlString = "DELETE FROM WidgetConfiguration WHERE childId=?";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        db.execSQL(sqlString, new Object[]{String.valueOf(childId)});
    }


    public ArrayList<WidgetInfo> findByChildId(String childId) {
        ArrayList<WidgetInfo> list = new ArrayList<>();
        String sqlString = "SELECT * FROM WidgetConfiguration WHERE childId=?";
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        // A null childId becomes the text "null" through String.valueOf. When nothing matches, the
        // result is an empty list.
        Cursor cursor = db.rawQuery(sqlString, new String[]{String.valueOf(childId)});
        while (cursor.moveToNext()) {
            WidgetInfo sInfo = cursorToWidget(cursor);
            list.add(sInfo);
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        return list;
    }


    @Override
    protected ContentValues toContentValues(WidgetInfo info) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("uniId", info.getUniId());

        contentValues.put("widgetId", info.getWidgetId());
        contentValues.put("type", info.getType());
        contentValues.put("childId", info.getChildId());

        contentValues.put("itemNo", info.getItemNo());
        // Boolean flags use the isIs getters of WidgetInfo.
        contentValues.put("isOnline", info.isIsOnline());
        contentValues.put("isOpen", info.isIsOpen());

        contentValues.put("childName", info.getChildName());
        contentValues.put("valueKeep", info.getValueKeep());

        return contentValues;
    }

}
