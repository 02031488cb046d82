// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: checks the
// device's location settings against Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    // A high-accuracy request needs the GPS provider on; other requests need GPS or network.
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean needsGps = false;
        for (LocationRequest locationRequest : request.getLocationRequests())
            needsGps |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || (!needsGps && network))
            return Tasks.forResult(new LocationSettingsResponse());
        return Tasks.forException(new Exception("Location settings are not satisfied: "
                + (needsGps ? "the GPS provider is off" : "location is off")));
    }
}
