package com.obnovo.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnovo.views.options.LandingActivity;

/**
 * Started by LandingActivity every 10 s during a trip: checks Config.speed against the limit with
 * LandingActivity.checkspeedlimt, then stops.
 */
public class OverspeedingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LandingActivity activity = LandingActivity.getInstance();
        // getInstance() hands back a bare instance when no screen was created: only a shown one can
        // hold the alert dialog.
        if (activity != null && activity.getWindow() != null
                && !activity.isFinishing() && !activity.isDestroyed()) {
            LandingActivity.checkspeedlimt(activity);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
