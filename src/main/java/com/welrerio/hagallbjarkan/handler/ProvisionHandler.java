/*
 * Adds a one-shot delayed callback on the main looper that runs one at a time and can be cancelled
 * before it fires.
 */
package com.welrerio.hagallbjarkan.handler;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

public abstract class ProvisionHandler extends BaseHandler {



    private boolean isStart = false;
    private boolean cancel = false;
    private Runnable runnable;
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Returns false only when no timer is pending and one was already cancelled or has fired;
     * otherwise it cancels any pending callback and returns true.
     */
    public boolean isStartAndCancel(){
        synchronized (this) {
            if (!isStart && cancel) {
                return false;
            }
            if (!cancel) {
                mHandler.removeCallbacks(runnable);
                cancel = true;
            }
            return true;
        }
    }

    @Keep
    public void start(int delay, EmitterConsumer<Void> consumer) {
        synchronized (this) {
            // A second start while one is pending is ignored; it does not restart the delay.
            if (isStart && !cancel) {
                return;
            }
            isStart = true;
            cancel = false;
            runnable = () -> {
                synchronized (this) {
                    // Checked under the same lock as stop, so a stop that wins the race keeps the
                    // consumer from running.
                    if (!cancel) {
                        consumer.accept(null);
                        cancel = true;
                        isStart = false;
                    }
                }
            };
            mHandler.postDelayed(runnable, delay);
        }
    }


    public boolean stop() {
        synchronized (this) {
            isStart = false;
            cancel = true;
            mHandler.removeCallbacks(runnable);
            return true;
        }
    }


}
