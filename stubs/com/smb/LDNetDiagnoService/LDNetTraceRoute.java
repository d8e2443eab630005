/*
 * Stand-in for LDNetTraceRoute of the LDNetDiagnoService network-diagnosis library (repackaged
 * under com.smb, not served by any registry): probes the host with a growing TTL
 * (InetAddress.isReachable with a TTL) and reports each hop; hops short of the host show "*".
 */
package com.smb.LDNetDiagnoService;

import java.net.InetAddress;

public class LDNetTraceRoute {
    private static final int MAX_HOPS = 30;
    private static final int TIMEOUT_MS = 1000;

    public interface Callback {
        void onUpdate(String log);

        void onEnd();
    }

    private final Callback callback;

    public LDNetTraceRoute(Callback callback) {
        this.callback = callback;
    }

    /** Runs hop by hop until the host answers or MAX_HOPS is reached; each hop is reported. */
    public void startTraceRoute(String host, StringBuilder log) {
        try {
            InetAddress address = DiagnoseHosts.resolve(host)[0];
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                long start = System.nanoTime();
                boolean reached = address.isReachable(null, ttl, TIMEOUT_MS);
                callback.onUpdate(ttl + "\t" + (reached ? address.getHostAddress() + "\t" + (System.nanoTime() - start) / 1000000 + "ms" : "*") + "\n");
                if (reached) {
                    break;
                }
            }
        } catch (Exception e) {
            callback.onUpdate("traceroute failed: " + e.getMessage() + "\n");
        }
        callback.onEnd();
    }
}
