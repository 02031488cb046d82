/*
 * Holds one refresh flag, set from the constructor's isClicked argument and changeable later.
 */
package com.obnovo.model;

public class RefreshClick {

    private boolean isRefresh;

    public RefreshClick(boolean isClicked) {
        this.isRefresh = isClicked;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
