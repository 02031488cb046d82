/*
 * Carries one flag saying whether an info window should be dismissed.
 */
package com.obnovo.model;

public class DismissInfoWindow {

    public boolean isDismissWindow;
    public DismissInfoWindow(boolean isDismissWindow) {
        this.isDismissWindow = isDismissWindow;
    }
}
