/*
 * Collects one location report for a trip: trip ID, coordinates, speed, signal strength, battery
 * level and charging state, mobile and vehicle numbers, a time and an event type. Every field is a
 * package-visible string with a getter and a setter. No constructor is declared, so every field
 * starts as null and must be filled through the setters.
 */
package com.obnovo.model;

public class DeliveryPoints {

    String tripID;
    String latitude;
    String longitude;
    /**
     * Speed and the signal and battery readings are kept as strings, not numbers, so their units
     * and format are whatever the filling code puts in.
     */
    String speed;
    String signalStrength;
    String batteryLevel;
    String batteryCharging;
    String mobileNumber;
    String vehicleNumber;
    /**
     * The time is stored as text, and this class keeps no rule about its format or time zone.
     */
    String time;
    /**
     * The event type is a free-form string, and nothing here limits the values it can take.
     */
    String eventType;

    public String getBatteryCharging() {
        return batteryCharging;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getEventType() {
        return eventType;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    public String getTripID() {
        return tripID;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setBatteryCharging(String batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }
}
