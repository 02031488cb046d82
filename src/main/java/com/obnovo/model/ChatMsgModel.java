/*
 * Holds one chat message. USER and TEXT_MSG give the sender and text, TEXT_MSG_TIME gives its
 * time, and LATITUDE, LONGITUDE and NAVIGATION carry a location and a navigation value that can
 * travel with the message. Every field is a string, null until its setter runs.
 */
package com.obnovo.model;

public class ChatMsgModel {

    private String USER;
    private String TEXT_MSG;
    private String TEXT_MSG_TIME;
    /**
     * The coordinates are kept as text, as received, and any numeric parsing is left to the code
     * that reads them.
     */
    private String LATITUDE;
    private String LONGITUDE;
    private String NAVIGATION;

    public String getLATITUDE() {
        return LATITUDE;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public String getNAVIGATION() {
        return NAVIGATION;
    }

    public String getTEXT_MSG() {
        return TEXT_MSG;
    }

    public String getTEXT_MSG_TIME() {
        return TEXT_MSG_TIME;
    }

    public String getUSER() {
        return USER;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public void setNAVIGATION(String NAVIGATION) {
        this.NAVIGATION = NAVIGATION;
    }

    public void setTEXT_MSG(String TEXT_MSG) {
        this.TEXT_MSG = TEXT_MSG;
    }

    public void setTEXT_MSG_TIME(String TEXT_MSG_TIME) {
        this.TEXT_MSG_TIME = TEXT_MSG_TIME;
    }

    public void setUSER(String USER) {
        this.USER = USER;
    }
}
