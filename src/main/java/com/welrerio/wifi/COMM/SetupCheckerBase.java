/*
 * Times a setup check: a one-second Timer updates a progress value from 0 to 1, posts onCheck to
 * the handler each tick, and calls finish once the timeout passes. finish runs at most once, sets
 * progress to 1 and delivers onFinished through the handler. The listener is then dropped, so it
 * is called only once.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ZLog;

public abstract class SetupCheckerBase {
    Timer checkTimer;
    int timeoutMs = 18000;
    CheckerCallback listener;
    float progress = 0.0f;
    boolean finished = false;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that built the
     * checker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (listener != null) {
                    listener.onFinished(SetupCheckerBase.this);
                    listener = null;
                }
            }
        }
    };

    public float getProgress() {
        return progress;
    }


    protected abstract void onCheck();

    protected synchronized void finish() {
        if (finished) return;
        finished = true;
        // Progress is set to complete even when finishing early.
        progress = 1;
        cancelTimer();

        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    public void setListener(CheckerCallback callback) {
        listener = callback;
    }

    protected void startTimer(int timeout2) {
        cancelTimer();
        checkTimer = new Timer();
        timeoutMs = timeout2;
        final long startTime = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            long elapsed;

            @Override
            public void run() {
                elapsed = System.currentTimeMillis() - startTime;
                if (elapsed <= timeoutMs) {
                    // For example, 5000 ms into a 20000 ms timeout gives 0.25.
                    progress = elapsed * 1.0f / timeoutMs * 1.0f;
                    ZLog.logDebug("SetupCheckerBase" + " startTimer:" + progress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCheck();
                        }
                    });
                } else {
                    // The timer stops itself from within its own task before finishing; a cancel
                    // error is ignored.
                    try {
                        checkTimer.cancel();
                    } catch (Exception e) {

                    }
                    finish();
                }
            }
        };
        // Starts at once, so the first onCheck is posted right away.
        checkTimer.schedule(task, new Date(), 1000);

    }

    public void cancelTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    public static interface CheckerCallback {
        void onFinished(SetupCheckerBase checkerBase);
    }
}
