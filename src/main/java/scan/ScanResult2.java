/*
 * Holds the six properties of one device for its QR code. The fields are set only by the
 * constructor, in the order of its parameters, and read back through getters; this class has no
 * setters.
 */
package scan;

/**
 * What a device's QR code carries, as JSON: shown by the router settings screen and read back by
 * the QR scan screen to add the device.
 */
public class ScanResult2 {
    private String moduleName;
    private String mac;
    private int deviceType;
    private int ledVersion;
    private String moduleId;
    private int bleVersion;

    /**
     * Nothing is checked here, so the two strings may be null.
     */
    public ScanResult2(String moduleName, String mac, int deviceType, int ledVersion, String moduleId, int bleVersion) {
        this.moduleName = moduleName;
        this.mac = mac;
        this.deviceType = deviceType;
        this.ledVersion = ledVersion;
        this.moduleId = moduleId;
        this.bleVersion = bleVersion;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMac() {
        return mac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getLedVersion() {
        return ledVersion;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getBleVersion() {
        return bleVersion;
    }
}
