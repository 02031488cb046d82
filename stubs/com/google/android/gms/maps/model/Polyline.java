// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline: a line on a
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    // Made by GoogleMap.addPolyline.
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        width = options.getWidth();
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
