/*
 * Pairs a Context with a logout flag. Both public fields are final and are fixed when the object
 * is built.
 */
package com.obnovo.model;

import android.content.Context;

public class AppLogoutEvent {
    public final Context context;
    public final boolean logoutFlag;

    public AppLogoutEvent(Context context,boolean logoutFlag) {
        this.context = context;
        this.logoutFlag = logoutFlag;
    }
}
