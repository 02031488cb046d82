/*
 * Holds a display string given at construction; with no setter, it stays fixed.
 */
package com.obnovo.model;

public class QRScanShowEvent {
    private String displayQR;

    public QRScanShowEvent(String displayQR) {
        this.displayQR = displayQR;
    }

    public String getDisplayQR() {
        return displayQR;
    }


}
