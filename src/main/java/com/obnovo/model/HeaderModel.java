/*
 * Mutable data for one header row: a logo resource, header text, driver name, trip times, status
 * strings, shift type, gender, an expanded flag and a list of SectionsModel entries. It has no
 * logic beyond getters and setters.
 */
package com.obnovo.model;

import java.util.ArrayList;

public class HeaderModel {
    private int logoId;
    private String header = null;
    private String tripStartTime = null, tripEndTime = null;
    /**
     * Starts as an empty list, so getListSection returns a list unless setListSection is given
     * null. The getter returns this same list, so a caller's edits change the model.
     */
    private ArrayList<SectionsModel> listSection = new ArrayList<SectionsModel>();

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<SectionsModel> getListSection() {
        return listSection;
    }

    public void setListSection(ArrayList<SectionsModel> listSection) {
        this.listSection = listSection;
    }

    /**
     * Defaults to false. Its setter is named setIsExpanded, while the getter is isExpanded.
     */
    private boolean isExpanded;
    private String driverName;

    public String getDriverName() {
        return driverName;
    }


    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public HeaderModel() {

    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }


    public String getIsSecurityStatus() {
        return isSecurityStatus;
    }

    public void setIsSecurityStatus(String isSecurityStatus) {
        this.isSecurityStatus = isSecurityStatus;
    }

    private String isSecurityStatus;

    public String getMedicalimageStatus() {
        return medicalimageStatus;
    }

    public void setMedicalimageStatus(String medicalimageStatus) {
        this.medicalimageStatus = medicalimageStatus;
    }

    /**
     * This field and employeestatus start as empty strings, while the other string fields start as
     * null, so null checks behave differently across fields.
     */
    private String medicalimageStatus = "";

    public String getEmployeestatus() {
        return employeestatus;
    }

    public void setEmployeestatus(String employeestatus) {
        this.employeestatus = employeestatus;
    }

    private String employeestatus = "";

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }
    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public String getsShift_Type() {
        return sShift_Type;
    }

    public void setsShift_Type(String sShift_Type) {
        this.sShift_Type = sShift_Type;
    }

    private String sShift_Type;

    private String gender;
}
