/*
 * Holds one flag saying whether the device is offline, set in the constructor or later.
 */
package com.obnovo.model;

public class NetworkMsg {
    public NetworkMsg(boolean isOffline) {

        this.isOffline= isOffline;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    boolean isOffline;
}
