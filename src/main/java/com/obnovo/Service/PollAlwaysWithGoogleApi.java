/*
 * Runs a foreground service that keeps a polling loop and fused location updates going until a
 * LocationUpdatesStop event arrives. Each start command rebuilds the Google API client, starts a
 * thread that makes the first createTimer call, and shows a notification. From then on each
 * PollTask runs createTimer again, which refreshes signal and battery values in Config and asks
 * DrawerActivity to poll on the main thread. Location callbacks write latitude, longitude and
 * speed into Config and post EventBus events. The stop event and onDestroy both tear down the
 * client, the timer and the listeners, and isRegistered checks keep the bus from being
 * unregistered twice.
 */
package com.obnovo.Service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.CurrentMapLocation;
import com.obnovo.model.DeviceInfoUpdate;
import com.obnovo.model.LocationUpdatesStop;
import com.obnovo.systeminfo.Config;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.activity.LoginActivity;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class PollAlwaysWithGoogleApi extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "PollAlwaysWithGoogleApi";
    private Thread thread;
    private PollTask task;
    private Timer timer;
    /**
     * Set by stopTimer and never cleared within an instance; once it is true, createTimer returns
     * at once, so a PollTask that is already queued cannot restart the chain.
     */
    private boolean isTimerStopped = false;

    private Context context;

    /**
     * Static, so it is shared by every instance of the service; getLocation replaces it, and
     * stopLocationUpdates acts on whichever client it holds at that moment.
     */
    private static GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    private LocationRequest mLocationRequest;

    /**
     * Milliseconds; startLocationUpdates passes these values to each new LocationRequest as its
     * interval and its fastest interval.
     */
    private long UPDATE_INTERVAL = 1500;
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    private TelephonyManager telephonyManager = null;
    PhoneStateListener phoneListener = null;

    /**
     * Levels 0 to 4 that getLevel returns for the pre-Android M path; only the first is public.
     */
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    private static final int SIGNAL_STRENGTH_POOR = 1;
    private static final int SIGNAL_STRENGTH_MODERATE = 2;
    private static final int SIGNAL_STRENGTH_GOOD = 3;
    private static final int SIGNAL_STRENGTH_GREAT = 4;

    /**
     * Lower bounds on the raw GSM value used by getLevel: 12 and up is GREAT, 8 to 11 is GOOD, 5
     * to 7 is MODERATE.
     */
    private static final int GSM_SIGNAL_STRENGTH_GOOD = 8;
    private static final int GSM_SIGNAL_STRENGTH_MODERATE = 5;
    private static final int GSM_SIGNAL_STRENGTH_GREAT = 12;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Registering lets onEvent receive LocationUpdatesStop events posted on the default bus.
        EventBus.getDefault().register(context);

        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onStartCommand");

        // onEvent unregisters before stopSelf, so a start command that arrives after a stop event
        // registers again here; the check avoids the error EventBus raises when a subscriber
        // registers twice.
        if (context!=null && !EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().register(context);
        }
        // The client is rebuilt first, then the poll thread starts, then the service enters the
        // foreground; the first fix can arrive after the first poll cycle, which then logs
        // whatever Config already held.
        getLocation();
        doInBackGround();

        if (context != null) {
            createNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onDestroyed");

        // A stop without the stop event releases here what the stop event releases.
        stopLocationUpdates();
        stopTimer();
        if (context != null && EventBus.getDefault().isRegistered(context))
            EventBus.getDefault().unregister(context);
        // Detaches the signal listener that getPhoneSignalStrength attached and clears both
        // fields; a null telephonyManager means this instance never attached one.
        if (telephonyManager != null && phoneListener != null)
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        phoneListener = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * EventBus calls this method because of its onEvent name, on the thread that posted the event;
     * only an event with stopLocationUpdates set has any effect.
     */
    public void onEvent(LocationUpdatesStop event) {
        if (event != null && event.stopLocationUpdates) {
            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, " LocationUpdates Stop Event");

            stopLocationUpdates();
            stopTimer();

            thread = null;

            if(context!=null)
            {
                // Unregistering before stopSelf means onDestroy's isRegistered check then finds
                // nothing to remove.
                EventBus.getDefault().unregister(context);
            }

            // stopSelf leads to onDestroy, which repeats this teardown without harm and also
            // detaches the phone listener that this method leaves in place.
            stopSelf();

            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, " LocationUpdates Stop Event End");
        }
    }

    private void doInBackGround() {
        thread = null;

        // The thread ends as soon as createTimer returns, and later cycles run on each Timer's own
        // thread; a second start command starts another thread whose createTimer cancels the timer
        // the first thread made.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                createTimer(1); //dummy interval to start timer...will change after
            }
        });

        thread.setName("threadPollAlways");
        thread.start();

        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "doIn BackGround");
    }

    private void createNotification() {
        Intent intent = new Intent(context, LoginActivity.class);

        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare whether it is mutable, so FLAG_IMMUTABLE is
        // passed there; older versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
        Notification notification = new NotificationCompat.Builder(context, "PollChannel")
                .setContentTitle("Greetings")
                .setContentText("Have A Nice Day")
                .setSmallIcon(R.drawable.ic_clr_car)
                .setContentIntent(pendingIntent)
                .build();
        // Id 555 links this notification to the foreground state, so a repeated start command
        // replaces it instead of adding another.
        startForeground(555, notification);

        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "creat Notification");
    }

    /**
     * One poll cycle. It replaces the timer, refreshes signal strength and battery, asks
     * DrawerActivity to poll on the main thread, and schedules a one-shot PollTask after interval
     * seconds. PollTask calls back here, so the chain keeps going until stopTimer cancels it; once
     * stopped, no cycle runs. The lock keeps a start command's thread and the timer thread from
     * both replacing the timer.
     */
    private synchronized void createTimer(int interval) {
        if (isTimerStopped)
            return;

        // The old timer is cancelled even when this call runs on that timer's own thread from
        // PollTask; cancel lets the running task finish and then ends that thread, so only one
        // timer stays live.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        task = null;

        timer = new Timer();
        task = new PollTask();

        if (context != null) {
            // After the first call, telephonyManager is set, so later cycles return early there
            // and only getBatteryLevel reads fresh values.
            getPhoneSignalStrength();
        }

        if (context != null) {
            getBatteryLevel();
        }
        // bgPolling goes to the main thread and is skipped while DrawerActivity.getInstance()
        // returns null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context != null && DrawerActivity.getInstance() != null)
                    DrawerActivity.bgPolling(context);
            }
        });

        int delay;
        // Converts seconds to milliseconds: the first cycle's interval of 1 gives 1000 ms, and a
        // pollingInterval of 30 gives 30000 ms.
        delay = interval * 1000;

        if (timer != null && task != null) {
            // schedule without a period runs PollTask once; the loop repeats only because PollTask
            // calls createTimer again.
            timer.schedule(task, delay);
        }
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Polling Interval: " + delay
                    + " Lat: " + Config.latitude
                    + " Lng: " + Config.longitude
                    + " Speed: " + Config.speed);
    }

    private synchronized void stopTimer() {
        // The flag is set inside the lock, so a createTimer call waiting for the lock sees it and
        // returns instead of building a new timer.
        isTimerStopped = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        task = null;
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Polling Timer StopIn Background");
    }

    /**
     * Runs on the Timer thread and starts the next cycle with the interval current at that moment,
     * so a change to DrawerActivity.pollingInterval takes effect on the following cycle.
     */
    class PollTask extends TimerTask {

        @Override
        public void run() {

            int pollInt = Integer.valueOf(DrawerActivity.pollingInterval);
            // A zero would schedule the next cycle with no delay, so it becomes 10 seconds, which
            // createTimer turns into 10000 ms.
            if (pollInt == 0) {
                pollInt = 10;
            }

            createTimer(pollInt);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    //--------------- Location --------------------

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int status = googleAPI.isGooglePlayServicesAvailable(this);

        // Any status other than SUCCESS returns false; the result only appears in the onConnected
        // log and does not control any location call.
        if (status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    private void getLocation() {
        // The static client is replaced on every start command, so callbacks act on the newest
        // client only; the one it replaces stops its updates and disconnects first.
        stopLocationUpdates();
        mGoogleApiClient = null;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect returns before the connection is made; onConnected or onConnectionFailed reports
        // the result later.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (mGoogleApiClient == null){
            return;
        }

        // Without a location permission, startLocationUpdates only shows its toast.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
            return;
        }

        // The last known fix fills Config before the first update arrives; it is null when no fix
        // exists yet, and Config then keeps its earlier values.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null) {
            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, "onConnect lat: " + mLocation.getLatitude()
                        + " lng: " + mLocation.getLongitude()
                        + " checkServices " + ": "
                        + checkPlayServices());
            Config.latitude = mLocation.getLatitude();
            Config.longitude = mLocation.getLongitude();
            float speed = mLocation.getSpeed();
            // getSpeed is in metres per second, and multiplying by 3.6 gives km/h: 10 m/s becomes
            // 36 km/h.
            speed = speed * 3.6f;
            Config.speed = speed;
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Location Update Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged, with no retry, so no updates arrive until the next start command builds a
        // new client.
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "Location Update Connection Failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Config.latitude = location.getLatitude();
            Config.longitude = location.getLongitude();
            float speed = location.getSpeed();
            speed = speed*3.6f;
            Config.speed = speed;
            // Both events are posted after Config is written, so subscribers that read Config see
            // the new position and speed.
            EventBus.getDefault().post(new DeviceInfoUpdate(true));
            EventBus.getDefault().post(new CurrentMapLocation(true));
        }
    }

    /**
     * Builds a new high-accuracy request on each call and registers this service as the listener
     * on the current client, which must already be connected, so onConnected is where it is
     * called.
     */
    protected void startLocationUpdates() {

        mLocationRequest = null;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),
                    "Enable LOCATION SERVICE Permission",
                    Toast.LENGTH_LONG).show();
            return;
        }

        Log.e(TAG,"Update");
        Log.e(TAG,"Location Updates");
        Log.e(TAG,"Call Location Updates");
        if (mGoogleApiClient != null && mLocationRequest != null) {
            LocationServices.FusedLocationApi.
                    requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            if(ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, "Start Location Updates");
        }
    }

    public void stopLocationUpdates() {

        // Only a connected client has updates to remove; a client that is still connecting is left
        // alone, and getLocation then drops its reference to it.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.
                    removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "stopLocationUpdates");
    }

    private void getBatteryLevel() {

        if (context == null)
            return;

        // A null receiver registers nothing and returns the sticky ACTION_BATTERY_CHANGED
        // broadcast that holds the latest battery state.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int isCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // A missing EXTRA_LEVEL reads as -1, and Config then keeps its earlier battery values; the
        // level is raw and is meant to be read against the scale, for example 45 of 100.
        if (level != -1) {
            Config.battery_level = level;
            Config.battery_scale = scale;
            Config.battery_isCharging = isCharging;
            Config.battery_status = status;
        }
        if(ConstVariableIC.modeofdev.equals("Y"))
            Log.e(TAG, "  Network Signal Strength  :  "
                    + Config.signal_strength
                    + "  Battery Level  :  " + level
                    + "  isCharging : " + isCharging
                    + "   status : " + status);
    }


    /**
     * Each call builds a new listener and stores it in phoneListener so that onDestroy can detach
     * it later.
     */
    private PhoneStateListener setPhoneListener() {
        if(phoneListener != null)
            phoneListener = null;
        phoneListener = new PhoneStateListener()
        {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // From API 23, SignalStrength.getLevel gives the 0 to 4 level directly; older
                // versions use this class's getLevel.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                    Config.signal_strength = signalStrength.getLevel();
                }
                else {
                    Config.signal_strength = getLevel(telephonyManager,signalStrength);
                }
            }
        };
        return phoneListener;
    }

    /**
     * Attaches the signal listener once per instance: telephonyManager stays set after the first
     * call, so later poll cycles return at the early check.
     */
    private void getPhoneSignalStrength() {

        if (context == null)
            return;

        if(telephonyManager != null) {
            return;
        }

        phoneListener = null;

        telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is built and registered inside a post to the main thread, not on the poll
        // or timer thread that runs createTimer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(telephonyManager != null)
                    telephonyManager.listen(setPhoneListener(),
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    static class PhoneState extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {

            if (signalStrength.isGsm()) {
                Config.signal_strength = signalStrength.getGsmSignalStrength();
            }

            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    /**
     * Maps the signal strength to a level from 0 to 4, falling back to the
     * platform's LTE or GSM level by reflection.
     */
    private int getLevel(TelephonyManager telephonyManager, SignalStrength signalStrength) {

        // Positive raw values map by the thresholds: 1 to 2 or 99 gives 0, 3 to 4 gives 1, 5 to 7
        // gives 2, 8 to 11 gives 3, and 12 or more gives 4; for example, 10 gives GOOD (3).
        if (signalStrength.getGsmSignalStrength() > 0) {

            if ((signalStrength.getGsmSignalStrength() <= 2) || (signalStrength.getGsmSignalStrength() == 99)) {
                return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (signalStrength.getGsmSignalStrength() >= GSM_SIGNAL_STRENGTH_GREAT) {
                return SIGNAL_STRENGTH_GREAT;
            } else if (signalStrength.getGsmSignalStrength() >= GSM_SIGNAL_STRENGTH_GOOD) {
                return SIGNAL_STRENGTH_GOOD;
            } else if (signalStrength.getGsmSignalStrength() >= GSM_SIGNAL_STRENGTH_MODERATE) {
                return SIGNAL_STRENGTH_MODERATE;
            } else {
                return SIGNAL_STRENGTH_POOR;
            }
        } else {
            // The network type picks the method: LTE reads getLteLevel and any other type reads
            // getGsmLevel; a missing method or a failed invoke is caught and logged, and the
            // result is 0.
            try {
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return (Integer) SignalStrength.class.getMethod("getLteLevel").invoke(signalStrength);
                } else {
                    return (Integer) SignalStrength.class.getMethod("getGsmLevel").invoke(signalStrength);
                }
            }
            catch (Throwable t) {
                Log.e(TAG, "getGsmLevel or getLteLevel failed: " + t.getMessage(), t);
            }
            return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
    }

}
