/*
 * Resolves a domain name, writes the resolved addresses and lookup time into a shared log, then
 * runs a TCP connect test against those addresses through LDNetSocket. checkDomain resets the
 * per-run state, calls parseDomain to fill remoteInet and ipList, and hands both to the socket
 * before exec, so the lookup must come first. The public success flag ends false if either the
 * lookup or the connect test fails.
 */
package network.diagnose;

import com.smb.LDNetDiagnoService.LDNetSocket;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainChecker {

    private InetAddress[] remoteInet;
    /**
     * Holds the host address strings from the latest lookup; the same list object is handed to the
     * socket, so it is cleared rather than replaced between runs.
     */
    private List<String> ipList = new ArrayList<String>();
    private Boolean domainParsed;
    private Boolean connected;
    private LDNetSocket socket;

    public boolean success;


    /**
     * Returns false and clears success when no address could be resolved; resolved addresses go
     * into both ipList and a comma-joined log line, with the trailing comma cut off.
     */
    private boolean parseDomain(String webDomain, StringBuilder logBuilder) {

        Boolean isOK = true;
        Map<String, Object> retMap = NetworkUtils.resolveDomain(webDomain);
        String useTime = (String) retMap.get("useTime");
        remoteInet = (InetAddress[]) retMap.get("remoteInet");

        String avgTimeStr;
        // Times above 5000 ms are logged in whole seconds by integer division, so 7800 ms shows as
        // "(7s)"; shorter times stay in ms.
        if (Integer.parseInt(useTime) > 5000) {
            avgTimeStr = " (" + Integer.parseInt(useTime) / 1000 + "s)";
        } else {
            avgTimeStr = " (" + useTime + "ms)";
        }
        if (remoteInet != null) {
            String ipStrs = "";
            for (int i = 0, len = remoteInet.length; i < len; i++) {
                ipList.add(remoteInet[i].getHostAddress());
                ipStrs += remoteInet[i].getHostAddress() + ",";
            }
            ipStrs = ipStrs.substring(0, ipStrs.length() - 1);
            logBuilder.append("DNS parse:\t" + ipStrs + avgTimeStr + "\n");
        } else {
            // DNS parse failed; retry once if the lookup took longer than 10 seconds
            if (Integer.parseInt(useTime) > 10000) {

                Map<String, Object> retMapRetry = NetworkUtils.resolveDomain(webDomain);
                String useTimeRetry = (String) retMapRetry.get("useTime");
                remoteInet = (InetAddress[]) retMapRetry.get("remoteInet");

                String avgTimeStrRetry;
                if (Integer.parseInt(useTimeRetry) > 5000) {
                    avgTimeStrRetry = " (" + Integer.parseInt(useTimeRetry) / 1000 + "s)";
                } else {
                    avgTimeStrRetry = " (" + useTimeRetry + "ms)";
                }

                if (remoteInet != null) {
                    String ipStrsRetry = "";
                    for (int i = 0, len = remoteInet.length; i < len; i++) {
                        ipList.add(remoteInet[i].getHostAddress());
                        ipStrsRetry += remoteInet[i].getHostAddress() + ",";
                    }
                    ipStrsRetry = ipStrsRetry.substring(0, ipStrsRetry.length() - 1);
                    logBuilder.append("DNS parse:\t" + ipStrsRetry + avgTimeStrRetry + "\n");
                } else {
                    logBuilder.append("DNS parse:\t" + "parse failure" + avgTimeStrRetry + "\n");
                    success = false;
                    isOK = false;
                }
            } else {
                logBuilder.append("DNS parse:\t" + "parse failure" + avgTimeStr + "\n");
                success = false;
                isOK = false;
            }
        }
        return isOK;
    }

    public StringBuilder checkDomain(StringBuilder logBuilder, String domain, int defPort) {

        success = true;
        remoteInet = null;
        ipList.clear();

        logBuilder.append("\n" + "\n" + "Check Domain " + domain + "...\n");

        // The TCP test still runs when the lookup failed; it then gets a null remoteInet and an
        // empty ipList.
        domainParsed = parseDomain(domain, logBuilder);

        logBuilder.append("\nStart TCP connect test...\n");

        socket = LDNetSocket.getInstance();
        socket._remoteInet = remoteInet;
        socket._remoteIpList = ipList;
        socket.isCConn = false;
        connected = socket.exec(logBuilder, defPort);
        if (!domainParsed || !connected) {
            success = false;
        }

        return logBuilder;
    }

}
