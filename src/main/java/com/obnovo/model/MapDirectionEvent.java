/*
 * Holds a destination latitude and longitude as strings, set in the constructor, with no setters.
 */
package com.obnovo.model;

public class MapDirectionEvent {
    public MapDirectionEvent(String destinationLatitude, String destinationLongitude) {
        destLatitude=destinationLatitude;
        destLongitude=destinationLongitude;
    }

    /**
     * These fields are package-private, so classes in this package can still change them directly.
     */
    String destLatitude, destLongitude;
    public String getDestLatitude() {
        return destLatitude;
    }

    public String getDestLongitude() {
        return destLongitude;
    }

}
