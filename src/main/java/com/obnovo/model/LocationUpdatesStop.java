/*
 * Carries one public, mutable flag saying whether location updates should stop.
 */
package com.obnovo.model;

public class LocationUpdatesStop {
    public boolean stopLocationUpdates;
    public LocationUpdatesStop(boolean stopLocationUpdates){
        this.stopLocationUpdates= stopLocationUpdates;
    }
}
