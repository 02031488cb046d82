/*
 * Polls every 5 seconds on a Timer thread whether any location provider is on, and separately
 * whether the device is online. When neither GPS nor network location is enabled, the main thread
 * shows a non-cancelable dialog with a looping alarm and clears Config.latitude and
 * Config.longitude to 0.0. Once either provider is on again, it cancels the dialog and silences
 * the alarm. The dialog and the player are shared between the timer callbacks and the button
 * handler, and are only touched from main-thread posts or the click listener. Callers construct
 * it, call startTimer, and call stopTimer to end polling.
 */
package com.obnovo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obnovo.R;
import com.obnovo.model.NetworkMsg;
import com.obnovo.systeminfo.Config;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CheckGpsStatus {
    /**
     * A non-null value means an alert is on screen; showGPSDialog returns early while it is set,
     * so ticks every 5 s do not stack dialogs.
     */
    private Dialog dialog = null;
    /**
     * Doubles as the polling flag: null means not polling, so a second startTimer call does
     * nothing.
     */
    private Timer timer = null;
    private Context context;
    private MediaPlayer mPlayer;

    //Check GPS Location Alert 5 seconds
    public CheckGpsStatus(Context context) {
        // The player is built up front so the first alert has sound; with a null context
        // createPlayer returns early and mPlayer stays null.
        this.context = context;
        createPlayer();
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer("GpsCheck");
            // A delay of 0 runs the first check immediately, then every 5000 ms, always on the
            // Timer's own thread rather than the UI thread.
            timer.schedule(new TimerHelper(), 0, 5000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            // The alarm is silenced here, but an alert that is already showing is not dismissed.
            stopPlayer();
            timer.cancel();
            timer.purge();
            // A cancelled Timer cannot schedule again, so clearing it lets the next startTimer
            // build a fresh one.
            timer = null;
        }
    }

    public void checkGPS() {
        if (context == null) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The alert fires only when both providers are off; GPS off with network location on
        // counts as enabled.
        if (!gps_enabled && !network_enabled) {
            // The timer thread cannot touch views, so dialog work is posted to the main looper.
            // The coordinates are zeroed so that no stale position remains while location is off.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showGPSDialog(context);
                    Config.latitude = 0.0;
                    Config.longitude = 0.0;
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This runs on every tick while location is on; the null checks in
                    // cancelGPSDialog and stopPlayer make repeated calls do nothing extra.
                    cancelGPSDialog();
                }
            });
        }
    }

    private void showGPSDialog(final Context context) {
        if (dialog != null) return;
        startPlayer();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_enable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Button dialogButton = dialog.findViewById(R.id.btn_settings_location_alert);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides the dialog but leaves the field set, so further ticks skip
                // showGPSDialog until a tick finds location enabled and cancelGPSDialog clears it.
                stopPlayer();
                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    private void cancelGPSDialog() {
        stopPlayer();
        if (dialog != null) dialog.cancel();
        // Clearing the field lets the next outage build a new dialog and start the alarm again.
        dialog = null;
    }
    private void createPlayer() {
        if (context == null) return;
        mPlayer = MediaPlayer.create(context, R.raw.gps);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Any exception from prepare is swallowed so that setup still reaches setLooping.
        try {
            mPlayer.prepare();
        } catch (Exception e) {

        }
        // Looping keeps the alarm sounding until stopPlayer runs, either from the button or from a
        // cancel.
        mPlayer.setLooping(true);
    }

    private void startPlayer() {
        if (mPlayer == null) createPlayer();
        // A null context leaves the player unbuilt, so the alert is shown silently.
        if (mPlayer == null) return;
        mPlayer.start();
    }

    /**
     * This releases the player; startPlayer creates a new one, so the alarm sounds each time the
     * location goes off.
     */
    private void stopPlayer() {
        if (mPlayer == null) return;
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    private void checkInternetConnection() {
        if (context != null) {
            // While offline, a NetworkMsg(true) is posted from the timer thread on every 5 s tick;
            // nothing is posted when the connection returns.
            if (!NetConnectionUtil.checkInternetConenction(context)) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
        }
    }

    class TimerHelper extends TimerTask {
        @Override
        public void run() {
            // The GPS check runs before the connectivity check on each tick.
            checkGPS();
            checkInternetConnection();
        }
    }
}
