/*
 * Holds one assessment option as an ID string and an OPTION string. Both stay null until their
 * setters are called.
 */
package com.obnovo.model;

public class AssessmentOptions {
    private String ID;
    private String OPTION;


    public String getID() {
        return ID;
    }

    public String getOPTION() {
        return OPTION;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setOPTION(String OPTION) {
        this.OPTION = OPTION;
    }
}
