/*
 * Keeps a Wi-Fi Network obtained through a ConnectivityManager request and binds TCP and UDP
 * sockets to it when the default network is something else. init stores the context and registers
 * the request. Its callback sets or clears the shared network field, and the bind methods read
 * that field under the same lock. init must run before the bind methods, which use the stored
 * context. Binding errors are not thrown but reported to CrashReport along with the active network
 * and SSID.
 */
package network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;

public class NetworkBinder {
    Context context;
    private Network network;

    /**
     * Single shared instance, created eagerly and returned by getInstance.
     */
    private static NetworkBinder INSTANCE = new NetworkBinder();

    private NetworkBinder() {
    }
    /**
     * Concatenates the active NetworkInfo text, if any, with the current SSID, for error reports.
     */
    private String describeNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String networkDescription = "";
        if (networkInfo != null) {
            networkDescription += networkInfo.toString();
        }
        CurrentWifiReader wifiReader = new CurrentWifiReader(context);
        String ssid = wifiReader.getSsid();
        networkDescription += ssid;
        return networkDescription;
    }

    public static NetworkBinder getInstance() {
        return INSTANCE;
    }

    // binds only to a known Wi-Fi network that is not the active default network
    private boolean shouldBindToNetwork(Context context) {
        if (this.network == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(this.network);
        if (netInfo == null) {
            return false;
        }
        NetworkInfo curNetInfo = connectivityManager.getActiveNetworkInfo();
        if (curNetInfo != null && curNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        // The SSID comes from a fresh connection snapshot, so a connection with no readable SSID
        // blocks binding.
        CurrentWifiReader wifiReader = new CurrentWifiReader(context);
        String ssid = wifiReader.getSsid();
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Binds only when shouldBindToNetwork allows it; Network.bindSocket needs API 23. Any
     * Exception is caught and reported with scene tag 136245, so callers get no exception. Holding
     * the lock keeps the stored network from changing between the check and the bind.
     */
    @TargetApi(23)
    public synchronized void bindDatagramSocket(DatagramSocket socket) {
        try {
            Log.v("NetworkUtil", "bindDatagramSocket");
            if (shouldBindToNetwork(context)) {
                network.bindSocket(socket);
                Log.v("NetworkUtil", "bindSocket success: network" + network + "+socket" + socket);
            }
        } catch (Exception e) {
            ExecutionException ex = new ExecutionException("bindDatagramSocket error:" + describeNetwork(), e);
            CrashReport.setUserSceneTag(context, 136245);
            CrashReport.postCatchedException(ex);
        }
    }
    /**
     * Same flow as bindDatagramSocket, for a TCP socket.
     */
    @TargetApi(23)
    public synchronized void bindSocket(Socket socket) {
        try {
            Log.v("NetworkUtil", "bindSocket");
            if (shouldBindToNetwork(context)) {
                network.bindSocket(socket);
                Log.v("NetworkUtil", "bindSocket success: network" + network + "+socket" + socket);
            }
        } catch (Exception e) {
            ExecutionException ex = new ExecutionException("bindSocket error:" + describeNetwork(), e);
            CrashReport.setUserSceneTag(context, 136245);
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Requests a network with Wi-Fi transport. The callback keeps a Network only if it is Wi-Fi
     * and an SSID can be read, and stores null otherwise, replacing any earlier network.
     */
    @TargetApi(23)
    public void init(Context context) {
        this.context = context;
        Log.v("NetworkUtil", "NetworkUtil initBindNet");
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                NetworkInfo curNetInfo = connectivityManager.getNetworkInfo(network);
                if (curNetInfo == null) {
                    return;
                }
                Log.v("NetworkUtil", "currentNetInfo:" + curNetInfo.toString());
                CurrentWifiReader wifiReader = new CurrentWifiReader(NetworkBinder.this.context);
                String ssid = wifiReader.getSsid();
                Log.v("NetworkUtil", "requestNetwork onAvailable ssid:" + ssid);
                if(curNetInfo.getType() == ConnectivityManager.TYPE_WIFI && ssid != null && !ssid.isEmpty()) {
                    setNetwork(network);
                } else {
                    setNetwork(null);
                }
            }
            // Clears only if the lost network is the stored one, so losing another network keeps
            // the current target.
            @Override
            public void onLost(Network network) {
                Log.v("NetworkUtil", "onLost network");
                clearNetwork(network);
            }
        });
    }

    /**
     * Shares the lock with the bind methods, so a socket is not bound to a network after this call
     * has cleared it.
     */
    public synchronized void clearNetwork(Network network) {
        if(this.network != null && this.network.equals(network)) {
            Log.v("NetworkUtil", "setNetwork=null");
            this.network = null;
        }
    }

    /**
     * Accepts null, which disables binding until a new network is stored.
     */
    public synchronized void setNetwork(Network network) {
        Log.v("NetworkUtil", "setNetwork:" + network);
        this.network = network;
    }
}
