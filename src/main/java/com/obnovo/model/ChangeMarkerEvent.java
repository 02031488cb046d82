/*
 * Carries one flag saying whether a map marker should be changed.
 */
package com.obnovo.model;

public class ChangeMarkerEvent {
    public boolean isChangeMarker;
    public ChangeMarkerEvent(boolean isChangeMarker) {
        this.isChangeMarker = isChangeMarker;
    }
}
