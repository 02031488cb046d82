/*
 * Describes a named location with an ID, an address, and a latitude and longitude held as strings.
 * All fields are null until set, and callers must parse the coordinates before using them as
 * numbers.
 */
package com.obnovo.model;

public class AtLocationModel {
    private String ID;
    private String Name;
    private String Address;
    private String Lattitude;
    private String Longitude;


    public String getAddress() {
        return Address;
    }

    public String getID() {
        return ID;
    }

    public String getLattitude() {
        return Lattitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getName() {
        return Name;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLattitude(String lattitude) {
        Lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setName(String name) {
        Name = name;
    }
}
