/*
 * Holds six string fields for one list entry, each with a getter and a setter and no checks. There
 * is no constructor, so every field starts null until its setter runs. Values such as the message
 * time are stored exactly as given and never parsed.
 */
package com.obnovo.model;

public class TripChatListModel{
	private String APP_STATE;
	private String EMP_ID;
	private String GENDER;
	private String LAST_TEXT_MSG;
	private String LAST_TEXT_MSG_TIME;
	private String NAME;

	public String getAPP_STATE(){
		return APP_STATE;
	}

	public String getEMP_ID(){
		return EMP_ID;
	}

	public String getGENDER(){
		return GENDER;
	}

	public String getLAST_TEXT_MSG(){
		return LAST_TEXT_MSG;
	}

	public String getLAST_TEXT_MSG_TIME(){
		return LAST_TEXT_MSG_TIME;
	}

	public String getNAME(){
		return NAME;
	}

	public void setAPP_STATE(String value){
		this.APP_STATE=value;
	}

	public void setEMP_ID(String value){
		this.EMP_ID=value;
	}

	public void setGENDER(String value){
		this.GENDER=value;
	}

	public void setLAST_TEXT_MSG(String value){
		this.LAST_TEXT_MSG=value;
	}

	public void setLAST_TEXT_MSG_TIME(String value){
		this.LAST_TEXT_MSG_TIME=value;
	}

	public void setNAME(String value){
		this.NAME=value;
	}
}
