/*
 * Carries one flag saying whether the current map location should be created.
 */
package com.obnovo.model;

public class CurrentMapLocation {
    public boolean createLocation;

    public CurrentMapLocation(boolean createLocation) {
        this.createLocation = createLocation;
    }
}
