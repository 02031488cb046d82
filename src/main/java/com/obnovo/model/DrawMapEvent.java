/*
 * Carries the employee ID whose map should be drawn, fixed at construction.
 */
package com.obnovo.model;

public class DrawMapEvent {
    public final String empID;

    public DrawMapEvent(String empID) {
        this.empID = empID;
    }
}
