/*
 * Turns an IBinder into an AdIdService. A null binder gives null, and a same-process object that
 * already implements the interface is returned as is. Anything else is wrapped in an AdIdProxy so
 * calls go out as binder transactions.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdStub extends BaseProtocol implements AdIdService {
    public static AdIdService asInterface(android.os.IBinder binder) {
        if(binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return localInterface instanceof AdIdService ? ((AdIdService)localInterface) : new AdIdProxy(binder);
    }
}
