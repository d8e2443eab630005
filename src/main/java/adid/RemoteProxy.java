/*
 * Base for binder client proxies. It keeps the remote IBinder and an interface descriptor, and
 * runs synchronous transactions whose reply the subclass reads. Callers take a parcel from
 * obtainParcelWithToken, write their arguments, then hand it to transactAndRead, which takes
 * ownership of it.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 代理基类，实现了{@link IInterface}接口，通过{@link IBinder}发送事务。
 */
public class RemoteProxy implements android.os.IInterface {
    private final String descriptor;
    private final android.os.IBinder binder;

    protected RemoteProxy(android.os.IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final android.os.IBinder asBinder() {
        return binder;
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        // The token has to be written before any argument so the receiving side can check the
        // interface before reading the rest.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Flag 0 makes the call block until the reply arrives, and readException rethrows any
     * exception the remote side wrote. The request parcel is recycled in every case, while the
     * returned reply must be recycled by the caller.
     */
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            binder.transact(code, data, result, 0);
            result.readException();
            return result;
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
