/*
 * Carries one boolean fixed at construction and read through getSecurityImageCapture; there is no
 * setter.
 */
package com.obnovo.model;

public class SecurityImageCaptureEvent {
    private boolean isSecurityImageCapture;

    public SecurityImageCaptureEvent(boolean isSecurityImageCapture) {
        this.isSecurityImageCapture = isSecurityImageCapture;
    }

    public boolean getSecurityImageCapture() {

        return isSecurityImageCapture;
    }
}
