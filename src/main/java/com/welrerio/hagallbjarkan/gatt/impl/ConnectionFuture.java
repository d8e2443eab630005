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
     * Blocks until connected or closed; any failure while waiting is reported as false.
     */
    public boolean syncConnect() {

        try {
            return future.getValue();
        } catch (Throwable throwable) {
            Log.i(TAG, throwable.getMessage());
            return false;
        }

    }


}
