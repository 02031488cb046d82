// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (LocationServices.FusedLocationApi): the same as FusedLocationProviderClient, reached through a
// GoogleApiClient, whose Context it uses. Listeners are called on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return FusedLocationProviderClient.lastKnownLocation(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        FusedLocationProviderClient.register(client.getContext(), request, listener, Looper.getMainLooper(),
                new FusedLocationProviderClient.Receiver() {
                    @Override
                    public void deliver(Location location) {
                        listener.onLocationChanged(location);
                    }
                });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        FusedLocationProviderClient.unregister(client.getContext(), listener);
    }
}
