/*
 * Timer tick that turns elapsed time into a scan percentage for its DiscoverTask; once the scan
 * timeout has passed, it stops its own timer and wakes the task waiting on the discover lock.
 */
package com.welrerio.wifi.COMM;

import java.util.TimerTask;

class DiscoverProgressTask extends TimerTask {
    final DiscoverTask task;
    final long startTime;
    long elapsedMs;

    DiscoverProgressTask(DiscoverTask task2, long  start) {
        task= task2;
        startTime = start;
    }

    public void run() {
        elapsedMs = System.currentTimeMillis() - startTime;
        if (elapsedMs <= task.device.timeoutMs) {
            // For example, 2000 ms into an 8000 ms scan gives 25.
            int percent = (int) (elapsedMs * 100.0f / task.device.timeoutMs);
            task.reportProgress(Integer.valueOf(percent));
            return;
        }
        try {
            task.device.progressTimer.cancel();
            // A null timer tells the task not to start its final wait.
            task.device.progressTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (task.device.lock) {
            task.device.lock.notify();
        }
    }
}
