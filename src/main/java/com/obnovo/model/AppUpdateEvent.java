/*
 * Carries a version string, a Context and a flag saying whether to dismiss a dialog. All three
 * final fields are set once by the constructor.
 */
package com.obnovo.model;

import android.content.Context;

public class AppUpdateEvent {
    public final String version;
    public final Context context;
    public final boolean dismissDialog;

    public AppUpdateEvent(String version, Context context,boolean dismissDialog) {
        this.version = version;
        this.context = context;
        this.dismissDialog = dismissDialog;
    }
}
