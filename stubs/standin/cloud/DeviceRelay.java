// Stand-in for the vendor's cloud service: its relay from the cloud to a device. Here it reaches the
// stand-in LED devices (standin.LedDeviceStandIn) over TCP on loopback, by the MAC each was given.
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which host:port hosts which MAC, and one command exchange with a device: connect, write the
 * bytes, read the reply, close.
 */
public final class DeviceRelay {
    static final int CONNECT_TIMEOUT_MS = 1000;
    static final int REPLY_TIMEOUT_MS = 3000;
    /** With no reply length given, the reply ends when nothing more arrives for this long. */
    static final int QUIET_MS = 300;

    private final Map<String, InetSocketAddress> hosts = new ConcurrentHashMap<>();

    /** The device with this MAC listens on host:port (loopback only). */
    public void register(String mac, String host, int port) {
        try {
            if (!InetAddress.getByName(host).isLoopbackAddress()) {
                throw new IllegalArgumentException("not a loopback address: " + host);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        hosts.put(key(mac), new InetSocketAddress(host, port));
    }

    /** Parses "MAC=host:port", as given on the command line. */
    public void register(String spec) {
        String[] macAndHost = spec.split("=", 2);
        int colon = macAndHost[1].lastIndexOf(':');
        register(macAndHost[0], macAndHost[1].substring(0, colon), Integer.parseInt(macAndHost[1].substring(colon + 1)));
    }

    public boolean knows(String mac) {
        return mac != null && hosts.containsKey(key(mac));
    }

    /** True when the device accepts a TCP connection now. */
    public boolean isOnline(String mac) {
        InetSocketAddress address = mac == null ? null : hosts.get(key(mac));
        if (address == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(address, CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends command and reads until responseCount bytes have come (0: none), returning the reads
     * whole, so a longer reply (the 18-byte EA 81 state asked for as 14) is not cut. A negative
     * responseCount reads whatever the device sends until it goes quiet. Throws when the device is
     * unknown, unreachable or answers short.
     */
    public byte[] exchange(String mac, byte[] command, int responseCount) throws IOException {
        InetSocketAddress address = mac == null ? null : hosts.get(key(mac));
        if (address == null) {
            throw new IOException("no device hosts " + mac);
        }
        try (Socket socket = new Socket()) {
            socket.connect(address, CONNECT_TIMEOUT_MS);
            socket.getOutputStream().write(command);
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            if (responseCount >= 0) {
                socket.setSoTimeout(REPLY_TIMEOUT_MS);
                while (reply.size() < responseCount) {
                    int n = in.read(buffer);
                    if (n < 0) {
                        throw new IOException("device closed after " + reply.size() + " of " + responseCount + " bytes");
                    }
                    reply.write(buffer, 0, n);
                }
                return reply.toByteArray();
            }
            socket.setSoTimeout(QUIET_MS);
            long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                try {
                    int n = in.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    reply.write(buffer, 0, n);
                } catch (SocketTimeoutException quiet) {
                    break;
                }
            }
            return reply.toByteArray();
        }
    }

    static String key(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        String s = hex == null ? "" : hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
