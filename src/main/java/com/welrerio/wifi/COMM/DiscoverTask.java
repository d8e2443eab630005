/*
 * Runs one scan in the background. It starts the progress timer, sends the probe text by UDP to
 * port 48899 as broadcasts, then either to every host address on the subnet or only to known
 * addresses, and finally waits up to the timeout for replies. The DeviceDiscover fields are shared
 * with its receive callback and with DiscoverProgressTask. onPreExecute must create the timer and
 * progress task before doInBackground schedules them. On normal completion the found modules go to
 * the listener and the discoverer's task reference is cleared.
 */
package com.welrerio.wifi.COMM;

import android.os.AsyncTask;

import network.IpAddressUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import app.util.ZLog;

class DiscoverTask  extends AsyncTask<Void, Integer, Boolean> {
    final DeviceDiscover device;
    final ArrayList knownIps;
    final boolean deepScan;

    DiscoverTask(DeviceDiscover device,boolean deepscan,ArrayList knownIps) {
        this.device = device;
        this.deepScan = deepscan;
        this.knownIps = knownIps;
    }

    protected Boolean doInBackground(Void... params) {
        ZLog.logDebug("DeviceDiscover doInBackground");
        // Fires at once and then every 100 ms; relies on onPreExecute having set both fields.
        device.progressTimer.schedule(device.progressTask, new Date(), 100);
        String myIp = IpAddressUtils.toIpString(device.ipAddress);
        String ipPrefix = IpAddressUtils.getSubnetPrefix(device.ipAddress);
        // A system property can override the broadcast target; otherwise it is the subnet prefix
        // with 255 appended.
        String broadcastIp = System.getProperty("device.broadcast.host", ipPrefix + "255");
        try {
            // The broadcast is sent twice with a pause after each. A send error is only logged,
            // while an interrupt, as from cancel(true), ends the task with null.
            device.socket.sendText("HF-A11ASSISTHREAD", broadcastIp, 48899);
            ZLog.logDebug("DeviceDiscover SendData ip:" + broadcastIp);

            Thread.sleep(1000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            return null;
        }

        try {
            device.socket.sendText("HF-A11ASSISTHREAD", broadcastIp, 48899);
            ZLog.logDebug("DeviceDiscover SendData ip:" + broadcastIp);

            Thread.sleep(500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            return null;
        }


        if (deepScan) {
            //深度扫描局域网内所有IP
            ZLog.logDebug("DeviceDiscover InDepth:" + device.timeoutMs);

            // Unicasts to host numbers 1 to 254 of the prefix, 10 ms apart, skipping its own
            // address and stopping early once aborted; an error on one address does not stop the
            // loop.
            for (int i = 1; i <= 254; i++) {
                if (device.aborted) break;

                String currentIp = ipPrefix + String.valueOf(i);
                if (currentIp.equalsIgnoreCase(myIp)) continue;
                try {
                    Thread.sleep(10);
                    device.socket.sendText("HF-A11ASSISTHREAD", currentIp, 48899);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //只扫描已知IP
            ZLog.logDebug("DeviceDiscover Fast:" + device.timeoutMs);
            try {
                device.socket.sendText("HF-A11ASSISTHREAD", broadcastIp, 48899);
                ZLog.logDebug("DeviceDiscover SendData ip:" + broadcastIp);

                Thread.sleep(500);

                // Sent after a third broadcast: each known address except its own, 10 ms apart. An
                // empty list sends only the broadcast.
                for (Object o : knownIps) {
                    String currentIp = (String) o;
                    if (currentIp.equalsIgnoreCase(myIp)) continue;

                    device.socket.sendText("HF-A11ASSISTHREAD", currentIp, 48899);
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                return null;
            }
        }

        synchronized (device.lock) {
            try {
                // If the progress task has already passed the timeout and nulled the timer, its
                // notify has already happened, so waiting here would add a second full timeout.
                if (device.progressTimer != null) {
                    device.lock.wait(device.timeoutMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if (isCancelled()) return null;
        return true;
    }

    // lets the progress timer task publish progress from outside this class
    void reportProgress(Integer percent) {
        publishProgress(percent);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Only a scan that found nothing counts as a miss.
        if (device.foundModules.size() == 0) {
            device.recordScanAttempt();
        }
        ZLog.logDebug("Discover task is completed!:" + String.valueOf(device.foundModules.size()));
        if (device.listener != null) {
            device.listener.onScanFinished(device, device.foundModules);
        }
        // Clears the reference so a later abort has no finished task to cancel.
        device.discoverTask = null;
    }

    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0].intValue();
        if (device.listener != null) {
            device.listener.onProgressChanged(device, progress);
        }
    }

    /**
     * Wakes a doInBackground blocked in the final wait so the cancelled task ends promptly.
     */
    protected void onCancelled() {
        super.onCancelled();
        synchronized (device.lock) {
            device.lock.notify();
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        ZLog.logDebug("DeviceDiscover onPreExecute");
        // Runs on the UI thread before the background work, so results from a previous scan are
        // gone before new replies arrive.
        device.foundModules.clear();

        long startTime = System.currentTimeMillis();
        device.progressTimer = new Timer();
        device.progressTask = new DiscoverProgressTask(this, startTime);

    }

}
