// Stand-in for Google Play services' com.google.android.gms.maps.Projection: places points on the
// map view with an equirectangular projection centred on the camera target, 256 dp for 360
// degrees at zoom 0, doubling with each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        pixelsPerDegree = 256.0 * density * Math.pow(2.0, camera.zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dLng = location.longitude - camera.target.longitude;
        // The shorter way round the globe.
        if (dLng >= 180.0)
            dLng -= 360.0;
        else if (dLng < -180.0)
            dLng += 360.0;
        double dLat = location.latitude - camera.target.latitude;
        return new Point((int) Math.round(width / 2.0 + dLng * pixelsPerDegree),
                (int) Math.round(height / 2.0 - dLat * pixelsPerDegree));
    }
}
