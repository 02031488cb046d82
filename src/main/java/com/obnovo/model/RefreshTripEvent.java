package com.obnovo.model;

public class RefreshTripEvent {

    /**
     * true if it need to refresh trip on button click
     * true if it is auto refresh
     * false if it do not need to refresh trip
     */

    public final boolean isRefreshTripbyButton;
    public final boolean isAutoRefreshTrip;

    public RefreshTripEvent(boolean refresh, boolean isAutoRefreshTrip)
    {
        this.isRefreshTripbyButton = refresh;
        this.isAutoRefreshTrip = isAutoRefreshTrip;

    }
}
