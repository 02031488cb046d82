// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: a marker
// image, kept as the drawable resource id it was made from, or as the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    // 0 for a default marker.
    public int getResourceId() {
        return resourceId;
    }

    // The default marker's hue; NaN for an image from a resource.
    public float getHue() {
        return hue;
    }
}
