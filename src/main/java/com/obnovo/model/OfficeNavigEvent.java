/*
 * Carries one public flag saying whether the office navigation button should show.
 */
package com.obnovo.model;

public class OfficeNavigEvent {
    public boolean showOfficeNavigBtn;

    public OfficeNavigEvent(boolean showOfficeNavig) {
        this.showOfficeNavigBtn = showOfficeNavig;
    }
}
