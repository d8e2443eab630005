/*
 * Lets a local binder act as its own interface: asBinder returns the object itself, so no proxy is
 * involved.
 */
package adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the local (service-side) binder objects: the object is its own binder.
 */
public abstract class BaseProtocol extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
