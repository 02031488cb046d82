/*
 * Bundles the values for opening a chat: employee ID, vehicle number, route ID, route time and
 * employee app status. All are strings set once by the constructor, with getters and no setters.
 */
package com.obnovo.model;

public class ChatEvent {
    private String empID;
    private String vehNumber;
    private String routeID;
    private String routeTime;
    private String empAppStatus;

    public String getEmpAppStatus() {
        return empAppStatus;
    }

    public String getEmpID() {
        return empID;
    }

    public String getRouteID() {
        return routeID;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public String getVehNumber() {
        return vehNumber;
    }
    /**
     * Arguments are taken in field order. All five are strings, so swapping two of them would
     * compile without error.
     */
    public ChatEvent(String empID, String vehNumber, String routeID , String routeTime, String empAppStatus ){
        this.empID = empID;
        this.vehNumber = vehNumber;
        this.routeID = routeID;
        this.routeTime = routeTime;
        this.empAppStatus = empAppStatus;
    }
}
