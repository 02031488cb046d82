/*
 * Mutable holder for one employee marker: IDs, OTP, name, ETA, address, coordinates, phone number,
 * shift type and list position, each with a plain getter and setter.
 */
package com.obnovo.model;

public class MarkerInfoModel {

    /**
     * empId and empDisplayId are separate fields, and nothing here keeps them consistent.
     */
    private String empId, empOtp;

    public int getEmpPosition() {
        return empPosition;
    }

    public void setEmpPosition(int empPosition) {
        this.empPosition = empPosition;
    }

    /**
     * As an int, this reads 0 until set, while every string field reads null until set.
     */
    private int empPosition;

    public String getEmpDisplayId() {
        return empDisplayId;
    }

    public void setEmpDisplayId(String empDisplayId) {
        this.empDisplayId = empDisplayId;
    }

    private String empDisplayId;

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    private String shiftType;

    public String getEmpPhoneNumber() {
        return empPhoneNumber;
    }

    public void setEmpPhoneNumber(String empPhoneNumber) {
        this.empPhoneNumber = empPhoneNumber;
    }

    private String empPhoneNumber;

    public String getEmpOtp() {
        return empOtp;
    }

    public void setEmpOtp(String empOtp) {
        this.empOtp = empOtp;
    }

    public String getEmpLatLng() {
        return empLatLng;
    }

    public void setEmpLatLng(String empLatLng) {
        this.empLatLng = empLatLng;
    }

    /**
     * The coordinates are kept as a single string; nothing here parses or checks them.
     */
    private String empName, empETA, empAddress, empLatLng;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpETA() {
        return empETA;
    }

    public void setEmpETA(String empETA) {
        this.empETA = empETA;
    }

    public String getEmpAddress() {
        return empAddress;
    }

    public void setEmpAddress(String empAddress) {
        this.empAddress = empAddress;
    }
}
