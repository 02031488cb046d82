/*
 * Runs as a foreground service that keeps location, battery and signal readings current and
 * triggers a periodic poll. Fused location updates arrive on the main thread and are copied into
 * fields and Config, with EventBus posts after each fix. A chain of single-shot timers re-arms
 * itself on every poll, refreshing battery and signal data and posting DrawerActivity.bgPolling to
 * the main thread. The stopService flag is guarded by the object lock; a LocationUpdatesStop event
 * or onDestroy sets it, which ends the chain, and both remove the location callback. onCreate must
 * build mLocationRequest before onStartCommand's notification starts the settings check.
 */
package com.obnovo.Service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.legacy.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.obnovo.R;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.CurrentMapLocation;
import com.obnovo.model.DeviceInfoUpdate;
import com.obnovo.model.LocationUpdatesStop;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.activity.LoginActivity;
import com.obnovo.webservice.PollWebService;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

// This service uses FusedLocation Provider API so Google play services must be installed on device to get the location from this service.
public class PollAlwaysWithFusedApi extends Service {

    private static final String TAG = "PollAlwaysWithFusedApi";
    private Context context;
    private Handler handler;
    private Runnable runnable;
    /**
     * Set by stopTimer and onDestroy and never cleared. Once it is true, createTimer returns
     * before scheduling anything, so the poll chain stays ended for the rest of this instance.
     */
    private boolean stopService = false;
    private NotificationCompat.Builder builder = null;
    private CommonSharedPreferences preferenceManager;

    private NotificationManager notificationManager;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationRequest mLocationRequest;

    private LocationDataDBHelper locationDataDBHelper;

    /**
     * Started by doInBackGround only to make the first createTimer call. Later polls run on the
     * Timer threads, so this thread ends after that one call.
     */
    private Thread thread;
    /**
     * Each poll replaces this with a fresh single-shot Timer, cancelling the old one under the
     * lock. The most recently stored Timer is therefore the only one not cancelled.
     */
    private Timer timer;
    private PollTask task;

    /**
     * Latest fix, written by locationCallback on the main thread and read by saveDataInDB. Both
     * values stay 0 until the first update arrives.
     */
    private double latitude = 0d, longitude = 0d;
    private String curLat, curLng;
    private float speed = 0f;
    /**
     * isFirstTime and the prv fields hold the previous fix for showLatLngChange, which only logs
     * the distance and time between fixes.
     */
    private boolean isFirstTime = true;
    private String prvLat, prvLng, prvSpeed, prvTimeStamp;

    // Latest battery readings, also mirrored into Config
    public static int battery_level = 0, battery_scale = 0, battery_isCharging = 0, battery_status = 0;

    public static int signal_strength = 0;

    @Override
    public void onCreate() {
        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Background Service onCreate :: ");

        super.onCreate();
        context = this;
        preferenceManager = new CommonSharedPreferences(context);
        locationDataDBHelper = new LocationDataDBHelper(context);

        EventBus.getDefault().register(context);

        createFusedClient();

        // Creating a new handler and runnable to stay service live
        handler = new Handler();
        // Does no work beyond reposting itself every 2 seconds, so a message stays pending on the
        // main looper until onDestroy removes it.
        runnable = new Runnable() {
            public void run() {
                // For every 2 seconds check
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(2));
            }
        };

        // stopService starts false in a new instance, so the runnable is always posted here.
        if (!stopService)
            handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(2));  //  Executing runnable after every 2 seconds
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onTaskRemoved :: ");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onStartCommand :: ");

        if (context != null && !EventBus.getDefault().isRegistered(context))
            EventBus.getDefault().register(context);

        if (context != null)
            createForegroundNotification();

        doInBackGround();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopService = true;
        DrawerActivity.vehicleCurrentSpeed = 0;
        Config.speed = 0;
        // A stop without the stop event releases here what the stop event releases.
        stopLocationUpdates();
        stopTimer();
        if (context != null && EventBus.getDefault().isRegistered(context))
            EventBus.getDefault().unregister(context);
        // Passing LISTEN_NONE with the same listener object stops the signal callbacks registered
        // in getPhoneSignalStrength.
        if (telephonyManager != null && phoneListener != null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        phoneListener = null;
        batteryIntent = null;

        if (handler != null)
            handler.removeCallbacks(runnable);

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Fused Api BackgroundService onDestroy :: ");

        super.onDestroy();
    }

    /*  Interface method to receive data */
    public void onEvent(LocationUpdatesStop event) {
        if (event != null && event.stopLocationUpdates) {

            if (ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, " LocationUpdates Stop Event");

            stopLocationUpdates();
            stopTimer();

            if (thread != null)
                thread = null;

            // Unregistering Event bus
            if (context != null) {
                EventBus.getDefault().unregister(context);
            }

            stopSelf();
            if (ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, " LocationUpdates Stop Event End");
        }
    }

    // Function  To Create Foreground Service Notification
    private void createForegroundNotification() {
        String channelId = "PollChannel";
        // Tapping the notification opens LoginActivity.
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        PendingIntent pendingIntent = null;

        // From Android 12 (S) a PendingIntent must declare its mutability, and FLAG_IMMUTABLE
        // meets that. Older versions accept 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Android 11
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }


        // Now Creating Foreground Notification
        NotificationCompat.Builder notiBuilder =



                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle("Greetings")
                        .setContentText("Have A Nice Day")
                        .setSmallIcon(R.drawable.ic_clr_car)
                        .setContentIntent(pendingIntent);

        Notification notification = notiBuilder.build();

        // Notification ID cannot be 0.
        startForeground(3555, notification);

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "create Notification");

        // Function to check location settings and start location updates
        createLocationRequest();



    }

    private void doInBackGround() {

        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polling Callback every 1 sec or user given interval
                int interval = 1;
                createTimer(interval);
            }
        });
        thread.setName("threadPollAlways");
        thread.start();

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "doIn BackGround");
    }

    // Function to Create Timer service
    private void createTimer(int interval) {
        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Polling Interval : " + interval);

        // The timer thread and a start command's thread both come here, and stopTimer runs on the
        // main thread: the timer field is replaced under the lock, and not at all after a stop.
        synchronized (this) {
            if (stopService)
                return;

            if (timer != null ) {
                // When PollTask calls this, the Timer being cancelled is the one running that
                // task. The running task still finishes, and then that Timer's thread ends, so no
                // idle thread is left behind.
                timer.cancel();
                timer.purge();
            }

            timer = null;
            task = null;
            timer = new Timer();
            task = new PollTask();

            if (context != null)
                getPhoneSignalStrength();

            if (context != null)
                getBatteryLevel();

            // Converts seconds to milliseconds. For example, a pollingInterval of "30" gives 30000
            // ms.
            interval = interval * 1000;

            if (timer != null && task != null)
                timer.schedule(task, interval);
        }

        dataPolling();
    }


    /**
     * The connection result and the timestamp only feed the dev-mode log. The real work is posted
     * to the main looper, where DrawerActivity.bgPolling runs only while a DrawerActivity instance
     * exists.
     */
    private void dataPolling() {
        final boolean connection = checkInternetConnection();

        long timeStamp = System.currentTimeMillis();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String strCurrentDate = sdf.format(new Date(timeStamp));

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Internet Connection : " + connection + ", TimeStamp : " + strCurrentDate);

        // Attaching post code to UI Thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null && DrawerActivity.getInstance() != null){
                    DrawerActivity.bgPolling(context);
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void dataPollingWithDB() {
        final boolean connection = checkInternetConnection();

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Internet Connection : " + connection);

        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String strCurrentDate = sdf.format(new Date(timeStamp));

        // Attaching post code to UI Thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection) {
                    // Check Database is present or not, if present send its data to server and delete those columns one by one.
                    if (locationDataDBHelper != null) {
                        long rowCount = locationDataDBHelper.getRowCount();
                        if (rowCount > 0) {
                            saveDataInDB(strCurrentDate);
                            long rowsToSend = locationDataDBHelper.getRowCount();

                            // rowsToSend is read after the insert, so the new fix is sent in the
                            // same pass. For example, 2 queued rows plus the new one give 3
                            // passes, and each pass takes the lowest remaining id.
                            for (int i = 0; i != rowsToSend; i++) {

                                // Getting Row1 data for send to server
                                int rowID = locationDataDBHelper.getFirstRowID();

                                if (ConstVariableIC.modeofdev.equals("Y"))
                                    Log.e(TAG, "Row Count : " + rowCount + "  Row1 ID : " + rowID);

                                Cursor cursor = locationDataDBHelper.getTableRowGeoData("" + rowID);
                                // Get data from cursor
                                String ID = "", TIMESTAMP = "", LATITUDE = "", LONGITUDE = "", SPEED = "", SIGNAL = "", BATTERY = "", ISCHARGING = "";
                                // If the row is missing, every field stays an empty string and
                                // those strings are still sent.
                                if (cursor.moveToFirst()) {
                                    // Calling getString() we can get data as a string of desired column number in the cursor.
                                    // getColumnIndex() returns index of the column.
                                    ID = cursor.getString(cursor.getColumnIndex("id"));
                                    TIMESTAMP = cursor.getString(cursor.getColumnIndex("timeStamp"));
                                    LATITUDE = cursor.getString(cursor.getColumnIndex("lat"));
                                    LONGITUDE = cursor.getString(cursor.getColumnIndex("lng"));
                                    SPEED = cursor.getString(cursor.getColumnIndex("speed"));
                                    BATTERY = cursor.getString(cursor.getColumnIndex("battery"));
                                    ISCHARGING = cursor.getString(cursor.getColumnIndex("ischarging"));
                                    SIGNAL = cursor.getString(cursor.getColumnIndex("signal"));
                                }
                                cursor.close();

                                if (ConstVariableIC.modeofdev.equals("Y"))
                                    Log.e(TAG, "Row1 ID : " + rowID + " ID : " + ID);

                                // Deleting Row1 from db
                                locationDataDBHelper.deleteTableRow("" + rowID);

                                // Getting Row Count and Row1 ID to confirm the deletion
                                int rowsLeft = (int) locationDataDBHelper.getRowCount();
                                boolean isDeleted = locationDataDBHelper.checkRowDataPresentOrNot("" + rowID);

                                int nextRowID = locationDataDBHelper.getFirstRowID();
                                if (ConstVariableIC.modeofdev.equals("Y"))
                                    Log.e(TAG, "Row Count : " + rowsLeft + "   Deleted Row : " + rowID + "   Removed ID : " + isDeleted + "    Row1 ID : " + nextRowID);


                                new PollWebService(context, ID).execute(preferenceManager.getVehicleNumber(), "Polling",
                                        preferenceManager.getClientURL(), preferenceManager.getDriverMobileNumber(), BATTERY, LATITUDE,
                                        LONGITUDE, SIGNAL, ISCHARGING, SPEED, TIMESTAMP);
                            }
                        } else {

                            if (context != null && DrawerActivity.getInstance() != null)
                                DrawerActivity.bgPolling(context);
                        }
                    }

                } else {
                    saveDataInDB(strCurrentDate);
                }
            }

        });
    }

    /**
     * Inserts only while DrawerActivity.isTripStarted; otherwise nothing is stored. Values are
     * stored as strings, so latitude 12.5 becomes "12.5" and a speed of 36 km/h becomes "36.0".
     * Signal and battery come from the static fields last refreshed by the listener and by
     * getBatteryLevel.
     */
    private void saveDataInDB(String timeStamp) {
        // Save / insert this data into local database ...
        if (locationDataDBHelper != null)
            if (DrawerActivity.isTripStarted) {

                String currentLat = "" + latitude;
                String currentLng = "" + longitude;
                String currentSpeed = "" + speed;

                locationDataDBHelper.insertData(timeStamp, currentLat, currentLng, currentSpeed,
                        "" + signal_strength, "" + battery_level, "" + battery_isCharging);

            }
    }

    /**
     * Leaves no timer or task referenced, and no later createTimer builds a new chain.
     */
    private synchronized void stopTimer() {
        stopService = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = null;
        task = null;
        Log.e(TAG, "Polling Timer StopIn Background");
    }

    // This task is for polling data after fixed interval
    class PollTask extends TimerTask {
        @Override
        public void run() {
            // pollingInterval must hold a decimal whole number of seconds. A value that does not
            // parse throws here, before createTimer runs, and a value of 0 becomes 10 seconds.
            int interval = Integer.valueOf(DrawerActivity.pollingInterval);
            if (interval == 0) {
                interval = 10;
            }

            createTimer(interval);

        }
    }

    /**
     * Called only in dev mode. The first call just records the fix. Later calls log the haversine
     * distance in metres and the time since the previous fix, then make the current fix the
     * previous one.
     */
    private void showLatLngChange(String currentLat, String currentLng, String currentSpeed, String currentTimestamp) {
        if (isFirstTime) {
            isFirstTime = false;
            prvLat = currentLat;
            prvLng = currentLng;
            prvSpeed = currentSpeed;
            prvTimeStamp = currentTimestamp;

        } else {

            double distance = DrawerActivity.haversineInM(Double.valueOf(prvLat), Double.valueOf(prvLng), Double.valueOf(currentLat), Double.valueOf(currentLng));

            String tString = "onLocation change Time : " + currentTimestamp +
                    " haversineDistanceOf2 : " + distance
                    + "  timeDifference : " + DateUtil.get24HrFormat2TimeDifference(prvTimeStamp, currentTimestamp);
            Log.e(TAG, "Polled " + tString);

            boolean isActivityOpen = DrawerActivity.isActivityOpen;

            prvLat = currentLat;
            prvLng = currentLng;
            prvSpeed = currentSpeed;
            prvTimeStamp = currentTimestamp;
        }
    }

    /**
     * Above Android 13, meaning API 34 and later, the builder asks for high-accuracy fixes every
     * 10 s. Updates need at least 15 m of movement, batching may delay them by up to 10 s, and
     * granularity is fine. Older versions use the deprecated setters with a 10 s interval and
     * fastest interval and no distance filter.
     */
    private void createFusedClient() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(PollAlwaysWithFusedApi.this);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000)
                    .setWaitForAccurateLocation(true)
                    .setMinUpdateIntervalMillis(-1)
                    .setMaxUpdateDelayMillis(1000 * 10)
                    .setMinUpdateDistanceMeters((float) 15)
                    .setGranularity(Granularity.GRANULARITY_FINE)
                    .build();
        } else {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);  // 10 sec
            mLocationRequest.setFastestInterval(10000);  // 10 sec
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setWaitForAccurateLocation(true);
        }
    }

    /**
     * Builds locationSettingsRequest on the first call only; later calls find it non-null and
     * return. The check is asynchronous: on success it starts the updates, and on failure it only
     * logs in dev mode, so this instance then never requests updates.
     */
    private void createLocationRequest() {

        if (locationSettingsRequest != null) {

        } else {

            locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest).build();


            // Creating Location Response and Listener
            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(PollAlwaysWithFusedApi.this).checkLocationSettings(locationSettingsRequest);

            result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    startLocationUpdates();
                }
            });

            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e(TAG, "Error in LocationServices Listener : " + e);
                    }
                }
            });
        }
    }

    /**
     * Either the fine or the coarse location permission is enough. With neither, the method
     * returns without requesting and nothing retries. Updates are delivered to locationCallback on
     * the main looper.
     */
    private void startLocationUpdates() {
        // Checking for permission
        if (ActivityCompat.checkSelfPermission(PollAlwaysWithFusedApi.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(PollAlwaysWithFusedApi.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * A result can carry several batched locations. The loop overwrites the fields with each one,
     * so the last location wins, but both events are posted once for every location.
     */
    LocationCallback locationCallback = new LocationCallback() {
        // Updating current Lat-Lng from Location Update with every update.
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if (locationResult == null)
                return;

            for (Location location : locationResult.getLocations()) {


                latitude = location.getLatitude();

                longitude = location.getLongitude();

                // getSpeed is in metres per second and is scaled by 3.6 to km/h, for example
                // 10 m/s gives 36. The same value goes to Config.speed.
                speed = (location.getSpeed() * 3.6f);

                // Config is written before the two events are posted, so a subscriber that reads
                // Config when an event arrives sees this fix.
                Config.latitude = latitude;
                Config.longitude = longitude;
                Config.speed = speed;
                Config.timeStamp = DateUtil.getCurrentTime();
                EventBus.getDefault().post(new DeviceInfoUpdate(true)); // event to update current lat-lng on UI...
                EventBus.getDefault().post(new CurrentMapLocation(true));


                if (ConstVariableIC.modeofdev.equals("Y")) {

                    Log.e(TAG, "Polled Time : " + Config.timeStamp +
                            " Lat : " + Config.latitude
                            + " Lng : " + Config.longitude);

                    showLatLngChange("" + latitude,
                            "" + longitude,
                            "" + speed,
                            Config.timeStamp);
                }

            }
        }
    };

    // Stopping the Location Updates
    private void stopLocationUpdates() {
        // Must receive the same callback object that was passed to requestLocationUpdates. Both
        // onEvent and onDestroy call this.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    public boolean checkInternetConnection() {
        Socket sock = new Socket();
        InetSocketAddress address = new InetSocketAddress("www.google.com", 80);

        try {
            sock.connect(address, 3000);
            return sock.isConnected();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                sock.close();
            } catch (Exception e) {
            }
        }
    }

    Intent batteryIntent = null;

    /**
     * Reads the sticky battery broadcast's level, scale, status and plugged extras, each -1 if
     * absent. Values stay raw, not a percentage: level 45 with scale 100 means 45%. The plugged
     * extra is 0 on battery and a nonzero plug type otherwise, so battery_isCharging holds that
     * code. When level is -1, both the static fields and Config keep their previous values.
     */
    private void getBatteryLevel() {

        // Getting Battery Status and Level of Battery...

        if (context == null)
            return;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver this only reads the current sticky battery broadcast and registers
        // nothing, so the battery is read afresh on every poll.
        batteryIntent = context.registerReceiver(null, ifilter);

        // Check Battery Level
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int ischarging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (level != -1){
            battery_level = level;
            battery_scale = scale;
            battery_isCharging = ischarging;
            battery_status = status;
        }

        if (level != -1) {
            Config.battery_level = level;
            Config.battery_scale = scale;
            Config.battery_isCharging = ischarging;
            Config.battery_status = status;
        }

    }

    TelephonyManager telephonyManager = null;

    PhoneStateListener phoneListener = null;

    /**
     * Replaces any earlier listener with a new one and returns it, so the field holds the object
     * that gets registered and that onDestroy later unregisters.
     */
    private PhoneStateListener setPhoneListener() {

        if (phoneListener != null) {
            phoneListener = null;
        }

        phoneListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

                // SignalStrength.getLevel exists only from API 23 (M) and returns a level from 0
                // to 4. Older versions store the fixed value 99.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    signal_strength = signalStrength.getLevel();
                } else {
                    signal_strength = 99;
                }

                Config.signal_strength = signal_strength;
            }
        };

        return phoneListener;
    }

    /**
     * Registers the signal listener once per instance: after the first call telephonyManager stays
     * set, so later polls return at the second check until onDestroy clears it. The registration
     * is posted to the main looper, so the listener is built and registered on the main thread
     * rather than on the polling thread that calls this.
     */
    private void getPhoneSignalStrength() {
        if (context == null) {
            return;
        }

        if (telephonyManager != null) {
            return;
        }

        phoneListener = null;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Attaching post code to UI Thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null)
                    telephonyManager.listen(setPhoneListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    /**
     * Logs every stored row's id, time and coordinates as a text table, reading the whole table
     * through one cursor that is closed at the end.
     */
    private void showDBData() {
        Cursor dbCursor = locationDataDBHelper.getGeoData();
        Log.e(TAG, "\n");
        Log.e(TAG, "--------------------------------------------------");
        Log.e(TAG, "|  ID   |   TIME      |      LAT    |      LNG   |");
        Log.e(TAG, "--------------------------------------------------");

        String timeStamp, lat, lng, id;

        if (dbCursor.moveToFirst()) {
            do {
                timeStamp = dbCursor.getString(dbCursor.getColumnIndex("timeStamp"));
                lat = dbCursor.getString(dbCursor.getColumnIndex("lat"));
                lng = dbCursor.getString(dbCursor.getColumnIndex("lng"));
                id = dbCursor.getString(dbCursor.getColumnIndex("id"));
                Log.e(TAG, "----------------------------------------------------");
                Log.e(TAG, "| " + id + " | " + timeStamp + " | " + lat + " | " + lng + " |");
                Log.e(TAG, "----------------------------------------------------");

            } while (dbCursor.moveToNext());
        }

        dbCursor.close();
        Log.e(TAG, "\n");
    }

    private void checkDataSize() {
    }


}
