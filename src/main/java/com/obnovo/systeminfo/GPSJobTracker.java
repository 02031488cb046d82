package com.obnovo.systeminfo;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The job LoginActivity schedules (id 1009) from Android N on: the same tracking as GPSTracker,
 * kept while the job runs.
 */
public class GPSJobTracker extends JobService {

    private LocationManager locationManager;
    private GPSTracker.Tracker tracker;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;

    @Override
    public boolean onStartJob(JobParameters params) {
        GPSTracker.stopTracking(locationManager, tracker, telephonyManager, phoneListener);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        tracker = new GPSTracker.Tracker(this);
        GPSTracker.startTracking(this, locationManager, tracker);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = GPSTracker.listenSignal(telephonyManager);
        // The job stays running to receive the location updates.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        GPSTracker.stopTracking(locationManager, tracker, telephonyManager, phoneListener);
        return false;
    }
}
