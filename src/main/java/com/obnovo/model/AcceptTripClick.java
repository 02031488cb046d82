/*
 * Records a reply to a trip, as accepted or not-now flags, together with the route number it
 * applies to. The constructor sets all three values, and setters can change them later.
 */
package com.obnovo.model;

public class AcceptTripClick {

    private boolean isAccepted;
    /**
     * Stored apart from isAccepted, and nothing here keeps the two flags exclusive.
     */
    private boolean isNotNow;
    private String routeNumber;

    public String getRouteNumber() {
        return routeNumber;
    }

    public boolean isAccepted() {
        return isAccepted;
    }


    public AcceptTripClick(boolean isAccepted, boolean isNotNow, String routeNumber) {
        this.isAccepted = isAccepted;
        this.isNotNow = isNotNow;
        this.routeNumber = routeNumber;
    }

    public boolean isNotNow() {
        return isNotNow;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    public void setNotNow(boolean notNow) {
        isNotNow = notNow;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }
}
