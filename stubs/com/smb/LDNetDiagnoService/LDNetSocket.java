/*
 * Stand-in for LDNetSocket of the LDNetDiagnoService network-diagnosis library (repackaged under
 * com.smb, not served by any registry): a TCP connect test to each resolved address of a host.
 */
package com.smb.LDNetDiagnoService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class LDNetSocket {
    private static final int CONNECT_TIMEOUT_MS = 6000;
    private static LDNetSocket instance;

    public InetAddress[] _remoteInet;
    public List<String> _remoteIpList;
    /** Set when at least one address accepted the connection in the last exec. */
    public boolean isCConn;

    private LDNetSocket() {
    }

    public static synchronized LDNetSocket getInstance() {
        if (instance == null) {
            instance = new LDNetSocket();
        }
        return instance;
    }

    /** Connects once to every address on port; true when any connect succeeded. */
    public boolean exec(StringBuilder log, int port) {
        isCConn = false;
        if (_remoteInet == null || _remoteInet.length == 0) {
            log.append("DNS resolve failed, cannot start TCP connect test\n");
            return false;
        }
        for (InetAddress address : _remoteInet) {
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                long used = System.currentTimeMillis() - start;
                log.append("Connect to host ").append(address.getHostAddress()).append(':').append(port)
                        .append(" ... ").append(used).append("ms\n");
                isCConn = true;
            } catch (Exception e) {
                log.append("Connect to host ").append(address.getHostAddress()).append(':').append(port)
                        .append(" ... failed: ").append(e.getMessage()).append('\n');
            }
        }
        return isCConn;
    }
}
