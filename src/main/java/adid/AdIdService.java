/*
 * Client-side contract for reading the advertising id and the limit-ad-tracking flag over binder.
 */
package adid;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 广告标识服务接口。
 */
public interface AdIdService extends IInterface {
    boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException;

    String getId() throws RemoteException;
}
