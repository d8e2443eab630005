package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welrerio.wifi.LwlEventBus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers around the Bluetooth adapter state: changes are posted as BluetoothState events on
 * the app's EventBus and passed to the StateListeners registered with an owner.
 */
public class BluetoothStateReceive {

    private static final Map<Object, StateListener> listeners = new ConcurrentHashMap<>();

    public static void register(Object subscriber) {
        EventBus.getInstance().register(subscriber);
    }

    public static void register(Context owner, StateListener listener) {
        listeners.put(owner, listener);
    }

    public static void unregister(Object subscriber) {
        listeners.remove(subscriber);
        EventBus.getInstance().unregister(subscriber);
    }

    /**
     * Watches the adapter from now on; the receiver stays attached to the context it was
     * registered on.
     */
    public static void registerStateListener(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onStateChanged(BluetoothState.TURN_ON);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onStateChanged(BluetoothState.TURN_OFF);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private static void onStateChanged(BluetoothState state) {
        EventBus.getInstance().post(state);
        for (StateListener listener : listeners.values()) {
            if (state == BluetoothState.TURN_ON) {
                listener.onBluetoothOn();
            } else {
                listener.onBluetoothOff();
            }
        }
    }

    public enum BluetoothState {
        TURN_ON, TURN_OFF
    }

    public interface StateListener {
        void onBluetoothOn();

        void onBluetoothOff();
    }
}
