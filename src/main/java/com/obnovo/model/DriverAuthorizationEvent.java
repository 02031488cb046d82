/*
 * Carries one dismiss flag for driver authorization, set by the constructor and changeable
 * afterward.
 */
package com.obnovo.model;

public class DriverAuthorizationEvent {

    boolean isDismiss;
    public DriverAuthorizationEvent(boolean isDismiss){
        this.isDismiss = isDismiss;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }
}
