/*
 * Formats WifiInfo-style int addresses as dotted text by reading bytes from the lowest upward;
 * toIpString is the three-part prefix from getSubnetPrefix followed by the highest byte.
 */
package network;

/**
 * IPv4 addresses as WifiInfo reports them: an int whose lowest byte is the first part.
 */
public class IpAddressUtils {

    /**
     * 0x0201A8C0 gives "192.168.1.2"; 0 gives "0.0.0.0".
     */
    public static String toIpString(int ipAddress) {
        return getSubnetPrefix(ipAddress) + ((ipAddress >>> 24) & 0xFF);
    }

    /**
     * The first three parts with a trailing dot, "192.168.1." for 0x0201A8C0.
     */
    public static String getSubnetPrefix(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >>> 8) & 0xFF) + "." + ((ipAddress >>> 16) & 0xFF) + ".";
    }
}
