/*
 * Stand-in for LDNetPing of the LDNetDiagnoService network-diagnosis library (repackaged under
 * com.smb, not served by any registry): runs the system ping and appends its output to the report.
 */
package com.smb.LDNetDiagnoService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LDNetPing {
    private final int count;
    /** Whether the last exec got at least one reply. */
    public boolean isSuccess;

    public LDNetPing(int count) {
        this.count = Math.max(1, count);
    }

    /** Pings host count times (1 s timeout each); isNeedL is kept for the library's signature. */
    public void exec(String host, boolean isNeedL, StringBuilder log) {
        isSuccess = false;
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-W", "1", host)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("bytes from")) {
                        isSuccess = true;
                    }
                    log.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            log.append("ping failed: ").append(e.getMessage()).append('\n');
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
