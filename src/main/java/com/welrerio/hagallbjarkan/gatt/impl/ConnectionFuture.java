package com.welrerio.hagallbjarkan.gatt.impl;

import android.util.Log;

import com.welrerio.hagallbjarkan.gatt.ConnectCallback;
import com.welrerio.hagallbjarkan.utils.ResultFuture;

/**
 * Adapts connection callbacks to a blocking result; the first of onConnected or onClose decides
 * it.
 */
public class ConnectionFuture implements ConnectCallback {

    private final static String TAG = ConnectionFuture.class.getName();
    private final ResultFuture<Boolean> future = new ResultFuture<>();

    @Override
    public void onClose() {

        future.setValue(false);
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "onConnected.");
        future.setValue(true);
    }

    @Override
    public void onConnecting() {
        Log.i(TAG,"onConnecting...");
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG,"onDisconnected.");

    }

    /**
     * Blocks until connected or closed, for at most the five connect attempts of 15 s each; any
     * failure while waiting, a timeout included, is reported as false.
     */
    public boolean syncConnect() {

        try {
            return future.getValue(5 * 15 * 1000);
        } catch (Throwable throwable) {
            Log.i(TAG, String.valueOf(throwable.getMessage()));
            return false;
        }

    }


}
