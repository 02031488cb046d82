package com.obnovo.model;

import org.json.JSONArray;

/**
 * Holds the details of one employee on a trip: identity, contact, pickup time and ETA, address and
 * area, status, rating and several display and OTP settings. It also holds an escort feedback
 * array. Every field has one plain getter and setter, and there is no constructor, so all string
 * fields begin as null. Nothing is computed or checked here, so each value stays exactly as the
 * filling code wrote it.
 */
public class EmplTripDetails {

    String name;
    String emp_ID;
    String emp_imageurl;
    String pickup_time;
    String ETA;
    String address;
    String emp_Status;
    String area;
    String sempmobnumber;
    /**
     * The GPS coordinates are held as a single string, so splitting them into latitude and
     * longitude is up to the caller.
     */
    String gps_co_ordinates;
    String MED_EMP;
    /**
     * This and the other flag-like fields, such as hideNavigateBtn, isSecurity and displayReached,
     * are strings, not booleans. Callers must compare them against whatever values the filling
     * code uses, and null means the value was never set.
     */
    String is2Otp;
    /**
     * The rating is kept as a string, so any numeric comparison needs parsing first, and parsing
     * fails on null.
     */
    String rating;
    String otpMode;
    String gender;
    String displayEmpId;
    /**
     * A string, not a boolean. A caller that tests it with equals must handle the null that stays
     * when no setter has run.
     */
    String hideNavigateBtn;
    String isSecurity;
    String displayReached;
    String shiftType;
    String calling_status;
    String rateMode;
    /**
     * Unlike the string fields, this starts as an empty JSONArray, so getEscortFB gives an array
     * rather than null until setEscortFB replaces it. The getter returns this same array, so
     * changes made through it show up here.
     */
    JSONArray escortFB = new JSONArray();


    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getEmp_ID() {
        return emp_ID;
    }

    public String getEmp_Status() {
        return emp_Status;
    }

    public String getEmp_imageurl() {
        return emp_imageurl;
    }

    public String getETA() {
        return ETA;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public String getName() {
        return name;
    }

    public String getSempmobnumber() {
        return sempmobnumber;
    }

    public String getGps_co_ordinates() {
        return gps_co_ordinates;
    }

    public String getMED_EMP() {
        return MED_EMP;
    }

    public String getIs2Otp() {
        return is2Otp;
    }

    public String getRating() {
        return rating;
    }

    public String getOtpMode() {
        return otpMode;
    }

    public String getGender() {
        return gender;
    }

    public String getDisplayEmpId() {
        return displayEmpId;
    }

    public String getHideNavigateBtn() {
        return hideNavigateBtn;
    }

    public String getIsSecurity() {
        return isSecurity;
    }

    public String getDisplayReached() {
        return displayReached;
    }

    public String getShiftType() {
        return shiftType;
    }

    public String getCalling_status() {
        return calling_status;
    }

    public String getRateMode() {
        return rateMode;
    }

    public JSONArray getEscortFB() {
        return escortFB;
    }

    public void setEscortFB(JSONArray escortFB) {
        this.escortFB = escortFB;
    }

    public void setRateMode(String rateMode) {
        this.rateMode = rateMode;
    }

    public void setCalling_status(String calling_status) {
        this.calling_status = calling_status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setEmp_ID(String emp_ID) {
        this.emp_ID = emp_ID;
    }

    public void setEmp_Status(String emp_Status) {
        this.emp_Status = emp_Status;
    }

    public void setEmp_imageurl(String emp_imageurl) {
        this.emp_imageurl = emp_imageurl;
    }

    public void setETA(String ETA) {
        this.ETA = ETA;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSempmobnumber(String sempmobnumber) {
        this.sempmobnumber = sempmobnumber;
    }

    public void setGps_co_ordinates(String gps_co_ordinates) {
        this.gps_co_ordinates = gps_co_ordinates;
    }

    public void setMED_EMP(String MED_EMP) {
        this.MED_EMP = MED_EMP;
    }

    public void setIs2Otp(String is2Otp) {
        this.is2Otp = is2Otp;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setOtpMode(String otpMode) {
        this.otpMode = otpMode;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDisplayEmpId(String displayEmpId) {
        this.displayEmpId = displayEmpId;
    }

    public void setHideNavigateBtn(String hideNavigateBtn) {
        this.hideNavigateBtn = hideNavigateBtn;
    }

    public void setIsSecurity(String isSecurity) {
        this.isSecurity = isSecurity;
    }

    public void setDisplayReached(String displayReached) {
        this.displayReached = displayReached;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }
}
