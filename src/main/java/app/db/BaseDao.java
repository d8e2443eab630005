/*
 * Base for table access objects that save rows by id: subclasses give the table, id column, id
 * value and column values, and upsert picks insert or update after a COUNT query. Each public
 * write opens the shared database through DatabaseManager and releases it once when done.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import app.util.ZLog;

public abstract class BaseDao<T> {

    public BaseDao(Context context) {

    }

    public void deleteById(String id){

        DatabaseManager.getInstance().openWritableDatabase().delete(getTableName(), this.getIdColumn()+"=?",new String[]{id});
        DatabaseManager.getInstance().release();

    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst needs no check.
     */
    protected boolean exists(T m,SQLiteDatabase database) {
        String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE " + getIdColumn() + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(getId(m))});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    protected void insert(T m,SQLiteDatabase database) {
        ContentValues cv = toContentValues(m);
        // The id is added here, so toContentValues need not include it; update uses it only in the
        // WHERE clause.
        cv.put(getIdColumn(),getId(m));
        long id = database.insert(getTableName(), null, cv);

        if(id == -1){
            ZLog.logError("InsertPromoItem Error");
        }
    }

    /**
     * One open and one release cover the whole list; rows are written one statement at a time, not
     * in a transaction.
     */
    public void saveAll(ArrayList<T> ms) {
        SQLiteDatabase database = DatabaseManager.getInstance().openWritableDatabase();

        for (T m : ms) {
            upsert(m,database);
        }
        DatabaseManager.getInstance().release();

    }

    public void save(T m) {
        SQLiteDatabase database = DatabaseManager.getInstance().openWritableDatabase();
        upsert(m,database);
        DatabaseManager.getInstance().release();
    }

    protected void upsert(T m,SQLiteDatabase database) {

        if (exists(m,database)) {
            update(m,database);
        } else {
            insert(m,database);
        }
    }

    protected void update(T m,SQLiteDatabase database) {

        ContentValues cv = toContentValues(m);
        long id = database.update(getTableName(), cv, getIdColumn() + "=?", new String[]{getId(m)});

        if(id == -1){
            ZLog.logError("InsertPromoItem Error");
        }
    }

    protected abstract String getId(T m);

    protected abstract String getIdColumn();

    protected abstract String getTableName();

    protected abstract ContentValues toContentValues(T m);

    public boolean getBoolean(String caName,Cursor c){
        // Only a stored 1 reads as true; 0, 2 or any other integer gives false.
        return c.getInt(c.getColumnIndex(caName)) == 1;
    }

    public Date getDate(String caName,Cursor c){
        // The column holds milliseconds since the epoch, the unit Date expects.
        long date = c.getLong(c.getColumnIndex(caName));
        return new Date(date);
    }

    public int getInt(String caName,Cursor c){
        return c.getInt(c.getColumnIndex(caName));
    }

    public String getString(String caName,Cursor c){
        return c.getString(c.getColumnIndex(caName));
    }


}
