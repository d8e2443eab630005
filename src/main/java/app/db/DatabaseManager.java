/*
 * Shares one SQLite connection across callers with a reference count: every open increments it,
 * only the first open asks DatabaseHelper for a connection, and every release decrements it and
 * closes the connection when it reaches zero. Each open must be paired with exactly one release.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welrerio.wifi.Common.App;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private DatabaseHelper helper;
    private SQLiteDatabase database;

    private AtomicInteger openCount = new AtomicInteger();

    private static DatabaseManager instance;

    private DatabaseManager(Context context){
        helper = new DatabaseHelper(context);

    }

    public static DatabaseManager getInstance() {
        return getInstance(App.getInstance());
    }

    public static DatabaseManager getInstance(Context context){

        if(instance == null){
            synchronized (DatabaseManager.class){
                if(instance == null){
                    // The application context is kept so the process-wide singleton does not hold
                    // on to whatever Activity or other context was passed in.
                    instance = new DatabaseManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public synchronized void release() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            // 首次打开才连接数据库
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase openWritableDatabase(){
        if (openCount.incrementAndGet() == 1) {
            // 首次打开才连接数据库
            database = helper.getWritableDatabase();
        }

        return database;
    }
}
