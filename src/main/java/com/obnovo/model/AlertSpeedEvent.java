/*
 * Pairs a Context with a speed-alert flag. Both public fields are final, so they are fixed at
 * construction.
 */
package com.obnovo.model;

import android.content.Context;

public class AlertSpeedEvent {
    public final Context context;
    public final boolean alertspeedFlag;

    public AlertSpeedEvent(Context context, boolean alertFlag) {
        this.context = context;
        this.alertspeedFlag = alertFlag;
    }
}
