/*
 * Persists pending device-name entries keyed by MAC address in the WaitUploadDevName table. Only
 * the macaddress and deviceName columns are written through BaseDao, and the class defines no
 * cursor mapping or query of its own. One lazily created instance is shared.
 */
package app.christmas;

import android.content.ContentValues;
import android.content.Context;

import app.db.BaseDao;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;

public class WaitUploadDevNameDao extends BaseDao<SODeviceNameInfo>{
    private static WaitUploadDevNameDao instance;

    private WaitUploadDevNameDao(Context context) {
        super(context);
    }

    public static WaitUploadDevNameDao getInstance() {
        if (instance == null) {
            synchronized (WaitUploadDevNameDao.class) {
                if (instance == null) {
                    instance = new WaitUploadDevNameDao(App.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    protected String getIdColumn() {
        // The key column must match the macaddress key used in toContentValues, since getId reads
        // the same macAddress field.
        return "macaddress";
    }

    @Override
    protected String getTableName() {
        return "WaitUploadDevName";
    }

    @Override
    protected String getId(SODeviceNameInfo info) {
        return info.macAddress;
    }

    @Override
    protected ContentValues toContentValues(SODeviceNameInfo info) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("macaddress", info.macAddress);
        // At most these two columns are written, so any other field of SODeviceNameInfo is not
        // stored.
        contentValues.put("deviceName", info.deviceName);

        return contentValues;
    }

}
