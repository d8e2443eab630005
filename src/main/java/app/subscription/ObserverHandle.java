/*
 * Lets a caller attach a protocol observer and later dispose of it.
 */
package app.subscription;

import adid.BaseProtocol;

public interface ObserverHandle {
    void setObserver(BaseProtocol observer);

    void dispose();
}
