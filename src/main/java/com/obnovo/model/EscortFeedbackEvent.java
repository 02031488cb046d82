package com.obnovo.model;

import org.json.JSONArray;

/**
 * Carries an escort feedback request: a group position, the available feedback types as a
 * JSONArray, a route ID and an employee ID. The constructor sets all four, and the getters and
 * setters read and replace them one by one.
 */
public class EscortFeedbackEvent {
    int groupPosition;
    JSONArray feedbackTypes;
    String routeId;
    String empId;
    /**
     * The argument order differs from the order of assignment, but each value goes to the field of
     * the same name, so the order of the assignments does not matter.
     */
    public EscortFeedbackEvent(int groupPosition, JSONArray feedbackTypes, String routeId , String empId ){
        this.feedbackTypes = feedbackTypes;
        this.routeId = routeId;
        this.empId = empId;
        this.groupPosition = groupPosition;
    }

    public String getEmpId() {
        return empId;
    }

    /**
     * Returns the array stored by the constructor or setter itself, so changes made through the
     * returned array also change this event.
     */
    public JSONArray getFeedbackTypes() {
        return feedbackTypes;
    }

    /**
     * A plain int, so it is 0 only if 0 was passed, never unset like the reference fields, which
     * can be null.
     */
    public int getGroupPosition() {
        return groupPosition;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setFeedbackTypes(JSONArray feedbackTypes) {
        this.feedbackTypes = feedbackTypes;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
}
