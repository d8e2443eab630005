/*
 * Stand-in for LDNetPing of the LDNetDiagnoService network-diagnosis library (repackaged under
 * com.smb, not served by any registry): echo requests through InetAddress.isReachable (ICMP where
 * allowed, else a TCP echo probe), appended to the report like ping's output.
 */
package com.smb.LDNetDiagnoService;

import java.net.InetAddress;

public class LDNetPing {
    private static final int TIMEOUT_MS = 1000;
    private final int count;
    /** Whether the last exec got at least one reply. */
    public boolean isSuccess;

    public LDNetPing(int count) {
        this.count = Math.max(1, count);
    }

    /** Pings host count times (1 s timeout each); isNeedL is kept for the library's signature. */
    public void exec(String host, boolean isNeedL, StringBuilder log) {
        isSuccess = false;
        try {
            InetAddress address = DiagnoseHosts.resolve(host)[0];
            log.append("PING ").append(host).append(" (").append(address.getHostAddress()).append(")\n");
            for (int seq = 1; seq <= count; seq++) {
                long start = System.nanoTime();
                if (address.isReachable(TIMEOUT_MS)) {
                    isSuccess = true;
                    log.append("reply from ").append(address.getHostAddress()).append(": icmp_seq=").append(seq)
                            .append(" time=").append((System.nanoTime() - start) / 1000000).append(" ms\n");
                } else {
                    log.append("Request timeout for icmp_seq ").append(seq).append('\n');
                }
            }
        } catch (Exception e) {
            log.append("ping failed: ").append(e.getMessage()).append('\n');
        }
    }
}
