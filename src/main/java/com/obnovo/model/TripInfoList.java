/*
 * Collects TripInfo objects alongside a separate list of trip IDs and an employee-to-coordinates
 * map. setEmplGPSMap stores the map on the instance and also in a static field, and the static
 * getEmpGPS reads only that static field. Lookups therefore see whichever map was last passed to
 * setEmplGPSMap on any instance, and constructing any new TripInfoList resets the static map to
 * empty. appendTripInfoList does not touch tripIDList, so isTripExist only knows IDs supplied
 * through setTripIDList or added to the returned Vector.
 */
package com.obnovo.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class TripInfoList {
	ArrayList<TripInfo> tripInofList = new ArrayList<TripInfo> ();
	Hashtable<String, String> emplGPSMap = new Hashtable<String,String>();
	static Hashtable<String, String> emplGPS;

	public TripInfoList(){
		emplGPS = new Hashtable<String,String>();
	}
	
	Vector<String> tripIDList = new Vector<String>();
	
	public boolean isTripExist(String tripID){
		return tripIDList.contains(tripID);
	}
	
	public Vector getTripIDList() {
		return tripIDList;
	}
	public void setTripIDList(Vector<String> tripIDList) {
		this.tripIDList = tripIDList;
	}
	public ArrayList<TripInfo> getTripInofList() {
		return tripInofList;
	}
	public void setTripInofList(ArrayList<TripInfo> tripInofList) {
		this.tripInofList = tripInofList;
	}


	public Hashtable<String, String> getEmplGPSMap() {
		return emplGPSMap;
	}

	/**
	 * Updates only the instance map, so getEmpGPS does not see a map passed here.
	 */
	public void setEMPLYGPSMap(Hashtable emplGPSMap) {
		this.emplGPSMap = emplGPSMap;
	}

	public  void setEmplGPSMap(Hashtable<String, String> emplGPSMap) {
		this.emplGPSMap = emplGPSMap;
		emplGPS = emplGPSMap;
	}

	public  void appendTripInfoList(TripInfo listObject){
		this.tripInofList.add(listObject);
	}
	
	// Stored value is "longitude,latitude"
	public  static Hashtable getEmpGPS(String empId) {
		// Splits the stored value at its first comma: "12.5,7.3" gives LONGITUDE "12.5" and
		// LATITUDE "7.3", and any further commas stay in the latitude part. Returns null for a
		// null or empty ID, an ID missing from the map, or a value with no comma. If no
		// TripInfoList has been constructed yet, emplGPS is still null and a non-empty ID throws
		// NullPointerException.
		if(empId != null && !empId.isEmpty()){
		Hashtable empGPSValuesTable = new Hashtable();
		String empGPS = emplGPS.get(empId);
		int idx = empGPS != null ? empGPS.indexOf(',') : -1;
		if (idx < 0) return null;
		String longitudeVal = empGPS.substring(0, idx);
		String latitudeVal =empGPS.substring(idx+1,empGPS.length());
		empGPSValuesTable.put("LONGITUDE", longitudeVal);
		empGPSValuesTable.put("LATITUDE", latitudeVal);
		return empGPSValuesTable;
		}
		return null;
	}
}
