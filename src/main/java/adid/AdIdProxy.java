/*
 * Binder client for the advertising-id service. Each call starts a parcel with the interface token
 * and sends it through transactAndRead under a fixed code: 1 returns the id string and 2 returns
 * the limit-tracking boolean. It then reads one value from the reply and recycles that reply.
 */
package adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 广告标识服务的远程代理。
 */
public final class AdIdProxy extends RemoteProxy implements AdIdService {
    AdIdProxy(android.os.IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
        Parcel params = obtainParcelWithToken();
        RouterConfigTask.writeBoolean(params, true);
        Parcel response = transactAndRead(2, params);
        boolean ret = RouterConfigTask.readBoolean(response);
        response.recycle();
        return ret;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactAndRead(1, this.obtainParcelWithToken());
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
