/*
 * Plain mutable holder of SSID strings, int IP addresses and a module type.
 */
package app.crash;

public class ConnectErrorInfo {
    public String successSsid;

    public String recentSsid;
    public int recentIp;

    public int toSsid;

    public String deviceSsid;
    public int deviceIp;

    public int moduleType;
}
