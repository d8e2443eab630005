/*
 * Tracks whether location services are on and spreads changes over the app's event bus.
 * registerGpsListener registers a receiver for provider-change broadcasts that posts the current
 * State to the default EventBus. Subscribers join and leave through registerObserver and
 * unregisterObserver. getGpsState reads the state on demand, and openLocationSettings sends the
 * user to the system screen to change it.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.welrerio.wifi.LwlEventBus.EventBus;

public class GPSStateBroadcastReceive {

    public static void registerObserver(Object subscriber){
        EventBus.getDefault().register(subscriber);
    }

    public static void unregisterObserver(Object subscriber){
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Each call registers a new receiver, so calling it twice posts every change twice.
     */
    public static void registerGpsListener(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        context.registerReceiver(new Receiver(){
            @Override
            public void onGpsStateChanged(GPSStateBroadcastReceive.State state){
                EventBus.getDefault().post(state);
            }
        }, filter);
    }

    /**
     * Returns OPEN when either the GPS or the network provider is enabled, and CLOSE only when
     * both are off; for example, GPS off with network on gives OPEN.
     */
    public static GPSStateBroadcastReceive.State getGpsState(Context context){
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
        boolean gpsEnabled = false;
        if (locationManager.isProviderEnabled("gps")){
            gpsEnabled = true;
        }
        boolean networkEnabled = false;
        if (locationManager.isProviderEnabled("network")){
            networkEnabled = true;
        }
        boolean enabled = false;
        if (networkEnabled || gpsEnabled){
            enabled = true;
        }
        if (enabled){
            return State.OPEN;
        }
        return State.CLOSE;
    }

    public static void openLocationSettings(Context context){
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(intent);
    }

    public static enum State
    {
        OPEN, CLOSE;

        private State() {}
    }

    public static abstract class Receiver
            extends BroadcastReceiver
    {
        public Receiver() {}

        public abstract void onGpsStateChanged(GPSStateBroadcastReceive.State state);

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without an action are ignored. For a provider change, the state is read
            // again from LocationManager rather than taken from the intent.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                onGpsStateChanged(GPSStateBroadcastReceive.getGpsState(context));
            }
        }
    }
}
