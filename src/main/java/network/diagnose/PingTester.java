/*
 * Pings one host through LDNetPing, retries while it fails and logs each attempt, leaving the
 * outcome in the public success flag.
 */
package network.diagnose;

import com.smb.LDNetDiagnoService.LDNetPing;

public class PingTester {

    private LDNetPing ping;

    public boolean success;


    public StringBuilder pingHost(StringBuilder logBuilder, String pingHost) {

        success = true;

        logBuilder.append("\nStart ping...\n");

        ping = new LDNetPing(2);
        logBuilder.append("ping..." + pingHost + "\n");
        ping.exec(pingHost,false,logBuilder);
        logBuilder.append("\n");

        // retry at most twice; failure is reported after the second retry
        int pingIndex = 0;
        // With two retries after the first attempt, exec runs at most three times; success goes
        // false only when all three fail.
        while (!ping.isSuccess){
            ping.exec(pingHost,false,logBuilder);
            logBuilder.append("\n");
            ++pingIndex;

            if(pingIndex == 2 && !ping.isSuccess){
                success = false;
                break;
            }
        }

        return logBuilder;
    }
}
