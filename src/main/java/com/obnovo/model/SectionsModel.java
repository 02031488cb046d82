/*
 * Holds one passenger row as a mutable bean. A 19-argument constructor fills every field except
 * the two booleans, and plain getters and setters read and replace values afterwards. No value is
 * validated, parsed or derived from another. Status and flag values such as OTP mode, rating mode,
 * shift type or the navigate-button flag stay as strings for callers to compare.
 */
package com.obnovo.model;

import org.json.JSONArray;

public class SectionsModel {
    /**
     * Fields are package-private, so other classes in com.obnovo.model can read and write them
     * directly without going through the setters.
     */
    String name = null;
    String address = null;
    String phonenumber = null;
    String emp_status = null;
    String sCall_Status = null;
    String sempMobnumber = null;
    String smed_emp = null;
    /**
     * isOTPValidated and isBoarded are not constructor arguments, so every new instance starts
     * with both false until setIsOTPValidated or setIsBoarded runs.
     */
    boolean isOTPValidated = false;
    boolean isBoarded = false;
    String employeeID = null;
    String pickupTime = null;
    String otpMode = null;
    String hideNavigateBtn = null;
    /**
     * The constructor always assigns rateMode and ratingValue, so these defaults only hold until
     * it runs. Passing null for either leaves it null.
     */
    String rateMode="NO";
    String ratingValue="0";
    /**
     * The constructor replaces this empty array with its argument, so a caller that passes null
     * gets null back from getEscortFeedBack.
     */
    JSONArray escortFeedBack = new JSONArray();
    /**
     * These last fields have no initializer, but the constructor sets each one from its arguments.
     */
    String escortFeedBackValidated;
    String displayEmpId;
    String shiftType;
    String is2Otp;
    String displayReached;

    /**
     * Argument order differs from field order: employeeID and pickupTime come right after
     * phonenumber, and sempmobno is stored as sempMobnumber. Because adjacent arguments are all
     * Strings, a swapped position still compiles.
     */
    public SectionsModel(String name, String address, String phonenumber, String employeeID, String pickupTime, String emp_status, String sCall_Status, String sempmobno, String smed_emp, String otpMode, String hideNavigateBtn,String rateMode, String ratingValue,JSONArray escortFeedBack,String escortFeedBackValidated,String displayEmpId,String shiftType,String is2Otp,String displayReached) {
        this.name = name;
        this.address = address;
        this.phonenumber = phonenumber;
        this.employeeID = employeeID;
        this.pickupTime = pickupTime;
        this.emp_status = emp_status;
        this.sCall_Status = sCall_Status;
        this.sempMobnumber = sempmobno;
        this.smed_emp = smed_emp;
        this.otpMode = otpMode;
        this.hideNavigateBtn = hideNavigateBtn;
        this.rateMode=rateMode;
        this.ratingValue=ratingValue;
        // Only the caller's JSONArray reference is stored. Later changes the caller makes to that
        // array show through getEscortFeedBack, and changes made through the getter show in the
        // caller's array.
        this.escortFeedBack=escortFeedBack;
        this.escortFeedBackValidated=escortFeedBackValidated;
        this.displayEmpId=displayEmpId;
        this.shiftType = shiftType;
        this.is2Otp = is2Otp;
        this.displayReached = displayReached;

    }

    public String getAddress() {
        return address;
    }

    public String getDisplayEmpId(){return  displayEmpId;}

    public void setDisplayEmpId(String displayEmpId){this.displayEmpId=displayEmpId;}

    public String getDisplayReached() { return displayReached; }

    public String getEmp_status() {
        return emp_status;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    /**
     * Returns the stored array itself, so appending to the result changes this model.
     */
    public JSONArray getEscortFeedBack() { return escortFeedBack; }

    public String getEscortFeedBackValidated(){
        return escortFeedBackValidated;
    }

    public String getHideNavigateBtn(){
        return hideNavigateBtn;
    }

    public String getIs2Otp() { return is2Otp; }

    public String getName() {
        return name;
    }

    public String getOtpMode() {
        return otpMode;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getRateMode() { return rateMode; }

    public String getRatingValue() { return ratingValue; }

    public String getSempMobnumber() {
        return sempMobnumber;
    }

    public String getShiftType() { return shiftType; }

    public String getSmed_emp() {
        return smed_emp;
    }

    public String getsCall_Status() {
        return sCall_Status;
    }

    public boolean isBoarded() {
        return isBoarded;
    }

    public boolean isOTPValidated() {
        return isOTPValidated;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDisplayReached(String displayReached){this.displayReached=displayReached;}

    public void setEmp_status(String emp_status) {
        this.emp_status = emp_status;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public void setEscortFeedBack(JSONArray escortFeedBack) { this.escortFeedBack = escortFeedBack; }

    public void setEscortFeedBackValidated(String escortFeedBackValidated) {

        this.escortFeedBackValidated = escortFeedBackValidated;
    }

    public void setHideNavigateBtn(String hideNavigateBtn) {
        this.hideNavigateBtn = hideNavigateBtn;
    }

    public void setIs2Otp(String is2Otp) { this.is2Otp = is2Otp; }

    public void setIsBoarded(boolean isBoarded) {
        this.isBoarded = isBoarded;
    }

    public void setIsOTPValidated(boolean isOTPValidated) {
        this.isOTPValidated = isOTPValidated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtpMode(String otpMode) {
        this.otpMode = otpMode;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setRateMode(String rateMode){ this.rateMode=rateMode; }

    public void setRatingValue(String ratingValue){ this.ratingValue=ratingValue; }

    public void setSempMobnumber(String sempMobnumber) {
        this.sempMobnumber = sempMobnumber;
    }

    public void setShiftType(String shiftType) { this.shiftType = shiftType; }

    public void setSmed_emp(String smed_emp) {
        this.smed_emp = smed_emp;
    }

    public void setsCall_Status(String sCall_Status) {
        this.sCall_Status = sCall_Status;
    }
}
