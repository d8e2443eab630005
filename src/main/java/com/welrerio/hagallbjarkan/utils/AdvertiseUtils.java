/*
 * Turns byte chunks into Bluetooth LE service UUIDs and advertises them one payload at a time.
 * advertiseData hands a payload to a single-slot queue and, on first use, starts a thread that
 * loops forever: it takes the next payload, starts advertising, and on success keeps it on air for
 * up to about 3.15 seconds. It then stops advertising and takes the next payload. A newer payload
 * replaces an unsent older one and cuts the current wait short. All queue access and waiting use
 * the AdvertiseUtils class monitor.
 */
package com.welrerio.hagallbjarkan.utils;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertiseUtils {
    private static final String TAG = AdvertiseUtils.class.getName();

    private static void add(AdvertiseData d){
        synchronized (AdvertiseUtils.class){
            Queue<AdvertiseData> queue = queues;
            // Only add inserts and it drops the older entry first, so at most one payload is ever
            // pending; the newest one wins.
            if(queue.size() == 1){
                queue.poll();
            }
            queue.add(d);
            // Wakes the advertising thread if it is blocked in poll or waiting in zeroLock.
            AdvertiseUtils.class.notify();
        }
    }

    public static void advertiseData(Context context, AdvertiseData data){
        add(data);
        // Double-checked start of the one advertising thread; the inner check stops two callers
        // from both creating a thread.
        if(thread == null) {
            synchronized (AdvertiseData.class) {
                if(thread == null) {
                    BluetoothLeAdvertiser advertiser = BleComponentUtils.getAdvertiser(context);
                    if(advertiser == null){
                        // The payload is already queued when this throws, so a later call with a
                        // usable advertiser still sends it.
                        throw new NullPointerException("advertiser is null.");
                    }
                    thread = new Thread(() -> {
                        do{
                            // Blocks until a payload is queued.
                            AdvertiseData advertiseData = AdvertiseUtils.poll();
                            ResultFuture<Boolean> resultFuture = new ResultFuture<>();
                            Log.i(TAG, "advertising data " + advertiseData.toString());
                            AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
                                @Override
                                public void onStartFailure(int errorCode) {
                                    resultFuture.setValue(false);
                                }

                                @Override
                                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                                    resultFuture.setValue(true);
                                }
                            };
                            try{
                                Log.e(TAG, "start advertising.");
                                advertiser.startAdvertising(startAdvertising, advertiseData, advertiseCallback);
                                // The outcome comes from whichever of onStartSuccess or
                                // onStartFailure runs; only on success does the thread hold the
                                // advertisement.
                                if(resultFuture.getValue()){
                                    Log.e(TAG, "start lock.");
                                    // Each wait lasts only while no new payload is queued, and
                                    // add's notify ends it early, so a fresh payload takes over
                                    // quickly.
                                    zeroLock(150);
                                    zeroLock(3000);
                                }
                            }catch (Throwable t){
                                Log.e(TAG, t.getMessage());
                            }finally {
                                Log.e(TAG, "stop advertising.");
                                // Runs after success, failure or an exception, so the same
                                // callback is always released before the next payload starts.
                                advertiser.stopAdvertising(advertiseCallback);
                            }
                        }while (true);
                    });
                    thread.start();
                }
            }
        }
    }

    public static AdvertiseData poll(){
        synchronized (AdvertiseUtils.class){
            Queue<AdvertiseData> queue = queues;
            AdvertiseData advertiseData = queue.poll();
            if(advertiseData == null){
                try {
                    // After wait returns, the queue is polled again; an interrupt logs and returns
                    // null.
                    AdvertiseUtils.class.wait();
                    return queue.poll();
                }catch (InterruptedException e){
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            return advertiseData;
        }
    }

    public static void zeroLock(int lockTime){
        synchronized (AdvertiseUtils.class){
            // If a payload is already waiting, this returns at once instead of sleeping.
            if(queues.size() == 0){
                try {
                    AdvertiseUtils.class.wait(lockTime);
                }catch (InterruptedException e){
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }


    private static final AdvertiseSettings startAdvertising = new AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .build();

    private static Thread thread;

    /**
     * Tail of the Bluetooth base UUID; prefixing it with eight hex digits gives a full 128-bit
     * service UUID.
     */
    private static final String UUID = "-0000-1000-8000-00805f9b34fb";

    public static AdvertiseData createAdvertiseData(byte[][] values){
        if(Build.VERSION.SDK_INT >= 21){
            AdvertiseData.Builder builder = new AdvertiseData.Builder();
            for(byte[] value : values){
                // Each chunk must hex-encode to eight digits, so chunks of four bytes fill the
                // prefix.
                String s = ConvertUtil.byte2HexStr(value, value.length);
                builder.addServiceUuid(ParcelUuid.fromString(s + UUID));
            }
            return builder.build();
        }else{
            return null;
        }
    }

    public static AdvertiseData createAdvertiseData03(byte[][] values){
        if(Build.VERSION.SDK_INT >= 21){
            AdvertiseData.Builder builder = new AdvertiseData.Builder();
            for(byte[] value : values){
                // Padding with "0000" lets two-byte chunks form 16-bit-style UUIDs, for example
                // {0x12,0x34} gives 00001234-0000-1000-8000-00805f9b34fb.
                String s = "0000" + ConvertUtil.byte2HexStr(value, value.length);
                builder.addServiceUuid(ParcelUuid.fromString(s + UUID));
            }
            return builder.build();
        }else{
            return null;
        }
    }

    private static final Queue<AdvertiseData> queues = new LinkedBlockingQueue<>();
}
