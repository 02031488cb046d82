/*
 * Pairs a show-dialog flag with an integer speed. Both are public and final, fixed at
 * construction.
 */
package com.obnovo.model;

public class SpeedAlertEvent {


    public final boolean showAlertDialog;
    public final int speedValue;

    public SpeedAlertEvent(boolean showAlertDialog, int speedValue) {
        this.showAlertDialog=showAlertDialog;
        this.speedValue=speedValue;
    }
}
