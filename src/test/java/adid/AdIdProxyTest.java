/*
 * Checks AdIdStub's proxy against an in-process Binder under Robolectric. FakeService records each
 * call it decodes, and the test compares that record and the decoded replies with what the proxy
 * returned.
 */
package adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdProxyTest {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The service side: checks the token, answers call 1 with an id and call 2 with a limit flag. */
    private static final class FakeService extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the proxy wrote this descriptor first, so a wrong interface token
            // fails the test.
            data.enforceInterface(DESCRIPTOR);
            // Comes before the result because the proxy reads an exception header first and then
            // the value.
            reply.writeNoException();
            if (code == 1) {
                calls.add("getId");
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else {
                // Any code other than 1 is taken as the limit call; the int read is the flag the
                // proxy wrote, where true gives 1.
                calls.add("limit " + data.readInt());
                reply.writeInt(1);
            }
            return true;
        }
    }

    @Test
    public void proxyMarshalsCallsThroughTheBinder() throws Exception {
        FakeService service = new FakeService();
        AdIdService proxy = AdIdStub.asInterface(service);
        assertSame(service, proxy.asBinder());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.getId());
        assertEquals(true, proxy.isLimitAdTrackingEnabled(true));
        assertEquals("[getId, limit 1]", service.calls.toString());
        assertNull(AdIdStub.asInterface(null));
    }
}
