// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// hands on to Android's LocationManager. Updates come from the GPS provider (and the network
// provider when it is on), each location delivered as it arrives.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    // The LocationManager listeners registered for each of the app's callbacks or listeners.
    private static final Map<Object, List<android.location.LocationListener>> REGISTERED = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Unlike the services, only the request's interval and minimum distance are used; priority,
     * fastest interval, granularity, accurate-location wait and batching delay are ignored, and
     * each result holds exactly one location.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        register(context, request, callback, looper, new Receiver() {
            @Override
            public void deliver(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
        // The task succeeds at once, whether or not any provider later delivers a location.
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(context, callback);
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation(context));
    }

    interface Receiver {
        void deliver(Location location);
    }

    static synchronized void register(Context context, LocationRequest request, Object key, Looper looper, Receiver receiver) {
        unregister(context, key);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<android.location.LocationListener> listeners = new ArrayList<>();
        listeners.add(listen(locationManager, LocationManager.GPS_PROVIDER, request, looper, receiver));
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            listeners.add(listen(locationManager, LocationManager.NETWORK_PROVIDER, request, looper, receiver));
        REGISTERED.put(key, listeners);
    }

    static synchronized void unregister(Context context, Object key) {
        List<android.location.LocationListener> listeners = REGISTERED.remove(key);
        if (listeners == null)
            return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (android.location.LocationListener listener : listeners)
            locationManager.removeUpdates(listener);
    }

    // The GPS provider's last fix, else the network provider's; null when neither has one.
    static Location lastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }

    private static android.location.LocationListener listen(LocationManager locationManager, String provider,
                                                            LocationRequest request, Looper looper, final Receiver receiver) {
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                receiver.deliver(location);
            }
        };
        locationManager.requestLocationUpdates(provider, request.getInterval(),
                request.getMinUpdateDistanceMeters(), listener, looper);
        return listener;
    }
}
