/*
 * Holds one flag saying whether the list adapter should be told to update, set at construction and
 * changeable later.
 */
package com.obnovo.model;

public class RouteListUpdate {

    private boolean notifyAdapterForUpdate ;

    public RouteListUpdate(boolean refresh){
        this.notifyAdapterForUpdate = refresh;
    }

    public boolean isNotifyAdapterForUpdate() {
        return notifyAdapterForUpdate;
    }

    public void setNotifyAdapterForUpdate(boolean notifyAdapterForUpdate) {
        this.notifyAdapterForUpdate = notifyAdapterForUpdate;
    }
}
