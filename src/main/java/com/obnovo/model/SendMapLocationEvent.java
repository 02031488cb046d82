/*
 * Bundles an employee ID, vehicle number, route number and route time as four strings fixed at
 * construction. There are no setters, so a changed value needs a new event, and swapped String
 * arguments are not caught by the compiler.
 */
package com.obnovo.model;

public class SendMapLocationEvent {
    private String empID;
    private String vehicleNumber;
    private String routeNumber;
    private String routeTime;


    public SendMapLocationEvent(String empID, String vehicleNumber, String routeNumber, String routeTime){
        this.empID = empID;
        this.vehicleNumber = vehicleNumber;
        this.routeNumber = routeNumber;
        this.routeTime = routeTime;
    }

    public String getEmpID() {

        return empID;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }
}
