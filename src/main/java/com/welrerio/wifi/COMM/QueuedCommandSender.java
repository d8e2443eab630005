/*
 * Paces outgoing command packages: a Timer takes one package from a short queue every delay
 * milliseconds and passes it to the subclass's TimeToSendCommandPackageBase. New packages go in at
 * the front and sends take from the end, so they leave in arrival order. StartSendQuery must run
 * before packages are accepted, and stop discards both the queue and the timer.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.COMM.Protocol.CommandPackage;

import app.util.ZLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class QueuedCommandSender {
    public static int SendData_DelayTime = 80;
    Timer _timer;
    private Object lock = new Object();
    public ArrayList<CommandPackage> _queryDataArrayList;

    /**
     * Queue limit; reaching it empties the queue before the next add.
     */
    int _queryMaxCount = 4;

    public QueuedCommandSender() {
    }

    /**
     * Replaces the timer with one at the new period and keeps the queue; if no queue was started,
     * the ticks do nothing.
     */
    public void ChangedDelayTime(int delay) {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DoSendData();
            }
        }, 0, delay);

    }

    public void StartSendQuery() {
        StartSendQuery(SendData_DelayTime, 4);
    }

    public void StartSendQuery(int delay, int maxcount) {
        _queryMaxCount = maxcount;
        // Replaces the queue, so packages queued before this call are discarded.
        _timer = new Timer();
        _queryDataArrayList = new ArrayList<CommandPackage>();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DoSendData();
            }
        }, 0, delay);
    }

    private void DoSendData() {

        synchronized (lock) {
            if (_queryDataArrayList == null) {
                return;
            }

            int count = _queryDataArrayList.size();
            // Sends at most one package per tick, always the oldest.
            if (count - 1 >= 0) {
                CommandPackage package1 = _queryDataArrayList.get(count - 1);

                try {
                    TimeToSendCommandPackageBase(package1);
                } catch (Exception e) {
                    // a failed send is dropped; the package is removed below anyway
                }
                _queryDataArrayList.remove(count - 1);
            }
        }
    }

    public abstract void TimeToSendCommandPackageBase(CommandPackage package1);

    public void addCommandPackageToQuery(CommandPackage commandPackage) {
        synchronized (lock) {
            if (_queryDataArrayList == null) {
                return;
            }
            // Overflow drops the whole backlog, not just the oldest entry: with a limit of 4 and 4
            // queued, adding a fifth leaves only the fifth.
            if (_queryDataArrayList.size() >= _queryMaxCount) {
                _queryDataArrayList.clear();

            }
            _queryDataArrayList.add(0, commandPackage);
        }
    }

    public void stop() {
        stopSendQuery();
        ZLog.logDebug("stopSendQuery");
    }

    /**
     * Takes the queue lock, so it waits for a send in progress to finish; the null list then makes
     * later adds and ticks no-ops.
     */
    private void stopSendQuery() {
        ZLog.logDebug("warit in stopSendQuery");
        synchronized (lock) {
            ZLog.logDebug("in stopSendQuery");
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
            if (_queryDataArrayList != null) {
                _queryDataArrayList.clear();
                _queryDataArrayList = null;
            }

            ZLog.logDebug("out stopSendQuery");
        }
    }


}
