/*
 * Posts one location and device-status poll to the server through DriverApi on a background
 * thread, taking eleven string parameters in a fixed order. If the response is empty, the reading
 * is saved in the local LocationDataDBHelper database. A 200 or 201 response carries settings that
 * are written into static fields on DrawerActivity: speed limit, trip state, polling interval and
 * poll restart. The reading's values are stored in instance fields by doInBackground and read
 * later by insertData in onPostExecute, which AsyncTask runs only after doInBackground has
 * finished.
 */
package com.obnovo.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.views.DrawerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class PollWebService extends AsyncTask<String, Void, String> {

    Context context;
    /**
     * Set from params in doInBackground and read again on the UI thread when a reading has to be
     * stored locally.
     */
    String vehNumber;
    String eventType;
    String mURL;
    String mobileNumber;
    String batteryLevel;
    String latitude;
    String longitude;
    String signalStrength;
    String batteryCharging;
    String speed;
    String timeStamp;
    private LocationDataDBHelper locationDataDBHelper;
    private String TAG = "PollWebService";
    /**
     * Used only to label log lines so overlapping tasks can be told apart.
     */
    String name;

    public PollWebService(Context context, String name) {
        this.context = context;
        this.name = name;
        locationDataDBHelper = new LocationDataDBHelper(context);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e(TAG, "onPreExecute : "+name);

    }

    @Override
    protected String doInBackground(String... params) {
        Log.e(TAG, "onPreExecute : "+name);
        // Parameter order: vehicle, event type, URL, mobile number, battery level, latitude,
        // longitude, signal, charging, speed, timestamp.
        vehNumber = params[0];
        eventType = params[1];
        mURL = params[2];
        mobileNumber = params[3];
        batteryLevel = params[4];
        latitude = params[5];
        longitude = params[6];
        signalStrength = params[7];
        batteryCharging = params[8];
        // Locale.US keeps '.' as the decimal separator so the split below works everywhere
        speed = String.format(Locale.US, "%.1f", Double.valueOf(params[9]));
        // Rounds to one decimal and then drops the fraction: 42.76 becomes "42.8" and then "42",
        // but 42.96 becomes "43.0" and then "43".
        speed = speed.split("\\.")[0];
        timeStamp = params[10];

        return DriverApi.postPollingData(context, vehNumber,eventType, mURL, mobileNumber, batteryLevel, latitude, longitude, signalStrength, batteryCharging,speed,timeStamp);
    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        Log.e(TAG, "onPostExecute : "+name);
        DrawerActivity drawerActivity;
        // An empty result (DriverApi's answer when the call failed) means no response, so the fix is
        // kept in the local database.
        if(s==null || s.length()==0) {

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "PollingTask bgPolling  Response Error");

            }
            insertData();
            return;
        }
        try {
            JSONObject jObj = new JSONObject(s);
            // Settings are applied only for these two codes. Any other status is ignored, and a
            // missing STATUS_CODE throws JSONException, which the catch below handles.
            if ("200".equals(jObj.getString("STATUS_CODE"))|| "201".equals(jObj.getString("STATUS_CODE"))) {
                if (!jObj.isNull("VALID_USER")) {
                    // A "NO" answer clears the cached data, but only when a DrawerActivity
                    // instance currently exists.
                    if ("NO".equalsIgnoreCase(jObj.getString("VALID_USER"))) {
                        drawerActivity = DrawerActivity.getInstance();
                        if (drawerActivity != null) {
                            drawerActivity.clearCacheData(context);
                        }
                    }
                }
                if (!jObj.isNull("SPEEDLIMIT")) {
                    DrawerActivity.speedLimit = Integer.valueOf(jObj.getString("SPEEDLIMIT"));
                }
                if (!jObj.isNull("TRIP_STARTED")) {
                    DrawerActivity.isTripStarted = "YES".equalsIgnoreCase(jObj.getString("TRIP_STARTED"));
                }
                if (!jObj.isNull("POLLING_TIME")) {
                    // A zero interval from the server is replaced by 43200 instead of being stored
                    // as zero.
                    if(Integer.valueOf(jObj.getString("POLLING_TIME"))==0) {
                        DrawerActivity.pollingInterval = 43200;
                    } else {
                        DrawerActivity.pollingInterval = Integer.valueOf(jObj.getString("POLLING_TIME"));
                    }
                }
                if (!jObj.isNull("POLL_RESTART")) {
                    // Either "YES" or "Y" in any case resets the same-position counter before the
                    // polling restart.
                    if ("YES".equalsIgnoreCase(jObj.getString("POLL_RESTART")) || "Y".equalsIgnoreCase(jObj.getString("POLL_RESTART"))) {
                        drawerActivity = DrawerActivity.getInstance();
                        DrawerActivity.sameLatLngCounter = 0;
                        drawerActivity = DrawerActivity.getInstance();
                        DrawerActivity.pollReset();
                    }
                }
            }
        } catch (JSONException e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "PollingTask ResponseError " + e);
            }
            // The reading is kept only when the exception text contains the host-resolution
            // failure. Other parse failures drop it.
            if(e.toString().contains("java.net.UnknownHostException: Unable to resolve host")){
                insertData();
            }
        }
    }

    /**
     * Writes the values captured in doInBackground. Nothing happens when the helper is null.
     */
    private void insertData() {
        if(locationDataDBHelper!=null){
            locationDataDBHelper.insertData(timeStamp,latitude,longitude,speed,signalStrength,batteryLevel,batteryCharging);
        }
    }

}
