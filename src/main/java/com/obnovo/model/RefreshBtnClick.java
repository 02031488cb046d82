/*
 * Event carrying a flag; DrawerActivity stops its refresh spin whatever the flag.
 */
package com.obnovo.model;

public class RefreshBtnClick {

    private boolean isClicked;

    public RefreshBtnClick(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public boolean isClicked() {
        return isClicked;
    }
}
