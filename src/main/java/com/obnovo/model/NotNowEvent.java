/*
 * Holds one flag, taken from the constructor's isClicked argument and exposed as notNow.
 */
package com.obnovo.model;

public class NotNowEvent {

    private boolean notNow;

    public NotNowEvent(boolean isClicked) {
        this.notNow = isClicked;
    }

    public boolean isNotNow() {
        return notNow;
    }

    public void setNotNow(boolean notNow) {
        this.notNow = notNow;
    }
}
