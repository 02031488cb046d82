// Stand-in for Google Play services' com.google.android.gms.location.Granularity: how fine the
// delivered locations are.
package com.google.android.gms.location;

public final class Granularity {

    public static final int GRANULARITY_FINE = 2;

    private Granularity() {
    }
}
