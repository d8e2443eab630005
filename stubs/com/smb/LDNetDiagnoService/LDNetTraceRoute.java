/*
 * Stand-in for LDNetTraceRoute of the LDNetDiagnoService network-diagnosis library (repackaged
 * under com.smb, not served by any registry): a traceroute made of pings with a growing TTL.
 */
package com.smb.LDNetDiagnoService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDNetTraceRoute {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");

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
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String hop = null;
            boolean reached = false;
            Process process = null;
            try {
                process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host)
                        .redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher m = FROM.matcher(line);
                        if (hop == null && m.find()) {
                            hop = m.group(1).replaceAll(":$", "");
                        }
                        if (line.contains("bytes from")) {
                            reached = true;
                        }
                    }
                }
                process.waitFor();
            } catch (Exception e) {
                callback.onUpdate("traceroute failed: " + e.getMessage() + "\n");
                break;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
            callback.onUpdate(ttl + "\t" + (hop == null ? "*" : hop) + "\n");
            if (reached) {
                break;
            }
        }
        callback.onEnd();
    }
}
