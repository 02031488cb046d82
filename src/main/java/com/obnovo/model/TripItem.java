/*
 * Holds seven string fields for one trip listing, each with a getter and a setter, and has no
 * constructor or checks. Every field is null until set. Values such as the trip time and the
 * IS_SECURITY flag are kept as text and never parsed here.
 */
package com.obnovo.model;

public class TripItem{
	private String TRIP_TIME;
	private String SHIFTTYPE;
	private String TO_LOCATION;
	private String TRIP_LOCATION;
	private String ROUTENO;
	private String IS_SECURITY;
	private String PAX;

	public String getIS_SECURITY() {
		return IS_SECURITY;
	}

	public void setIS_SECURITY(String IS_SECURITY) {
		this.IS_SECURITY = IS_SECURITY;
	}

	public String getTRIP_TIME(){
		return TRIP_TIME;
	}

	public String getSHIFTTYPE(){
		return SHIFTTYPE;
	}

	public String getTO_LOCATION(){
		return TO_LOCATION;
	}

	public String getTRIP_LOCATION(){
		return TRIP_LOCATION;
	}

	public String getROUTENO(){
		return ROUTENO;
	}

	public String getPAX() {
		return PAX;
	}

	public void setPAX(String PAX) {
		this.PAX = PAX;
	}

	public void setTRIP_TIME(String value){
		this.TRIP_TIME=value;
	}

	public void setSHIFTTYPE(String value){
		this.SHIFTTYPE=value;
	}

	public void setTO_LOCATION(String value){
		this.TO_LOCATION=value;
	}

	public void setTRIP_LOCATION(String value){
		this.TRIP_LOCATION=value;
	}

	public void setROUTENO(String value){
		this.ROUTENO=value;
	}
}
