package com.obnovo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectionUtil {
    /**
     * Returns true when the mobile or Wi-Fi network is connected or connecting, and false in
     * every other case.
     */
    public static boolean checkInternetConenction(Context context) {
        // get Connectivity Manager object to check connection
         if (context==null){
             return true;
         }
        ConnectivityManager connec = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections; a device without a mobile radio (or Wi-Fi) has no info for it
        NetworkInfo.State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
        NetworkInfo.State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
        if ( mobile == android.net.NetworkInfo.State.CONNECTED ||
                mobile == android.net.NetworkInfo.State.CONNECTING ||
                wifi == android.net.NetworkInfo.State.CONNECTING ||
                wifi == android.net.NetworkInfo.State.CONNECTED ) {
            // if connected with internet
            return true;
        } else if (
                mobile == android.net.NetworkInfo.State.DISCONNECTED ||
                        wifi == android.net.NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }
}
