/*
 * Holds one driver authorization row with trip ID, employee ID, employee name and RDIRECTION. All
 * are package-visible strings that start as null and are filled through setters.
 */
package com.obnovo.model;

public class DriverAuthorizationModel {

    /**
     * There is no constructor, so an instance read before its setters run returns null from every
     * getter.
     */
    String TRIPID;
    String EMPLOYEE_ID;
    String EMPLOYEE_NAME;
    String RDIRECTION;

    public String getEMPLOYEE_ID() {
        return EMPLOYEE_ID;
    }

    public String getEMPLOYEE_NAME() {
        return EMPLOYEE_NAME;
    }

    public String getRDIRECTION() {
        return RDIRECTION;
    }

    public String getTRIPID() {
        return TRIPID;
    }

    public void setEMPLOYEE_ID(String EMPLOYEE_ID) {
        this.EMPLOYEE_ID = EMPLOYEE_ID;
    }

    public void setEMPLOYEE_NAME(String EMPLOYEE_NAME) {
        this.EMPLOYEE_NAME = EMPLOYEE_NAME;
    }

    public void setRDIRECTION(String RDIRECTION) {
        this.RDIRECTION = RDIRECTION;
    }

    public void setTRIPID(String TRIPID) {
        this.TRIPID = TRIPID;
    }
}
