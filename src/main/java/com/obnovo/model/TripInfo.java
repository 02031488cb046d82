/*
 * Holds one trip's details as string fields, plus a growing list of EmplTripDetails and an
 * escort-feedback JSONArray. Employees are added one at a time through appendEmpTripDetails, or
 * the whole list is swapped with its setter. getGPSCoordinatesForTrip later walks that list and
 * collects each employee's coordinate string in the same order. Every other member is a plain get
 * or set with no validation or parsing. Several fields are declared below the accessors that use
 * them, which does not change behaviour.
 */
package com.obnovo.model;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;

public class TripInfo {

	String driver_name;
	String driver_number;
	String tripID;
	String tripAccepted;
	String routeNo;
	String tripLocation;
	String toLocation;
	String tripStatus;
	String trip_start_time;
	String trip_end_time;
	String escortFeedbackValidated;
	/**
	 * Starts as an empty array, but setEscortFeedback can replace it with any reference, null
	 * included.
	 */
	JSONArray escortFeedback =new JSONArray();
	/**
	 * Starts empty, so getGPSCoordinatesForTrip returns an empty Vector before any append. The
	 * getter hands out this same list, so callers that add to it change the trip directly.
	 */
	ArrayList<EmplTripDetails> emplTripDetailsArrayList = new ArrayList<EmplTripDetails>();
	String captureSecurity;
	String captureSecurityImage;

	public String getValidatedSecurity() {
		return validatedSecurity;
	}

	public void setValidatedSecurity(String validatedSecurity) {
		this.validatedSecurity = validatedSecurity;
	}

	/**
	 * This field is declared after its accessors; Java fields default to null wherever they
	 * appear, so getValidatedSecurity returns null until it is set.
	 */
	String validatedSecurity;

	public String getIs2Otp() {
		return is2Otp;
	}

	public void setIs2Otp(String is2Otp) {
		this.is2Otp = is2Otp;
	}

	String is2Otp;

	public String getShiftType() {
		return shiftType;
	}

	public void setShiftType(String shiftType) {
		this.shiftType = shiftType;
	}

	String shiftType;
	/**
	 * Builds a new Vector with one entry per employee, in list order. If an employee's coordinate
	 * string is null, null is added, so the result size always equals the employee count. Example:
	 * three appended employees give a three-element Vector whose index 0 holds the first
	 * employee's coordinates.
	 */
	public Vector<String> getGPSCoordinatesForTrip(){
		Vector<String> vGPSarray = new Vector<String>();
		int totalEmployee = emplTripDetailsArrayList.size();

		for (int i = 0; i<totalEmployee;i++){
			vGPSarray.add(emplTripDetailsArrayList.get(i).getGps_co_ordinates());
		}

		return vGPSarray;
	}
	
	/**
	 * Appends to the end of the current list with no duplicate check, so adding the same object
	 * twice lists it twice. After setEmplTripDetailsArrayList, the current list is the caller's
	 * list object.
	 */
	public void appendEmpTripDetails(EmplTripDetails emplTripDetails){
		emplTripDetailsArrayList.add(emplTripDetails);
	}
	
	public String getDriver_name() {
		return driver_name;
	}
	public void setDriver_name(String driverName) {
		driver_name = driverName;
	}
	public String getDriver_number() {
		return driver_number;
	}
	public void setDriver_number(String driverNumber) {
		driver_number = driverNumber;
	}
	public String getTripID() {
		return tripID;
	}
	public void setTripID(String tripID) {
		this.tripID = tripID;
	}
	public String getTripAccepted() {
		return tripAccepted;
	}
	public void setTripAccepted(String tripAccepted) {
		this.tripAccepted = tripAccepted;
	}
	public String getRouteNo() {
		return routeNo;
	}
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}
	public String getTripLocation() {
		return tripLocation;
	}
	public void setTripLocation(String tripLocation) {
		this.tripLocation = tripLocation;
	}
	public String getToLocation() {
		return toLocation;
	}
	public void setToLocation(String toLocation) {
		this.toLocation = toLocation;
	}
	public String getTripStatus() {
		return tripStatus;
	}
	public void setTripStatus(String tripStatus) {
		this.tripStatus = tripStatus;
	}
	public String getTrip_start_time() {
		return trip_start_time;
	}
	public void setTrip_start_time(String tripStartTime) {
		trip_start_time = tripStartTime;
	}
	public String getTrip_end_time() {
		return trip_end_time;
	}
	public void setTrip_end_time(String tripEndTime) {
		trip_end_time = tripEndTime;
	}

	public ArrayList<EmplTripDetails> getEmplTripDetailsArrayList() {
		return emplTripDetailsArrayList;
	}
	/**
	 * Replaces the list by reference. Passing null makes later calls to appendEmpTripDetails and
	 * getGPSCoordinatesForTrip throw NullPointerException.
	 */
	public void setEmplTripDetailsArrayList(
			ArrayList<EmplTripDetails> emplTripDetailsArrayList) {
		this.emplTripDetailsArrayList = emplTripDetailsArrayList;
	}
	public String getOffice_name() {
		return office_name;
	}
	public void setOffice_name(String officeName) {
		office_name = officeName;
	}
	public String getOffice_gps_co_ordinates() {
		return office_gps_co_ordinates;
	}
	public void setOffice_gps_co_ordinates(String officeGpsCoOrdinates) {
		office_gps_co_ordinates = officeGpsCoOrdinates;
	}

	public JSONArray getEscortFeedback(){ return escortFeedback; }

	public void setEscortFeedback(JSONArray escortFeedback){
		this.escortFeedback=escortFeedback;
	}

	public String getEscortFeedbackValidated(){ return escortFeedbackValidated; }

	public void setEscortFeedbackValidated(String escortFeedbackValidated){
		this.escortFeedbackValidated=escortFeedbackValidated;
	}

	/**
	 * These two office fields are declared after their accessors and are null until set.
	 */
	String office_name;
	String office_gps_co_ordinates;

	public String getCaptureSecurity() {

		return captureSecurity;
	}

	public void setCaptureSecurity(String captureSecurity) {
		this.captureSecurity = captureSecurity;
	}

	public String getCaptureSecurityImage() {
		return captureSecurityImage;
	}

	public void setCaptureSecurityImage(String captureSecurityImage) {
		this.captureSecurityImage = captureSecurityImage;
	}
}
