// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory:
// makes marker images from drawable resources or default-marker hues.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no maps initialization here, unlike the services' factory, which fails before one.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, Float.NaN);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0.0f || hue >= 360.0f)
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(0, hue);
    }
}
