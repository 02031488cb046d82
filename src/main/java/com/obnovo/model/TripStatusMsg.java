/*
 * Wraps one status message string that is set by the constructor and can be replaced through the
 * setter; no formatting is applied.
 */
package com.obnovo.model;

public class TripStatusMsg {

    private String tripStatusMsg;

    public TripStatusMsg(String msg) {
        this.tripStatusMsg=msg;
    }

    public String getTripStatusMsg() {
        return tripStatusMsg;
    }

    public void setTripStatusMsg(String tripStatusMsg) {
        this.tripStatusMsg = tripStatusMsg;
    }
}
