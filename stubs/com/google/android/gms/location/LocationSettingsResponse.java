// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse:
// the answer when the device's location settings satisfy the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
