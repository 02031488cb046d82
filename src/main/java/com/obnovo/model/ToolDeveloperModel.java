/*
 * Groups eight public String fields with no constructor or methods. Every value, the speed
 * included, stays as unparsed text and starts null.
 */
package com.obnovo.model;

public class ToolDeveloperModel {


    public String BatteryStatus;
    public  String EventType;
    public String NetworkStatus;
    public String isCharging;
    public String TimeStamp;
    public String VehicleSpeed;
    public String XVal;
    public String YVal;
}
