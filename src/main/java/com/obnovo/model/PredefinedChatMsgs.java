/*
 * Mutable holder for one predefined chat message and its ID; both stay null until their setters
 * run.
 */
package com.obnovo.model;

public class PredefinedChatMsgs {

    private String MESSAGE;
    private String MESSAGE_ID;

    public String getMESSAGE() {
        return MESSAGE;
    }

    public String getMESSAGE_ID() {
        return MESSAGE_ID;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public void setMESSAGE_ID(String MESSAGE_ID) {
        this.MESSAGE_ID = MESSAGE_ID;
    }
}
