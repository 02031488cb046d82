/*
 * Pairs a trip name with a list of HeaderModel entries. The constructor replaces the field's empty
 * list with whatever it receives, null included. Both getters return the stored references
 * themselves, so changes to the returned list show in this model.
 */
package com.obnovo.model;

import java.util.ArrayList;

public class TripsModel {
    private ArrayList<HeaderModel> listDetails = new ArrayList<HeaderModel>();
    private String mTripName = null;
    public TripsModel(String tripName, ArrayList<HeaderModel> listDetails) {
        this.mTripName = tripName;
        this.listDetails = listDetails;
    }

    public ArrayList<HeaderModel> getListDetails() {
        return listDetails;
    }

    public String getTripName() {
        return mTripName;
    }

    public void setListDetails(ArrayList<HeaderModel> listDetails) {
        this.listDetails = listDetails;
    }

    public void setTripName(String tripName) {
        this.mTripName = tripName;
    }


}
