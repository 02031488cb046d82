/*
 * onCreate builds one Tracker and registers it with each location provider present through
 * startTracking, and registers a signal-strength listener; onDestroy removes both through
 * stopTracking. Fixes flow into Tracker.onLocationChanged, which writes location and battery into
 * Config and then asks DrawerActivity for a poll. The helpers are static and take their managers
 * and listeners as arguments, so GPSJobTracker can hold its own set and reuse the same steps. All
 * results land in Config's static fields, which later readers see without synchronization.
 */
package com.obnovo.systeminfo;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.obnovo.model.ConstVariableIC;
import com.obnovo.utils.DateUtil;
import com.obnovo.views.DrawerActivity;

/**
 * Keeps the device's location, battery and signal in Config, and polls through
 * DrawerActivity.bgPolling on each new fix while the main screen is open. GPSJobTracker shares
 * its tracking.
 */
public class GPSTracker extends Service {

    private static final String TAG = "GPSTracker";

    private LocationManager locationManager;
    private Tracker tracker;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        tracker = new Tracker(this);
        startTracking(this, locationManager, tracker);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = listenSignal(telephonyManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command refreshes the battery figures; START_STICKY asks the system to
        // re-create the service after it is killed.
        readBattery(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTracking(locationManager, tracker, telephonyManager, phoneListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the battery, takes the last known fix (GPS before network) and asks both providers
     * for updates.
     */
    static void startTracking(Context context, LocationManager locationManager, LocationListener listener) {
        readBattery(context);
        // Without a LocationManager, or with neither location permission, only the battery is read
        // and Config's location keeps its earlier values.
        if (locationManager == null)
            return;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = null;
        // GPS is tried first, and last is filled only while still null, so a GPS last fix wins
        // over a network one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Providers the device lacks are skipped; requesting updates from an unknown provider
            // throws IllegalArgumentException.
            if (!locationManager.getAllProviders().contains(provider))
                continue;
            // Zero minimum time and distance deliver every fix, and each one reaches
            // Tracker.onLocationChanged and possibly a poll.
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
            if (last == null)
                last = locationManager.getLastKnownLocation(provider);
        }
        // When neither provider has a last fix, Config keeps whatever it held before.
        if (last != null)
            setLocation(last);
    }

    static void stopTracking(LocationManager locationManager, LocationListener listener,
                             TelephonyManager telephonyManager, PhoneStateListener phoneListener) {
        // Null arguments are tolerated because GPSJobTracker calls this before its first start,
        // while its fields are still null.
        if (locationManager != null && listener != null)
            locationManager.removeUpdates(listener);
        if (telephonyManager != null && phoneListener != null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    static void setLocation(Location location) {
        Config.latitude = location.getLatitude();
        Config.longitude = location.getLongitude();
        // getSpeed is in metres per second, scaled by 3.6 to km/h as the other location services do.
        Config.speed = location.getSpeed() * 3.6f;
        // The stamp is the time the fix was recorded here, not the Location's own time.
        Config.timeStamp = DateUtil.getCurrentTime();
        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Lat : " + Config.latitude + " Lng : " + Config.longitude + " Speed : " + Config.speed);
    }

    static void readBattery(Context context) {
        // A null receiver returns the current sticky battery broadcast without registering
        // anything; when none exists, Config keeps its earlier battery values.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null)
            return;
        Config.battery_level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        Config.battery_scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Config.battery_status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type when plugged in; -1 marks a
        // missing extra, as for the other three fields.
        Config.battery_isCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }

    static PhoneStateListener listenSignal(TelephonyManager telephonyManager) {
        if (telephonyManager == null)
            return null;
        PhoneStateListener phoneListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Only GSM readings are stored; other readings leave signal_strength at its last
                // value.
                if (signalStrength.isGsm()) {
                    Config.signal_strength = signalStrength.getGsmSignalStrength();
                }
                super.onSignalStrengthsChanged(signalStrength);
            }
        };
        try {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (SecurityException e) {
            return null;
        }
        return phoneListener;
    }

    /**
     * Each new fix goes to Config with the battery, then one poll while the main screen is open.
     */
    static class Tracker implements LocationListener {

        private final Context context;

        Tracker(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Config is updated before bgPolling so the poll carries this fix and fresh battery
            // figures.
            setLocation(location);
            readBattery(context);
            // isActivityOpen is true only between DrawerActivity's onResume and onPause, so fixes
            // arriving at other times update Config without polling.
            if (DrawerActivity.isActivityOpen)
                DrawerActivity.bgPolling(context);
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
    }
}
