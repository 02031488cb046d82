/*
 * Wraps one string for toll-capture display. It is set at construction, kept as text rather than
 * parsed, and read-only afterwards.
 */
package com.obnovo.model;

public class TollCaptureShowEvent {

    private String displayTollCapture;

    public TollCaptureShowEvent(String displayTollCapture) {
        this.displayTollCapture = displayTollCapture;
    }

    public String getDisplayTollCapture() {
        return displayTollCapture;
    }
}
