/*
 * Runs as a started service that cannot be bound. onCreate registers a receiver for the "stop"
 * action and asks the fused location client for high-accuracy updates on the main looper. The
 * callback turns the latest fix of each result into one broadcast. onDestroy removes the updates
 * and then unregisters the receiver. The client and callback live in static fields, so every
 * instance of the class reads and replaces the same pair.
 */
package com.galsavio.dell.swminspectionjava.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * While it runs, takes fixes from the fused location client and broadcasts each one under
 * BROADCAST_ACTION with the String extras "Lat", "Lon" and "Accuracy" (metres). A broadcast of
 * the action "stop" stops it.
 */
public class FusionBroadCast extends Service {

    /**
     * Receivers filter on this exact string; MapsTest counts the intents sent under it to see
     * whether updates are still running.
     */
    public static String BROADCAST_ACTION = "com.galsavio.dell.swminspectionjava.LOCATION_FIX";
    /**
     * Static, so that stopLocationUpdates on any instance reaches the running service's updates.
     */
    private static FusedLocationProviderClient client;
    private static LocationCallback callback;

    /**
     * Reacts to any intent that matches the "stop" filter by calling stopSelf, which ends the
     * started service and leads to onDestroy, where updates and this receiver are released.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as this service instance.
        registerReceiver(stopReceiver, new IntentFilter("stop"));
        LocationRequest request = new LocationRequest();
        // A fix is wanted every 1000 ms, but fixes are accepted as often as every 500 ms when they
        // are available sooner.
        request.setInterval(1000);
        request.setFastestInterval(500);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = LocationServices.getFusedLocationProviderClient(this);
        // Only the result's latest fix is sent. String.valueOf turns each value into a string, so
        // an accuracy of 12 m arrives as "12.0", which is what Maps shows.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                Intent fix = new Intent(BROADCAST_ACTION);
                fix.putExtra("Lat", String.valueOf(location.getLatitude()));
                fix.putExtra("Lon", String.valueOf(location.getLongitude()));
                fix.putExtra("Accuracy", String.valueOf(location.getAccuracy()));
                sendBroadcast(fix);
            }
        };
        try {
            // Updates are delivered on the main looper, so onLocationResult and sendBroadcast run
            // on the UI thread. Without location permission the request throws SecurityException,
            // which is only logged: the service keeps running and broadcasts nothing until it is
            // stopped.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.d("TAG", "Location permission missing: " + e);
        }
    }

    /**
     * Updates are removed only when both static fields are set. The callback is then cleared, so a
     * second call, such as onDestroy after an earlier direct call, does nothing.
     */
    public void stopLocationUpdates() {
        if (client != null && callback != null) {
            client.removeLocationUpdates(callback);
        }
        callback = null;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is driven only by being started and by the
        // "stop" broadcast.
        return null;
    }
}
