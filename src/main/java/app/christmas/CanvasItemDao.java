/*
 * Stores CanvasItem objects as rows of the CanvasItemInfo table, keyed by canvasUniId, by
 * overriding the BaseDao hooks for table name, key column, key value and row contents. One shared
 * instance is built lazily from the App context, but the public constructor also lets callers
 * create separate instances.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.CanvasItem;

import app.db.BaseDao;

public class CanvasItemDao extends BaseDao<CanvasItem> {
    private static CanvasItemDao instance;

    public static CanvasItemDao getInstance() {
        if (CanvasItemDao.instance == null) {
            synchronized (CanvasItemDao.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building a second instance after another thread has already set it.
                if (CanvasItemDao.instance == null) {
                    CanvasItemDao.instance = new CanvasItemDao(App.getInstance());
                }
            }
        }
        return CanvasItemDao.instance;
    }

    public CanvasItemDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "CanvasItemInfo";
    }

    @Override
    protected String getIdColumn() {
        return "canvasUniId";
    }

    @Override
    protected String getId(CanvasItem item) {
        return item.getCanvasUniId();
    }

    @Override
    protected ContentValues toContentValues(CanvasItem item) {
        ContentValues values = new ContentValues();
        values.put("canvasUniId", item.getCanvasUniId());
        values.put("pixel1FileMd5", item.getPixel1FileMd5());
        values.put("pixel2FileMd5", item.getPixel2FileMd5());
        values.put("pixel3FileMd5", item.getPixel3FileMd5());
        values.put("pixel4FileMd5", item.getPixel4FileMd5());
        values.put("brightness", item.getBrightness());
        values.put("frameCount", item.getFrameCount());
        values.put("frameInterval", item.getFrameInterval());
        return values;
    }
}
