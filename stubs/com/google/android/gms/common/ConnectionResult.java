// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome
// of a connection to the services, as an error code (SUCCESS when connected).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
