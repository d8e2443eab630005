/*
 * Reports devices through its listener once each per session. A device qualifies when its MAC
 * address is in the allowed set, its state is 2 and its type is supported.
 */
package device.discovery;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhitelistScanner extends DiscoverSession {

    public interface Listener {
        void onMatch(LEDNetWFDevice device);
    }

    private Listener listener;
    private final Set<String> allowedNames = new HashSet<>();


    public void setAllowedNames(List<String> names) {
        allowedNames.clear();
        allowedNames.addAll(names);
    }


    public void offerDevice(LEDNetWFDevice device) {
        if (isFiltered(device)) {
            return;
        }

        // Only matches are recorded, so a non-matching device is re-checked on every later
        // advertisement, for example once its state becomes 2.
        boolean shouldAdd = allowedNames.contains(device.getMacAddress())
                && device.getState() == 2
                && LEDNetWFDevice.isSupportedType(device.getDeviceType());
        if (shouldAdd) {
            listener.onMatch(device);
            recordDevice(device);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

}
