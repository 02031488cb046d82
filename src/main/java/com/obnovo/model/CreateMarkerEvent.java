/*
 * Carries one flag saying whether a map marker should be created.
 */
package com.obnovo.model;

public class CreateMarkerEvent {
    public boolean isCreateMarker;

    public CreateMarkerEvent(boolean isCreateMarker) {
        this.isCreateMarker = isCreateMarker;
    }
}
