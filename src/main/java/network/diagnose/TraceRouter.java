/*
 * Runs a traceroute to a host with LDNetTraceRoute, passing the log builder along and appending
 * each update the callback delivers to it, while also echoing each update to the Android debug
 * log.
 */
package network.diagnose;

import android.util.Log;

import com.smb.LDNetDiagnoService.LDNetTraceRoute;

public class TraceRouter {



    public StringBuilder traceRoute(StringBuilder logBuilder, String host) {

        logBuilder.append("\nStart traceroute...\n");

        new LDNetTraceRoute(new LDNetTraceRoute.Callback() {

            @Override
            public void onUpdate(String log) {
                Log.d("traceroutelog",log);
                logBuilder.append(log);
            }

            @Override
            public void onEnd() {
            }
        }).startTraceRoute(host,logBuilder);

        return logBuilder;
    }

}
