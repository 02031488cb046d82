/*
 * Carries one flag saying whether a cab photo capture should happen.
 */
package com.obnovo.model;

public class CabPhotoCaptureEvent {
    public boolean isCapture;
    public CabPhotoCaptureEvent(boolean isCapture) {
        this.isCapture = isCapture;
    }
}
