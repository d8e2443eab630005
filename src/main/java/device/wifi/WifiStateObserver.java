/*
 * Passes one Wi-Fi state reply into the BlockingResult that configAndPoll waits on. A reply
 * becomes the result, while an error is logged under the router device's tag and stored as the
 * error for the waiting poll.
 */
package device.wifi;

import android.util.Log;

import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;

import r2.BlockingResult;
import r2.SimpleObserver;

// Observer for the Wi-Fi state polling in RouterWifiDevice.configWifi.
class WifiStateObserver extends SimpleObserver<Response<WifiState>> {

    final RouterWifiDevice outer; // outer reference
    final BlockingResult waiter;

    WifiStateObserver(RouterWifiDevice outer, BlockingResult waiter) {
        this.outer   = outer;
        this.waiter  = waiter;
    }

    @Override
    public void onNext(Response<WifiState> response) {
        waiter.setResult(response);
    }

    @Override
    public void onError(Throwable e) {
        Log.i(RouterWifiDevice.TAG, " onError " + e.getMessage());
        waiter.setError(e);
    }
}
