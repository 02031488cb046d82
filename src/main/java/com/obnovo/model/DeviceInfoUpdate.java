/*
 * Carries one refresh flag for device information, set by the constructor and changeable through
 * setRefresh.
 */
package com.obnovo.model;

public class DeviceInfoUpdate {

    private boolean isRefresh;

    public DeviceInfoUpdate(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
