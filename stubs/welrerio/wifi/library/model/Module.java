/*
 * Stand-in for the device maker's Wi-Fi library class welrerio.wifi.library.model.Module (the
 * library is not published). It holds one module found on the LAN and parses the reply a module
 * sends to the UDP 48899 discovery probe: "ip,mac,moduleId", e.g. "192.168.1.20,ACCF23A1B2C3,AK001-ZJ2101".
 */
package welrerio.wifi.library.model;

public class Module {
    private String ip;
    private String macAddress;
    private String moduleType;

    public Module() {
    }

    public Module(String macAddress, String ip, String moduleType) {
        this.macAddress = macAddress;
        this.ip = ip;
        this.moduleType = moduleType;
    }

    /**
     * Parses a discovery reply. Returns null when the text is not "ip,mac[,moduleId]" with a
     * dotted IPv4 address and a 12-digit hex MAC.
     */
    public static Module parse(String reply) {
        if (reply == null) {
            return null;
        }
        String[] parts = reply.trim().split(",", -1);
        if (parts.length < 2) {
            return null;
        }
        String ip = parts[0].trim();
        String mac = parts[1].trim();
        if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || !mac.matches("[0-9A-Fa-f]{12}")) {
            return null;
        }
        String moduleId = parts.length > 2 ? parts[2].trim() : "";
        return new Module(mac.toUpperCase(), ip, moduleId);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /** The module's LAN address; the same as {@link #getIp()}. */
    public String getAddress() {
        return ip;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /** The module id the module reports, e.g. "AK001-ZJ2101"; it names the module type. */
    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleId() {
        return moduleType;
    }

    public String getModel() {
        return moduleType;
    }

    /** Identifies the module among those found: its MAC address. */
    public String getId() {
        return macAddress;
    }

    @Override
    public String toString() {
        return ip + "," + macAddress + "," + moduleType;
    }
}
