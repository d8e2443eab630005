/*
 * Chooses the client class from the module version number. Version 10 or higher gets
 * BufferedDevice, 7 to 9 gets FramedDevice and anything lower gets HandlerDevice; for example,
 * version 8 fails the first test and passes the second.
 */
package app.device.link;

import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;

public class DeviceFactory {

    // Picks the client implementation by the module's version
    public static LedControllerClient create(String mac, BaseDeviceInfo info) {
        if (info.getModuleType().versionNumber >= 10) {
            return new BufferedDevice(mac, info);
        } else if (info.getModuleType().versionNumber >= 7 && info.getModuleType().versionNumber < 10) {
            return new FramedDevice(mac, info);
        } else {
            return new HandlerDevice(mac, info);
        }
    }

}
