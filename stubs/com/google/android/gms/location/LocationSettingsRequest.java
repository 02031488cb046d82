// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest: the
// location requests whose settings SettingsClient checks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> locationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        this.locationRequests = Collections.unmodifiableList(new ArrayList<>(locationRequests));
    }

    List<LocationRequest> getLocationRequests() {
        return locationRequests;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }
}
