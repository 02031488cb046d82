/*
 * Runs the landscape tab screen of a driver-tracking app and keeps the state its background
 * helpers share in static fields: the live instance and context, speed limit, polling interval,
 * trip flag, timers and location manager. onCreate builds the pager and tab strip, loads the logo
 * and server URL, and takes a wake lock. onResume stamps timing preferences, checks the overlay
 * permission, updates today's data-usage totals and checks the location providers. Static methods
 * send signed SOAP requests for app-kill and overspeed events, data usage and stored location
 * batches, and they run off the main thread through nested AsyncTask classes. AsyncCallWS1 applies
 * a poll response back into those statics, posts notifications and starts or stops the overspeed
 * timer, while clearCacheData wipes preferences and files and returns to the login screen.
 */
package com.obnovo.views.options;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.obnovo.BaseActivity;
import com.obnovo.R;
import com.obnovo.Service.ChatService;
import com.obnovo.Service.OverspeedingService;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.DeliveryPoints;
import com.obnovo.model.FloatingAPPBubbleService;
import com.obnovo.model.RegistrationModel;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.utils.TimerHelper;
import com.obnovo.views.activity.LoginActivity;
import com.obnovo.views.adapters.LandingPagerAdapter;
import com.obnovo.views.customviews.HorizontalViewPager;
import com.obnovo.views.customviews.PagerSlidingTabStrip;
import com.obnovo.views.fragments.FragmentTrips;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The activity also acts as the trip fragment's logo and clear-data listener. Many helpers are
 * static and reach the running screen through instance and the static context fields, so they
 * depend on onCreate having run first.
 */
@SuppressWarnings("deprecation")
public class LandingActivity extends BaseActivity implements FragmentTrips.OnLogoChangeListener  {

    /**
     * Built in initView; onBackPressed detaches the adapter from this pager before the activity
     * finishes.
     */
    private HorizontalViewPager mHorizontalViewPager = null;
    private LandingPagerAdapter mLandingPagerAdapter = null;
    final String TAG = "PROFICIO-TMS";
    /**
     * Created in onCreate and shared by appLogo, the client URL lookup, sendStoredData and the
     * SendStoredData task that clears delivered points.
     */
    private static CommonSharedPreferences managerSharedPreference;

    /**
     * preferenceManager and prefs both open the "protrack" file in onResume; setDataUse and
     * setTodayDataStats read through prefs and write through preferenceManager.
     */
    private SharedPreferences preferenceManager;
    /**
     * Set to this in onCreate and returned by getInstance, which static helpers use to reach
     * preferences, dialogs and the UI thread.
     */
    private static LandingActivity instance;
    /**
     * The base context captured in onCreate; the panic long-press and the wake-lock lookup go
     * through it.
     */
    public static Context contextBase;
    public static int iTripRefreshingTime = 5;

    /**
     * Filled with the client URL in onCreate; onAppKillApiHit and upDateNetworkDataUsage post to
     * it, while storedDataPush takes its own URL argument.
     */
    private static String URL = "";
    /**
     * Source of the four-digit session ids: nextInt(9000) + 1000 yields 1000 to 9999 inclusive.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();
    /**
     * Set from the TRIP_STARTED field of a poll response ("YES", in any case, makes it true).
     */
    public static boolean isTripStarted = false;
    /**
     * Drives the periodic OverspeedingService restart while a trip is running; cancelled on a
     * non-trip response and in onDestroy.
     */
    public static Timer timer_overspeeding;
    private PagerSlidingTabStrip tabs;

    private static Button panicMainButton;
    /**
     * lm and the two provider flags are shared by checkGPS and checkGPSStatus; a failed provider
     * lookup leaves the previous flag value in place.
     */
    private static LocationManager lm;
    private static boolean network_enabled = false;
    private static boolean gps_enabled = false;
    /**
     * Guards checkGPSStatus so it does not open a second location dialog while one is already on
     * screen.
     */
    private static boolean isGPSDialogShowing = false;
    /**
     * The dialog opened by showGPSDialog and closed by cancelGPSDialog; checkspeedlimt and
     * showing_gps_alert_dialog use their own local dialogs instead.
     */
    private static Dialog dialog;
    /**
     * Fetched in onCreate and null on devices without Bluetooth; a poll response with code 201
     * uses it to request enabling or to set up chatService.
     */
    private static BluetoothAdapter bluetoothAdapter = null;
    private static ChatService chatService = null;
    /**
     * Linux user id of this package, found by getApplicationUID and used by setDataUse to read
     * per-app traffic counters.
     */
    private int UID;
    /**
     * Running kilobyte total for today; setDataUse overwrites it from the TodayData preference and
     * upDateNetworkDataUsage sends it as DataUsage.
     */
    public static double todayData=3.4;

    private static boolean isTripFeedbackModeOptional;

    /**
     * Rewritten to a yyyy-MM-dd string each time getCurrentDateAndTimeStamp runs, and sent as
     * LogDate with the data-usage report.
     */
    public static String formattedDate="1";
    public static Timer timer_autorefresh;
    /**
     * Replaced by POLLING_TIME from a poll response; checkspeedlimt multiplies it by 2000 to get
     * the millisecond gap between OVERSPEED reports, so 15 gives 30000 ms.
     */
    public static int iTrip_pollingTime =15;
    /**
     * Replaced by SPEEDLIMIT from a poll response and compared against the rounded current speed
     * in checkspeedlimt.
     */
    public static int speedlimt =50;
    /**
     * Set to this activity in onCreate; setupChat, showToast, clearCacheData and poll-response
     * handling all go through it.
     */
    private static Context context;
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The handler below acts only on MESSAGE_DEVICE_NAME; MESSAGE_STATE_CHANGE breaks out and
     * MESSAGE_TOAST has no case.
     */
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    /**
     * Bundle key for toast text, matching DEVICE_NAME as a key the chat service may send.
     */
    public static final String TOAST = "toast";
    SharedPreferences prefs;
    // Name of the connected device
    private static String connectedDeviceName = null;
    public static String DriverName = "";
    public static String MobileNo = "";
    /**
     * Key name constant, not an address; onCreate reads the actual adapter address separately.
     */
    public static String DEVICE_ADDRESS = "deviceAddress";


    /**
     * Only timeReschedule touches it, and that method skips the call when this is null.
     */
    private static TimerHelper rescheduleTimer;
    /**
     * Written to the driverPref file in onResume and replaced, together with iTrip_pollingTime, by
     * POLLING_TIME from a poll response.
     */
    public static int icustompollingtime = 10;
    private static LocationUpdateTask locationUpdate;
    /**
     * Acquired without a timeout in onCreate and held until onDestroy releases it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Read from the ServiceofProTrack file in onCreate; onResume rewrites the stored value to "no"
     * when this holds "yes".
     */
    private String sServiceStatus;
    /**
     * String flag with the values "notshow" and "showing", so checkspeedlimt opens only one
     * overspeed dialog at a time.
     */
    public static String dialog_isshowing = "notshow";

    /**
     * Cumulative kilobytes stored at the previous setDataUse run, subtracted from the current
     * reading to get the newest usage.
     */
    private double previous;
    public ProgressDialog progress;

    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * Bound to the looper of the thread that first loads this class and handed to ChatService by
     * setupChat. Returning false lets the Handler's own handleMessage run after this callback.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    break;

                // A device-name message records the name and then stops the chat service if one
                // exists.
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    if (chatService != null) {
                        chatService.stop();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Sets up views, Bluetooth lookup, shared statics, logo, server URL and a wake lock, in that
     * order, then locks the screen to landscape.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before setContentView inflates the SimpleDraweeView that
        // appLogo later fills.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_landing);
        // initView needs the inflated layout, because it looks up the tabs, pager and panic button
        // by id.
        initView();

        //Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // "0" stands in when the device has no adapter; the address is only logged, and only in
        // dev mode.
        String deviceAddress = "0";
        if (bluetoothAdapter != null) {
            deviceAddress = bluetoothAdapter.getAddress();
        }
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("bluetoothadd", "bluetoothadd" + " = " + deviceAddress);
        }
        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
        // From here on getInstance returns this activity, and the static helpers can use context
        // and contextBase.
        instance = this;
        contextBase = getBaseContext();
        context = this;
        // Must exist before appLogo and the client URL read just below, both of which read through
        // it.
        managerSharedPreference = new CommonSharedPreferences(LandingActivity.this);

        appLogo();
        // getInstance() is this activity by now, so lm comes from the live context.
        lm = (LocationManager) getInstance().getSystemService(Context.LOCATION_SERVICE);

        URL = managerSharedPreference.getClientURL();
        getIMEI(this);

        // ServiceStatus is null when the preference was never written, which the null check
        // guards.
        SharedPreferences servicePrefs = getApplicationContext().getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE);
        sServiceStatus = servicePrefs.getString("ServiceStatus", null);
        if(sServiceStatus != null)
        {
            sServiceStatus.equals("no");
        }
        // FULL_WAKE_LOCK keeps the screen and keyboard at full brightness while it is held.
        PowerManager mgr = (PowerManager) contextBase.getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        wakeLock.acquire();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stamps the overspeed timer, saves the polling time, handles the overlay permission,
     * refreshes data-usage totals, resets the service flag and checks the location providers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Stamping overspedingseverinitTime with now makes checkspeedlimt wait a full interval
        // after each resume before its first OVERSPEED report; with polling time 15 that is 30000
        // ms.
        SharedPreferences userPref = getSharedPreferences("UserPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putLong("overspedingseverinitTime",System.currentTimeMillis());
        editor.apply();

        // Saves the current polling time so the poll-response handler can tell when the server
        // changes it.
        SharedPreferences driverPref = getSharedPreferences("driverPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor driverPrefEditor = driverPref.edit();
        driverPrefEditor.putString("icustompollingtime", String.valueOf(icustompollingtime));
        driverPrefEditor.commit();
        // Restarts the chat service only when it exists and sits idle in STATE_NONE.
        if (chatService != null) {
            if (chatService.getState() == ChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                chatService.start();
            }
        }
        // From Android M, drawing over other apps needs a user grant, so the system overlay
        // settings screen opens when it is missing; below M the bubble service starts directly
        // with the same extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {

                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                serviceIntent.putExtra("isToHide", true);
                serviceIntent.putExtra("isToShow", false);
                startActivityForResult(serviceIntent, 1234);

            }

        } else {
            //below android M
            Intent serviceIntent = new Intent(LandingActivity.this, FloatingAPPBubbleService.class);
            serviceIntent.putExtra("isToHide", true);
            serviceIntent.putExtra("isToShow", false);
            startService(serviceIntent);

        }

        // Both handles must be set before setTodayDataStats, which reads through prefs and writes
        // through preferenceManager.
        preferenceManager = getSharedPreferences("protrack", Context.MODE_PRIVATE);
        prefs = getSharedPreferences("protrack", Context.MODE_PRIVATE);

        // UID has to be known before setTodayDataStats, because it may call setDataUse, which
        // reads traffic for that UID.
        getApplicationUID();
        setTodayDataStats();
        // Only the stored value changes to "no"; the sServiceStatus field keeps "yes" until the
        // next onCreate.
        if(sServiceStatus != null) {
            if (sServiceStatus.equals("yes")) {
                SharedPreferences servicePrefs = getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE);
                SharedPreferences.Editor serviceEditor =  servicePrefs.edit();
                serviceEditor.putString("ServiceStatus", "no");
                serviceEditor.commit();
            }
        }
        // checking gps and network enable or not.
        checkGPSStatus();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LandingAct", "onResume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LandingAct", "onPause");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LandingAct", "onStop");
        }
    }

    /**
     * Reports an APPKILL event in the background, then stops Bluetooth chat, cancels both timers
     * and releases the wake lock. The report task can still be running after the activity is gone,
     * since it only uses static state.
     */
    @Override
    protected void onDestroy() {

        new AsyncCallWS().execute(PreferenceUtils.getVehicleNumber(getBaseContext()), "APPKILL", getIMEI(this));
        // Stop the Bluetooth chat services
        if (chatService != null) chatService.stop();
        if (timer_autorefresh != null) timer_autorefresh.cancel();
        if (timer_overspeeding != null) timer_overspeeding.cancel();
        // isHeld is checked first because releasing a wake lock that is not held throws a
        // RuntimeException.
        if (wakeLock.isHeld()) wakeLock.release();

        super.onDestroy();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LandingAct", "onDestroy");
        }
    }

    /**
     * Removes the adapter from the pager before the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        mHorizontalViewPager.setAdapter(null);
        super.onBackPressed();
    }

    /**
     * Returns the activity stored by onCreate. If none is stored yet, it builds one with new, and
     * that object never went through onCreate.
     */
    public static LandingActivity getInstance() {
        if (instance == null) {
            instance = new LandingActivity();
        }
        return instance;
    }

    /**
     * Styles the tab strip, builds the non-swiping pager with its adapter, and wires the hidden
     * panic button.
     */
    void initView() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setTextColor(getResources().getColor(R.color.color_white));
        tabs.setBackgroundColor(getResources().getColor(R.color.color_darkbrown));
        tabs.setActivateTextColor(getResources().getColor(R.color.color_white));
        tabs.setDeactivateTextColor(getResources().getColor(R.color.color_white));
        tabs.setIndicatorColor(getResources().getColor(R.color.color_golden_yellow));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_green));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.underline_height));

        mHorizontalViewPager = (HorizontalViewPager) findViewById(R.id.pager);
        mHorizontalViewPager.setPagingEnabled(false);
        // Keeps up to seven pages on each side of the current one alive, so tab fragments keep
        // their state when the user switches tabs.
        mHorizontalViewPager.setOffscreenPageLimit(7);
        mLandingPagerAdapter = new LandingPagerAdapter(getFragmentManager(), this);
        mHorizontalViewPager.setAdapter(mLandingPagerAdapter);

        tabs.setViewPager(mHorizontalViewPager);
        panicMainButton = (Button) findViewById(R.id.panic_main_button);

        // The panic button stays hidden until a poll response reports TRIP_STARTED as YES.
        panicMainButton.setVisibility(View.GONE);
        // A short tap only shows a hint; the panic message is sent only on a long press.
        panicMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getBaseContext(),  " Long press" ,
                        Toast.LENGTH_SHORT).show();
            }
        });

        panicMainButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getBaseContext(),  " Panic Request received ....." ,
                        Toast.LENGTH_SHORT).show();
                sendPanicMessage(contextBase);

                // Returning true consumes the long click, so the short-tap listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Display header logo
     */
    private void appLogo() {

        // "EMPTY", in any case, means there is no client logo, so the view keeps its layout
        // default; otherwise Fresco loads the parsed URI into the logo view.
        String logoUrl = managerSharedPreference.getClientImgUrl();
        if (!"EMPTY".equalsIgnoreCase(logoUrl)) {
            final Uri uri = Uri.parse(logoUrl);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.logo_image_view);
            simpleDraweeView.setImageURI(uri);
        }
    }

    /**
     * Only positions 0 and 1 move the pager, with a smooth scroll; any other position is ignored.
     */
    public void changeTab(int position) {
        switch (position) {
            case 0:
                mHorizontalViewPager.setCurrentItem(position, true);
                break;

            case 1:
                mHorizontalViewPager.setCurrentItem(position, true);
                break;
        }
    }



    /**
     * Checks whether GPS or network location is enabled and shows the settings dialog if neither is.
     */
    private void checkGPS() {

        // Errors from isProviderEnabled are swallowed, so gps_enabled keeps its previous value.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }


        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The dialog opens only when both GPS and network location are off; unlike checkGPSStatus
        // there is no showing guard, so repeated calls can stack dialogs.
        if (!gps_enabled && !network_enabled) {
            showing_gps_alert_dialog();
        }
    }

    /**
     * A static check that works from any thread: it refreshes both provider flags, asks the main
     * thread to show the settings dialog when both are off, and closes it when either is on.
     */
    private static void checkGPSStatus() {

        // lm is null until onCreate runs, so calls made before that do nothing.
        if(getInstance() != null && lm!=null) {

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }


            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }


            if (!gps_enabled && !network_enabled) {

                // Posting to the main looper builds and shows the dialog on the UI thread.
                // isGPSDialogShowing is read when the post runs, so two quick posts still yield
                // one dialog.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isGPSDialogShowing)
                            showGPSDialog(getInstance());
                    }
                });

            } else {
                // With either provider on, any open location dialog is dismissed.
                cancelGPSDialog();
            }

        }
    }

    /**
     * Uses the static context and handler; the poll-response handler calls this only when the
     * adapter exists, is enabled and no chat service is set up.
     */
    private static void setupChat() {

        chatService = new ChatService(context, handler);

    }

    /**
     * Called by the trip fragment so the header shows the newly stored client logo.
     */
    @Override
    public void onLogoChange() {
        appLogo();
    }

    /**
     * Goes through the live instance so the wipe and the jump to login run on the real activity.
     */
    @Override
    public void onClearData() {
        LandingActivity landingActivity = getInstance();
        if (landingActivity != null) {
            landingActivity.clearCacheData();
        }
    }

    /**
     * Blocking SOAP call to TMSTrackEvents, run from AsyncCallWS. onDestroy sends ("APPKILL",
     * device id) and checkspeedlimt sends ("OVERSPEED", speed). The response is only logged, and
     * network or parse errors are printed and swallowed.
     */
    public static void onAppKillApiHit(String vehicleNo, String eventType, String param1) {

        String SOAP_ACTION = "PROTMSWebService/TMSTrackEvents";
        String METHOD_NAME = "TMSTrackEvents";
        String NAMESPACE = "PROTMSWebService";
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        String sessionid = String.valueOf(SESSION_RANDOM.nextInt(9000) + 1000);

        TrippleDes td;
        try {
            td = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
            td = null;
        }
        // The signature encrypts "vehicle|TMSTrackEvents|session", for example
        // "V1|TMSTrackEvents|4821", and is sent next to that same session id so both sides use one
        // value.
        String signature = td.encrypt(vehicleNo + "|" + METHOD_NAME + "|" + sessionid);

        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SESSION_ID");
        sessionIDPI.setValue(sessionid);
        sessionIDPI.setType(String.class);
        Request.addProperty(sessionIDPI);

        PropertyInfo signaturePI = new PropertyInfo();
        signaturePI.setName("SIGNATURE_KEY");
        signaturePI.setValue(signature);
        signaturePI.setType(String.class);
        Request.addProperty(signaturePI);

        PropertyInfo vehiclePI = new PropertyInfo();
        vehiclePI.setName("VehicleNumber");
        vehiclePI.setValue(vehicleNo);
        vehiclePI.setType(String.class);
        Request.addProperty(vehiclePI);

        PropertyInfo eventTypePI = new PropertyInfo();
        eventTypePI.setName("EventType");
        eventTypePI.setValue(eventType);
        eventTypePI.setType(String.class);
        Request.addProperty(eventTypePI);

        PropertyInfo param1PI = new PropertyInfo();
        param1PI.setName("Param1");
        param1PI.setValue(param1);
        param1PI.setType(String.class);
        Request.addProperty(param1PI);

        PropertyInfo timeStampPI = new PropertyInfo();
        // Device local time in day-month-year 24-hour form, taken when the request is built.
        CharSequence DATE = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date());
        timeStampPI.setName("timeStamp");
        timeStampPI.setValue(DATE.toString());
        timeStampPI.setType(String.class);
        Request.addProperty(timeStampPI);

        PropertyInfo xValPI = new PropertyInfo();
        xValPI.setName("XVal");
        // XVal carries latitude and YVal longitude, read from Config when the request is built and
        // turned into strings with + "".
        xValPI.setValue(Config.latitude + "");
        xValPI.setType(String.class);
        Request.addProperty(xValPI);

        PropertyInfo yValPI = new PropertyInfo();
        yValPI.setName("YVal");
        yValPI.setValue(Config.longitude + "");
        yValPI.setType(String.class);
        Request.addProperty(yValPI);


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the body the way .NET ASMX services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver App Close", "URL:" + URL + "\nRequest.close Input---- : " + Request.toString());
            }
            httpTransport.call(SOAP_ACTION, soapEnvelope);

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver App Close", " Request.close Input---- : " + Request.toString());
            }
            // A non-primitive response fails the cast and ends in the catch block, just like a
            // network error.
            SoapPrimitive soapResponse = (SoapPrimitive) soapEnvelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver App Close", " Response.close Output---- : " + soapResponse.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver App Close", "Exception: " + e.toString());
            }
        }

    }

    /**
     * Shows the system prompt to turn Bluetooth on; the outcome returns to the given activity
     * under request code REQUEST_ENABLE_BT.
     */
    private static void enableBluetooth(Activity activity) {
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
    }
    /**
     * Posts the toast through runOnUiThread so background threads can call it; the toast is shown
     * with the static context.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }
    
    /**
     * The params are vehicle number, event type and Param1, in that order, handed straight to
     * onAppKillApiHit off the main thread.
     */
    public static class AsyncCallWS extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            onAppKillApiHit(params[0], params[1], params[2]);
            return null;
        }

    }
    
   /**
    * When the rounded speed reaches the limit, this may show a looping alarm dialog and,
    * separately, may report OVERSPEED to the server at most once per twice the polling time.
    */
   public static void checkspeedlimt(Activity activity) {

       // Rounding counts near misses: at a limit of 50, a speed of 49.6 rounds to 50 and triggers,
       // while 49.4 rounds to 49 and does not.
       if (Math.round(Config.speed) >= speedlimt) {
           if (dialog_isshowing.equals("notshow")) {
               SharedPreferences userPref = getInstance().getSharedPreferences("UserPref", Context.MODE_PRIVATE);
               Long lastDialogShowTime = userPref.getLong("Dialog_Show_time", 0);
               long dialogInterval;
               Long currentTime = System.currentTimeMillis();


               // No stored Dialog_Show_time reads as 0 and forces the interval to 10000, so the
               // first alert always passes; otherwise the alert needs at least 10 s since that
               // stored time.
               Long startTime = Long.valueOf(userPref.getLong("Dialog_Show_time", 0));
               if(startTime == 0)
               {
                   dialogInterval = 10000;
               }
               else {
                   dialogInterval = currentTime - lastDialogShowTime;
               }
               if (dialogInterval >= 10000) {

                   // The flag is set before the dialog opens, so calls made while it is open skip
                   // this block until OK resets it.
                   dialog_isshowing = "showing";
                   // MediaPlayer.create returns a player that is already prepared; any error from
                   // the extra prepare call is ignored, and the sound loops until OK stops it.
                   final MediaPlayer mPlayer = MediaPlayer.create(getInstance(), R.raw.overspeed);
                   mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                   try {
                       mPlayer.prepare();
                   } catch (Exception e) {
                   }
                   mPlayer.setLooping(true);
                   mPlayer.start();

                   final Dialog dialog = new Dialog(activity);
                   dialog.setContentView(R.layout.dialog_overspeedalert);
                   dialog.setTitle("Over Speed Alert!");
                   // Non-cancelable, so only the OK button, which stops the sound and clears the
                   // flag, closes it.
                   dialog.setCancelable(false);
// set the custom dialog components - text, image and button
                   TextView text =  dialog.findViewById(R.id.text);
                   text.setText("Slow Down, You are  over speeding.");
                   ImageView image =  dialog.findViewById(R.id.image);
                   image.setImageResource(R.drawable.speedalarm);

                   Button dialogButton =  dialog.findViewById(R.id.dialogButtonOK);
// if button is clicked, close the custom dialog
                   dialogButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {

                           dialog_isshowing = "notshow";
                           mPlayer.stop();
                           dialog.dismiss();
                       }
                   });

                   dialog.show();
               }
           }
           // This report check sits outside the dialog check, so it runs on every over-limit call
           // even while the alert is open. With polling time 15 the gap is 30000 ms: a stamp 40 s
           // old sends a report, one 20 s old does not.
           int timeinterval = iTrip_pollingTime * 2000;
           Long lastOverspeedTime = getInstance().getSharedPreferences("UserPref", Context.MODE_PRIVATE).getLong("overspedingseverinitTime", 0);
           long currentTime = System.currentTimeMillis();
           // A zero stamp means none is stored yet, so this call only stamps the time and sends
           // nothing.
           if (lastOverspeedTime == 0  ) {

               SharedPreferences userPref = getInstance().getSharedPreferences("UserPref", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = userPref.edit();
               editor.putLong("overspedingseverinitTime",currentTime);
               editor.apply();
           }else {
               // The stamp is refreshed before the report is queued, so the next report again
               // waits a full interval.
               if( currentTime -lastOverspeedTime > timeinterval ) {

                   SharedPreferences userPref = getInstance().getSharedPreferences("UserPref", Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = userPref.edit();
                   editor.putLong("overspedingseverinitTime",currentTime);
                   editor.apply();
                   getIMEI(activity.getApplicationContext());
                   new AsyncCallWS().execute(PreferenceUtils.getVehicleNumber(activity.getApplicationContext()), "OVERSPEED", String.valueOf(Config.speed));
               }

           }
       }
    }
    
    /**
     * Scans the installed applications for this package and copies its uid into UID; UID stays 0
     * if no entry matches.
     */
    private void getApplicationUID() {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        //get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(getPackageName()))
            {
                UID = packageInfo.uid;
                break;
            }
        }
    }

    /**
     * Turns per-app traffic counters into kilobytes and adds the growth since the last reading to
     * TodayData. Example: stored PreviousData 500.0 and a current total of 800.0 add 300.0 to
     * TodayData and store 800.0 as the new PreviousData.
     */
    private void setDataUse() {
        // TrafficStats reports bytes, so dividing by 1024.0 gives kilobytes as a double.
        double rxBytes = TrafficStats.getUidRxBytes(UID) / 1024.0;
        double txBytes = TrafficStats.getUidTxBytes(UID) / 1024.0;
        double totalBytes = rxBytes + txBytes;
        String previousStored = prefs.getString("PreviousData", null);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("UpDateNetworkDataUsage", "usage " + totalBytes + " KB");
            Log.e("UpDateNetworkDataUsage", "previousStored " + previousStored + " KB");
        }

        if(previousStored == null)
            previous = 0.0;
        else
            previous = Double.valueOf(previousStored);

        // A zero total stores PreviousData as 0.0, so the next non-zero reading counts in full.
        if(totalBytes == 0.0)
        {
            SharedPreferences.Editor edit = preferenceManager.edit();
            edit.putString("PreviousData","0.0");
            edit.commit();
        }
        else {
            if (totalBytes != 0.0) {
                double latestData = totalBytes - previous;
                SharedPreferences.Editor edit = preferenceManager.edit();
                edit.putString("PreviousData", totalBytes + "");
                edit.commit();

                String storedTodayData = prefs.getString("TodayData", null);
                // TodayData is expected to exist here, because setTodayDataStats writes it before
                // each call to this method.
                todayData = Double.valueOf(storedTodayData);
                todayData = todayData + latestData;

                edit.putString("TodayData", todayData + "");
                edit.putString("TodayDate", getCurrentDateAndTimeStamp().split("\\s+")[0] + "");
                edit.commit();

                // Sends the updated total off the main thread; upDateNetworkDataUsage reads
                // todayData and formattedDate, both refreshed just above.
                new AsyncCallWS_NetworkDataUsage().execute(PreferenceUtils.getVehicleNumber(this));
            }
        }
    }

    /**
     * Sets up the day counters on first run, resets TodayData when the stored date is not today,
     * and leaves everything alone when it is.
     */
    private void setTodayDataStats() {
        String[] parts = getCurrentDateAndTimeStamp().split("\\s+");
        String today_date = parts[0];
        String StoredDate = prefs.getString("TodayDate", null);

        // First run: stores today's date and a zero total, then takes a first reading.
        if(StoredDate == null) {
            SharedPreferences.Editor edit = preferenceManager.edit();
            edit.putString("TodayDate", parts[0] + "");
            edit.putString("TodayData", 0.0 + "");
            edit.commit();
            setDataUse();
        }

        // Read again because the first-run branch may have just written it.
        StoredDate = prefs.getString("TodayDate", null);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("date","today " + today_date + " Store " + StoredDate);
        }

        // A different stored date means a new day. "EMPTY" resets both date and total; any other
        // date zeroes the total and lets setDataUse write today's date.
        if (!StoredDate.equalsIgnoreCase(today_date)) {
            if("EMPTY".equalsIgnoreCase(StoredDate)) {
                SharedPreferences.Editor edit = preferenceManager.edit();
                edit.putString("TodayDate", parts[0] + "");
                edit.putString("TodayData", 0.0 + "");
                edit.commit();
            }
            else {
                SharedPreferences.Editor edit = preferenceManager.edit();
                edit.putString("TodayData", 0.0 + "");
                edit.commit();
                setDataUse();
            }
        }
    }

    /**
     * Despite the name it formats only yyyy-MM-dd with no time part, so callers' split("\\s+")[0]
     * returns the whole string. It also refreshes the static formattedDate as a side effect.
     */
    private String getCurrentDateAndTimeStamp() {
        String currentDate = null;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = dateformat.format(c.getTime());
        formattedDate = currentDate;
        return currentDate;
    }

    /**
     * Blocking SOAP call to LogNetworkDataUsage, run by AsyncCallWS_NetworkDataUsage. It sends the
     * static todayData and formattedDate, and uses SessionID and Signature as property names where
     * the other calls use SESSION_ID and SIGNATURE_KEY.
     */
    public static void upDateNetworkDataUsage(String vehicleNo) {
        String SOAP_ACTION = "PROTMSWebService/LogNetworkDataUsage";
        String METHOD_NAME = "LogNetworkDataUsage";
        String NAMESPACE = "PROTMSWebService";
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        String sessionid = String.valueOf(SESSION_RANDOM.nextInt(9000) + 1000);

        TrippleDes td;
        try {
            td = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
            td = null;
        }
        // Signed the same way as the other calls, over "vehicle|LogNetworkDataUsage|session".
        String signature = td.encrypt(vehicleNo + "|" + METHOD_NAME + "|" + sessionid);

        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SessionID");
        sessionIDPI.setValue(sessionid);
        sessionIDPI.setType(String.class);
        Request.addProperty(sessionIDPI);

        PropertyInfo signaturePI = new PropertyInfo();
        signaturePI.setName("Signature");
        signaturePI.setValue(signature);
        signaturePI.setType(String.class);
        Request.addProperty(signaturePI);

        PropertyInfo VehicleNoPI = new PropertyInfo();
        VehicleNoPI.setName("VehicleNo");
        VehicleNoPI.setValue(vehicleNo);
        VehicleNoPI.setType(String.class);
        Request.addProperty(VehicleNoPI);

        PropertyInfo DataUsagePI = new PropertyInfo();
        DataUsagePI.setName("DataUsage");
        // The value is a Double even though the declared type is String; MarshalDouble, registered
        // below, lets the envelope write that Double.
        DataUsagePI.setValue(todayData);
        DataUsagePI.setType(String.class);
        Request.addProperty(DataUsagePI);

        PropertyInfo LogDatePI = new PropertyInfo();
        LogDatePI.setName("LogDate");
        LogDatePI.setValue(formattedDate);
        LogDatePI.setType(String.class);
        Request.addProperty(LogDatePI);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("UpDateNetworkDataUsage", vehicleNo + " TodayData " + todayData + " LogDate " + formattedDate);
        }

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;

        //Needed for simplified type registration:
        soapEnvelope.implicitTypes = true;
        soapEnvelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        //This is used for simple data marshalling:
        new MarshalDouble().register(soapEnvelope);
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            // debug keeps the raw request and response dumps on the transport object.
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive soapResponse = (SoapPrimitive) soapEnvelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("UpDateNetworkDataUsage", " RESPONSEpollinnetworkdata ---- : " + soapResponse.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("UpDateNetworkDataUsage", " networkdataError  dump Polling response: " + e.toString());
            }
        }
    }

    /**
     * Takes the vehicle number as its only parameter and runs upDateNetworkDataUsage in the
     * background; the UI-thread callbacks do nothing.
     */
    public static class AsyncCallWS_NetworkDataUsage extends
            AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            upDateNetworkDataUsage(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * ksoap2 marshaller for xsd:double: reading parses the element text with Double.parseDouble
     * and writing prints obj.toString().
     */
    public static class MarshalDouble implements Marshal {
        @Override
        public Object readInstance(XmlPullParser parser, String namespace,
                                   String name, PropertyInfo expected) throws IOException, XmlPullParserException {

            return Double.parseDouble(parser.nextText());
        }

        @Override
        public void register(SoapSerializationEnvelope cm) {
            // Maps the xsd "double" type to Double.class on the given envelope, so this marshaller
            // handles Double values there.
            cm.addMapping(cm.xsd, "double", Double.class, this);
        }

        @Override
        public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
            writer.text(obj.toString());
        }

    }

    private static class TripMonitorTask implements Runnable {

        public TripMonitorTask() {

        }

        public void run() {


        }
    }

    /**
     * Shows the non-cancelable location dialog for the static checks. It returns early when the
     * activity window lacks focus, so no dialog opens then and the flag stays false.
     */
    private static void showGPSDialog(Context context) {


        if (Boolean.FALSE.equals(getInstance().hasWindowFocus())){
            return;
        }
        // Marked as showing before the dialog is built, so checkGPSStatus posts that arrive
        // meanwhile skip it.
        isGPSDialogShowing = true;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_enable);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored; only the settings button or cancelGPSDialog closes
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        // if button is clicked, close the custom dialog
        Button btnSettings = dialog.findViewById(R.id.btn_settings_location_alert);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is cleared before the settings screen opens, so the next check can show
                // the dialog again if location is still off.
                isGPSDialogShowing = false;
                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });



        // Showing through runOnUiThread keeps the window operation on the UI thread.
        getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

    /**
     * Clears the showing flag and closes the shared dialog. The field keeps its reference
     * afterwards, so later calls act on the same dismissed dialog.
     */
    private static void cancelGPSDialog() {
        if (dialog != null) {
            isGPSDialogShowing = false;
            dialog.cancel();
            dialog.dismiss();
        }
    }

    /**
     * Instance version used by checkGPS. Its local dialog ignores outside touches but can still be
     * closed with back, because setCancelable is never called.
     */
    private void showing_gps_alert_dialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_enable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        // if button is clicked, close the custom dialog
        Button btnSettings = dialog.findViewById(R.id.btn_settings_location_alert);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });


        dialog.show();


    }

    /**
     * Takes seconds and passes milliseconds, so 20 becomes 20000. Zero is ignored, and nothing
     * happens while rescheduleTimer is null.
     */
    private static void timeReschedule(long time) {
        if(time == 0){
            return;
        }

        if (rescheduleTimer != null) {
            rescheduleTimer.reschedule(time * 1000);
        }
    }

    /**
     * Logs the driver out: it clears six preference files, deletes the app's data files except
     * lib, then opens LoginActivity and finishes this screen. A null static context makes it do
     * nothing.
     */
    private void clearCacheData() {
        if (context == null) {
            return;
        }
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Enter", "Entered clearCacheData()");
        }

        // apply writes in the background, so these clears can still be pending when
        // clearApplicationData starts deleting files.
        SharedPreferences.Editor driversAppEditor = context.getSharedPreferences("DRIVERSAPP_PREFS", Context.MODE_PRIVATE).edit();
        driversAppEditor.clear();
        driversAppEditor.apply();

        SharedPreferences.Editor driverAppEditor = context.getSharedPreferences("PROFICIO-Driver-App", Context.MODE_PRIVATE).edit();
        driverAppEditor.clear();
        driverAppEditor.apply();

        SharedPreferences.Editor serviceEditor = context.getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE).edit();
        serviceEditor.clear();
        serviceEditor.apply();

        SharedPreferences.Editor userEditor = context.getSharedPreferences("UserPref", Context.MODE_PRIVATE).edit();
        userEditor.clear();
        userEditor.apply();

        SharedPreferences.Editor driverPrefEditor = context.getSharedPreferences("driverPref", Context.MODE_PRIVATE).edit();
        driverPrefEditor.clear();
        driverPrefEditor.apply();

        SharedPreferences.Editor protrackEditor = context.getSharedPreferences("protrack", Context.MODE_PRIVATE).edit();
        protrackEditor.clear();
        protrackEditor.apply();

        clearApplicationData();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Enter", "Enter clearCacheData() End");
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // Deletes everything in the app's data directory except the "lib" folder
    private void clearApplicationData() {
        // The app data directory is taken to be the parent of the cache directory; everything in
        // it except the "lib" entry is deleted.
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    // Deletes a file, or the contents of a directory recursively
    private boolean deleteFile(File file) {
        // Files are deleted and directories are emptied recursively, while the directories
        // themselves remain; it returns false if any file delete failed.
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                deletedAll = true;
                for (String child : children) {
                    // The recursive call comes before the && so every child is still tried after
                    // an earlier failure; swapping the order would stop deleting at the first
                    // failure.
                    deletedAll = deleteFile(new File(file, child)) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /**
     * Parses the stored registration JSON with Gson and logs its client code and URL in dev mode;
     * a missing value is logged even outside dev mode.
     */
    void logRegistrationFromPreference() {
        String value = PreferenceUtils.newInstance().getValue(this);
        if (value == null) {
            Log.e("Registration", "ClientCode JSnull");
            return;
        }
        RegistrationModel registrationModel = new Gson().fromJson(value, RegistrationModel.class);
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Registration", "ClientCode " + registrationModel.getClientcode());
        }
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Registration", "URL: " + registrationModel.getURL());
        }
    }

    /**
     * Bundles every stored delivery point as {"Locations":[...]} and sends it through
     * SendStoredData; an empty or missing list sends nothing.
     */
    private static void sendStoredData(String vehicleNo, String mobileNo, String URL) {

        ArrayList<DeliveryPoints> dataList = managerSharedPreference.getDeliveryPoints();
        if (dataList != null && dataList.size() > 0) {

            JSONArray jsnArr = new JSONArray();
            for (DeliveryPoints data : dataList) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("DeliveryPoints", "DATA - Time: " +
                            data.getTime() + " Lat:" +
                            data.getLatitude() + " Lng:" +
                            data.getLongitude());
                }

                try {
                    // Each point becomes an object with battery, position, signal, charging, speed
                    // and time; a point that throws JSONException is left out and the rest still
                    // go.
                    JSONObject jsnObj = new JSONObject();
                    jsnObj.put("BatteryStatus", data.getBatteryLevel());
                    jsnObj.put("XVal", data.getLatitude());
                    jsnObj.put("YVal", data.getLongitude());
                    jsnObj.put("NetworkStatus", data.getSignalStrength());
                    jsnObj.put("isCharging", data.getBatteryCharging());
                    jsnObj.put("VehicleSpeed", data.getSpeed());
                    jsnObj.put("timeStamp", data.getTime());
                    jsnArr.put(jsnObj);
                } catch (JSONException e) {
                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e("DeliveryPoints", "JsnArrException: " + e.toString());
                    }
                }
            }

            JSONObject jsnObj = new JSONObject();
            try {
                jsnObj.put("Locations", jsnArr);
                // The argument order URL, vehicle, mobile, payload must match the indexes
                // SendStoredData reads.
                new SendStoredData().execute(URL, vehicleNo, mobileNo, jsnObj.toString());

            } catch (JSONException e) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("DeliveryPoints", "JsnObjException: " + e.toString());
                }
            }

        } else {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("DeliveryPoints", "No Data");
            }
        }
    }

    /**
     * Pushes the batch in the background and deletes the stored points only after a successful
     * reply, so failed sends keep them for a later attempt.
     */
    private static class SendStoredData extends AsyncTask<String, Void, String> {

        public SendStoredData() {
        }

        @Override
        protected String doInBackground(String... params) {

            String URI = params[0];
            String vehicleNo = params[1];
            String mobileNo = params[2];
            String bundleData = params[3];
            return storedDataPush(URI, vehicleNo, mobileNo, bundleData);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("PollService", "SendStoredData Response : " + s);
            }

            // storedDataPush returns "" on failure, not null. new JSONObject("") throws
            // JSONException, the catch logs it, and the points stay stored.
            if (s == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                String STATUS_CODE = jsonObject.getString("STATUS_CODE");
                String STATUS = jsonObject.getString("STATUS");

                // Both STATUS_CODE "200" and STATUS "SUCCESS" are required, ignoring case, before
                // the stored points are cleared.
                if ("200".equalsIgnoreCase(STATUS_CODE) &&
                        "SUCCESS".equalsIgnoreCase(STATUS)) {

                    //DO NOT REMOVE THIS - THIS IS TO DELETE SAVED DATA - CLEARS LOCALLY STORED DATA
                     managerSharedPreference.clearDeliveryPoints();
                }

            } catch (JSONException e) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("PollService", "Stored Response Exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Blocking SOAP call to TMSTrackPollingUpdater that returns the response text, or an empty
     * string on any error. Its URL parameter hides the static URL field.
     */
    private static String storedDataPush(String URL, String vehicleNo,
                                         String mobileNo, String inputString) {

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("PollService", "storedDataPush Data: " + vehicleNo +
                    " " + mobileNo + " " + URL);
        }

        String SOAP_ACTION = "PROTMSWebService/TMSTrackPollingUpdater";
        String METHOD_NAME = "TMSTrackPollingUpdater";
        String NAMESPACE = "PROTMSWebService";
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        String sessionid = String.valueOf(SESSION_RANDOM.nextInt(9000) + 1000);

        TrippleDes td;
        try {
            td = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
            td = null;
        }
        // The signature covers the bare vehicle number, while VehicleNumber below carries
        // vehicle~mobile, for example "V1~M1".
        String signature = td.encrypt(vehicleNo + "|" + METHOD_NAME + "|" + sessionid);

        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SESSION_ID");
        sessionIDPI.setValue(sessionid);
        sessionIDPI.setType(String.class);
        Request.addProperty(sessionIDPI);

        PropertyInfo signaturePI = new PropertyInfo();
        signaturePI.setName("SIGNATURE_KEY");
        signaturePI.setValue(signature);
        signaturePI.setType(String.class);
        Request.addProperty(signaturePI);

        PropertyInfo vehiclePI = new PropertyInfo();
        vehiclePI.setName("VehicleNumber");
        String vehicleMobileCombo = vehicleNo + "~" + mobileNo;
        vehiclePI.setValue(vehicleMobileCombo);
        vehiclePI.setType(String.class);
        Request.addProperty(vehiclePI);

        PropertyInfo inputStringPI = new PropertyInfo();
        inputStringPI.setName("InputString");
        inputStringPI.setValue(inputString);
        inputStringPI.setType(String.class);
        Request.addProperty(inputStringPI);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("PollService", "storedDataPush RequestString: "
                    + Request.toString());
        }

        String response = "";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;

        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive soapResponse = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("PollService", "storedDataPush ResponseString: "
                        + soapResponse.toString());
            }
            response = soapResponse.toString();
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("PollService", "storedDataPush Exception: " +
                        e.toString());
            }
        }
        return response;
    }

    public static void call_pollingasync(Context context) {
    }

    /**
     * Polling task whose ten string parameters, in order, are vehicle, event type, URL, mobile,
     * battery, latitude, longitude, signal strength, charging flag and speed.
     */
    public static class AsyncCallWS1 extends
            AsyncTask<String, Void, String> {
        Context context;

        public AsyncCallWS1(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            String vechNo = params[0];
            String evntTyp = params[1];
            String URI = params[2];
            String Mobile = params[3];
            String batryLvl = params[4];
            String lat = params[5];
            String lng = params[6];
            String sigStrngth = params[7];
            String isChargng = params[8];
            String speed = params[9];

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("UpdateTripData","Polling Input, vechNo:"+vechNo+" URL: "+URI+" evntTyp:"+evntTyp+" Mobile:"+Mobile+" lat:"+lat+" lng:"+lng+" batryLvl:"+batryLvl+" sigStrngth:"+sigStrngth+" isChargng:"+isChargng+" speed:"+speed);
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so each poll also rechecks the
            // location providers.
            checkGPSStatus();
        }

        @Override
        protected void onPostExecute(String result) {

            // Applies a poll response. Codes 200 and 201 update settings, notifications, the panic
            // button and the overspeed timer; any other code is logged. A JSON error anywhere
            // stops the remaining steps.
            try {
                JSONObject object = new JSONObject(result);
                String STATUS_CODE = object.getString("STATUS_CODE");
                if(STATUS_CODE.equals("200") || STATUS_CODE.equals("201")) {


                    // Only code 201 triggers the Bluetooth step: ask to enable the adapter if it
                    // is off, else create the chat service once.
                    if(STATUS_CODE.equals("201")) {

                        // request enabling Bluetooth, or set up the chat service
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // NEW_TASK is set because the activity is started through a stored
                            // context field.
                            enableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LandingActivity.context.startActivity(enableIntent);
                        } else if (bluetoothAdapter != null && chatService == null) {
                            setupChat();
                        }
                    }


                    //checking user is Authenticated.
                    if (!object.isNull("VALID_USER") && "NO".equalsIgnoreCase(object.getString("VALID_USER"))){
                        LandingActivity landingActivity = getInstance();
                        if (landingActivity != null) {
                            landingActivity.clearCacheData();
                        }
                    }

                    // SPEEDLIMIT and POLLING_TIME must parse as integers; a non-numeric value
                    // throws NumberFormatException, which the JSONException catch does not cover.
                    speedlimt = Integer.parseInt(object.getString("SPEEDLIMIT"));
                    String pollingTime = object.getString("POLLING_TIME");
                    iTrip_pollingTime = Integer.parseInt(pollingTime);
                    icustompollingtime = Integer.parseInt(pollingTime);
                    String tripStr = object.getString("TRIP_STARTED");
                    isTripStarted = "YES".equalsIgnoreCase(tripStr);

                    // Each notification uses NOTIFICATION_ID as its notify id, so a repeated id
                    // replaces the earlier one. Request code 0 with FLAG_UPDATE_CURRENT means all
                    // of them share one PendingIntent to LoginActivity.
                    JSONArray jsonArray = object.getJSONArray("NOTIFICATIONS");
                    if (jsonArray != null &&
                            jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject notification = (JSONObject) jsonArray.get(i);
                            String notifyId = notification.getString("NOTIFICATION_ID");
                            String msg = notification.getString("NOTIFICATION_MESSAGE");
                            Context appContext = context.getApplicationContext();
                            NotificationManager notificationManager = (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);

                            Intent notificationIntent = new Intent(appContext, LoginActivity.class);
                            notificationIntent.putExtra("clicked", "Notification Clicked");
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(appContext);
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            mbuilder.setContentTitle("Pro-Track");
                            mbuilder.setContentText(msg);
                            mbuilder.setTicker(msg);
                            mbuilder.setSmallIcon(R.drawable.protms);
                            mbuilder.setSound(alarmSound);
                            mbuilder.setAutoCancel(true);
                            mbuilder.setContentIntent(pendingIntent);
                            notificationManager.notify(Integer.parseInt(notifyId), mbuilder.build());
                        }
                    }

                    // The polling time is written to driverPref only when it differs from the
                    // stored value.
                    SharedPreferences driverPref = context.getSharedPreferences("driverPref", Context.MODE_PRIVATE);
                    if (!pollingTime.equals(driverPref.getString("icustompollingtime", null))) {
                        SharedPreferences.Editor edit = driverPref.edit();
                        edit.putString("icustompollingtime", pollingTime);
                        edit.commit();
                    }

                    if (tripStr.equalsIgnoreCase("YES")) {
                        if (panicMainButton != null) {
                            panicMainButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (panicMainButton != null) {
                            panicMainButton.setVisibility(View.GONE);
                        }
                    }

                    // For a running trip, a new timer stops and restarts OverspeedingService right
                    // away and then every 10000 ms; otherwise the service is stopped and the
                    // current timer is cancelled.
                    if(tripStr.equalsIgnoreCase("YES")){
                        timer_overspeeding = new Timer();

                        timer_overspeeding.scheduleAtFixedRate(new TimerTask() {
                            public void run() {
                                try {
                                    context.stopService(new Intent(context,OverspeedingService.class));
                                    context.startService(new Intent(context, OverspeedingService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0, (10000));
                    }
                    else {
                        try {
                            context.stopService(new Intent(context, OverspeedingService.class));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if(timer_overspeeding!=null)
                        timer_overspeeding.cancel();
                    }

                }else {

                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e("PollService", "Service onBackground Response Error : "
                                + result);
                    }


                    // The toast is shown only when the whole result text equals "Invalid Signature
                    // Key", ignoring case.
                    if("Invalid Signature Key".equalsIgnoreCase(result)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (LandingActivity.context != null) {
                                    Toast.makeText(LandingActivity.context, result, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

            } catch (JSONException e) {

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("PollService", "Service onBackground Response JsnException " + e.toString());
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    public String tmsTrackpolling(String vehicleNo, String eventType, String url, String mobile,
                                  String batteryLevel, String latitude, String longitude,
                                  String signalStrength, String isCharging, String speed) {
        return "";
    }

    public String upDateTMSTrackpolling(String url, String vehicleNo, String vehicleNoLogin,
                                        String vehicleNoStore) {
        return "";
    }

    private static class LocationUpdateTask extends AsyncTask<Void, Void, Void> {

        public LocationUpdateTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Returns the fixed string "123" for any context; onDestroy sends it as Param1 of the APPKILL
     * event.
     */
    public static String getIMEI(Context context) {
        return "123";
    }

    /**
     * Reports HOME and BACK as handled; every other key returns false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK);

    }
}
