/*
 * Gets the device's Bluetooth LE scanner or advertiser from the BluetoothManager system service.
 * Either getter returns null when the service or adapter is missing or the platform is below API
 * 21. Both synchronize on the class.
 */
package com.welrerio.hagallbjarkan.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;

public class BleComponentUtils {

    @TargetApi(21)
    public static BluetoothLeAdvertiser getAdvertiser(Context context){
        synchronized (BleComponentUtils.class) {
            BluetoothAdapter adapter = getBluetoothAdapter(context);
            if (adapter == null) {
                return null;
            }
            if(Build.VERSION.SDK_INT >= 21) {
                synchronized (BleComponentUtils.class) {
                    // The platform itself may return null here, for example when Bluetooth is off
                    // or the hardware cannot advertise, so callers must still check.
                    return adapter.getBluetoothLeAdvertiser();
                }
            }else{
                return null;
            }
        }
    }

    private static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        // May be null on devices without Bluetooth.
        return bluetoothManager.getAdapter();
    }

    public static BluetoothLeScanner getScanner(Context context) {
        synchronized (BleComponentUtils.class) {
            BluetoothAdapter adapter = getBluetoothAdapter(context);
            if (adapter == null) {
                return null;
            }
            if(Build.VERSION.SDK_INT >= 21) {
                return adapter.getBluetoothLeScanner();
            }else{
                return null;
            }
        }
    }
}
