/*
 * Polls through a chain of JobIntentService work items: each item asks DrawerActivity to poll,
 * then schedules a one-shot TimeTask that enqueues the next item after
 * DrawerActivity.pollingInterval seconds. onCreate fills Config with a last known position and the
 * battery state, and attaches listeners that update position and signal strength later. onDestroy
 * removes those listeners. Every enqueue goes through enqueueWork with the same JOB_ID, and the
 * chain goes on until stopRun cancels the pending timer.
 */
package com.obnovo.Service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;

import com.obnovo.model.ConstVariableIC;
import com.obnovo.systeminfo.Config;
import com.obnovo.views.DrawerActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PollJobService extends JobIntentService {

    private static final String TAG = "PollService";
    /**
     * JobIntentService needs the same job id for all work of one service class, so every enqueue
     * uses this constant.
     */
    private static final int JOB_ID = 12345;
    private Timer timer;
    private TimeTask task;

    private Context context;

    private LocationListener locationListener;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;

    public static void enqueueWork(Context context, Intent work) {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "JobService onBackground Run onEnqueueWork");
        enqueueWork(context, PollJobService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "JobService onBackground Run onCreate");

        context = this;

        // These run once per instance, so position listeners and battery values are refreshed only
        // when the system creates the service again, not for each work item.
        getCurrentData();
        getBatteryLevel();
        getTelephoneSignalStrength();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "JobService onBackground Run onHandleWork");

        // Called directly on the worker thread that runs onHandleWork.
        DrawerActivity.bgPolling(context);

        // Converts seconds to milliseconds, so 30 becomes 30000; a value of 0 schedules the next
        // work item at once.
        int pollInt = Integer.valueOf(DrawerActivity.pollingInterval) * 1000;

        // A timer left by an earlier item in this instance is cancelled first, so this instance
        // has at most one pending TimeTask.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        task = null;

        task = new TimeTask();
        timer = new Timer("PollJobServiceTimer");
        // One-shot: TimeTask enqueues a new item, whose onHandleWork schedules the next one, and
        // that is the only way polling repeats.
        timer.schedule(task,pollInt);

        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "JObService onBackground Run interval: " + pollInt);
    }

    @Override
    public void onDestroy() {
        // Each job execution is a new instance: what its onCreate registered goes with it.
        if (locationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        if (telephonyManager != null && phoneListener != null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private void getCurrentData() {

        // Each fix overwrites the position in Config and stores the speed in km/h, which is metres
        // per second times 3.6.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                Config.latitude = location.getLatitude();
                Config.longitude = location.getLongitude();
                float speed = location.getSpeed();
                speed = speed * 3.6f;
                Config.speed = speed;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };


        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Without either location permission no updates are requested, and Config keeps its
        // earlier position.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A minimum time and distance of zero ask both providers for every update they produce.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                0, 0, locationListener);

        Location currentGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location currentNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // A last known GPS fix is used first; the network fix is used only when GPS has none, and
        // neither one sets speed.
        if (currentGpsLocation != null) {

            Config.latitude = currentGpsLocation.getLatitude();
            Config.longitude = currentGpsLocation.getLongitude();
            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, " LastKnwnLocation GPS Lat : " + currentGpsLocation.getLatitude() + " Lng : " + currentGpsLocation.getLongitude());
        } else if (currentNetworkLocation != null) {

            Config.latitude = currentNetworkLocation.getLatitude();
            Config.longitude = currentNetworkLocation.getLongitude();
            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, "LastKnwnLocation newtwork Lat : " + currentNetworkLocation.getLatitude() + " Lng : " + currentNetworkLocation.getLongitude());
        }
    }

    private void getBatteryLevel() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int isCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // Values are stored as read, so a missing extra puts -1 into Config.
        Config.battery_level = level;
        Config.battery_scale = scale;
        Config.battery_isCharging = isCharging;
        Config.battery_status = status;
    }

    private void getTelephoneSignalStrength(){

        // A SecurityException thrown here is caught and ignored, and onCreate goes on without a
        // signal listener.
        try{
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                    if (signalStrength.isGsm()) {
                        // Stores the raw GSM value, not a 0 to 4 level; for a signal that is not
                        // GSM, Config.signal_strength stays unchanged.
                        Config.signal_strength = signalStrength.getGsmSignalStrength();
                    }
                    super.onSignalStrengthsChanged(signalStrength);
                }
            };
            // Only the signal strength callback is overridden, so the other flags register for
            // events that go to the default handlers, which do nothing.
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_DATA_ACTIVITY
                            | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                            | PhoneStateListener.LISTEN_CALL_STATE
                            | PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
                            | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                            | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        catch (SecurityException e){
        }
    }

    private class TimeTask extends TimerTask {
        @Override
        public void run() {

            // Runs on the Timer thread and hands the next poll to JobIntentService through the
            // static enqueueWork.
            Intent work = new Intent(context, PollJobService.class);
            enqueueWork(context, work);
        }
    }

    /**
     * Cancelling the timer drops the pending TimeTask, so no further item is enqueued; stopSelf
     * then ends the service.
     */
    public void stopRun() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            task = null;
        }
        stopSelf();
    }

    private void createForeGroundNotification() {
        // Only from Android O; 9867 is the same id that cancelForeGroundNotification removes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = getNotification();
            startForeground(9867, notification);
        }
    }

    private Notification getNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = "channel_01";
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId,
                    "My Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating channel_01 again on later calls does not add a second channel.
            notificationManager.createNotificationChannel(channel);

            builder = new Notification.Builder(getApplicationContext(), notificationChannelId);
            builder.setAutoCancel(false);
        }
        return builder.build();
    }

    private void cancelForeGroundNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    (NotificationManager)
                            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(9867);
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before Android O, super queues the work that onHandleWork then runs.
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

}
