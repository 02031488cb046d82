/*
 * Keeps the live screen in the static instance, set in onCreate and cleared in onDestroy only by
 * that same object, so static helpers such as pollReset reach it from anywhere. It registers with
 * EventBus in onCreate and reacts to events for the toolbar title, refresh spin, update prompt,
 * toll button, navigation, camera, log-out and the overspeed alert; drawer taps go out as
 * MenuClickItem events. Location polling runs in two ways: the foreground PollAlwaysWithFusedApi
 * service, started or restarted through startPollService, and single requests from bgPolling built
 * from Config. The public static flags are shared state that other classes read and write.
 */
package com.obnovo.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obnovo.BaseActivity;
import com.obnovo.R;
import com.obnovo.Service.PollAlwaysWithFusedApi;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.AlertSpeedEvent;
import com.obnovo.model.AppLogoutEvent;
import com.obnovo.model.AppUpdateEvent;
import com.obnovo.model.CabPhotoCaptureEvent;
import com.obnovo.model.CabPhotoCaptureResultEvent;
import com.obnovo.model.LocationUpdatesStop;
import com.obnovo.model.MapDirectionEvent;
import com.obnovo.model.MenuClickItem;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.PollRestart;
import com.obnovo.model.RefreshBtnClick;
import com.obnovo.model.RefreshClick;
import com.obnovo.model.SecurityImageCaptureEvent;
import com.obnovo.model.SpeedAlertEvent;
import com.obnovo.model.TitleSetEvent;
import com.obnovo.model.TollCaptureShowEvent;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CheckOverSpeed;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.views.activity.LoginActivity;
import com.obnovo.webservice.PollWebService;

import de.greenrobot.event.EventBus;

/**
 * The main screen: a toolbar, a drawer menu and ViewsContainer, which swaps the screens.
 * It starts the location service and sends the location polls.
 */
public class DrawerActivity extends BaseActivity {

    /**
     * Request codes for openCamera; onActivityResult reports back only for REQUEST_CAB_PHOTO.
     */
    private static final int REQUEST_CAB_PHOTO = 101;
    private static final int REQUEST_SECURITY_IMAGE = 102;
    /**
     * Parallel to MENU_CODES: the list position picks both label and code, so an added item needs
     * an entry in each array.
     */
    private static final String[] MENU_LABELS = {"Home", "My Trips", "My Stats", "Device Info", "Tool"};
    private static final String[] MENU_CODES = {"HM", "MT", "MS", "DI", "DEV"};
    /**
     * Every preference file listed here is emptied on log-out.
     */
    private static final String[] PREF_FILES = {"DRIVERSAPP_PREFS", "PROFICIO-Driver-App",
            "ServiceofProTrack", "UserPref", "driverPref", "protrack"};

    private static DrawerActivity instance;

    /**
     * True only between onResume and onPause; GPSTracker polls on a new fix only while it is true.
     */
    public static boolean isActivityOpen = false;
    public static boolean isMapView = false;
    public static boolean isSliderOpen = false;
    public static boolean isTollCapture = false;
    public static boolean isTripChat = false;
    public static boolean isTripStarted = false;
    public static boolean isDirectionsLine = true;
    public static int pollingInterval = 30; // seconds
    public static int speedLimit = 50;
    public static float vehicleCurrentSpeed = 0f;
    public static int sameLatLngCounter = 0;
    public static int currentChatCount = 0;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ImageView refreshView;
    private Button tollButton;
    private Dialog updateDialog = null;
    private Dialog speedDialog = null;
    private CheckOverSpeed checkOverSpeed = null;

    public static DrawerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so static calls made during start-up already find this screen.
        instance = this;
        setContentView(R.layout.new_activity_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.new_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.new_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        refreshView = (ImageView) findViewById(R.id.new_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running animation means a refresh is under way, so further taps are ignored
                // until it is cleared.
                if (refreshView.getAnimation() != null) {
                    return;
                }
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                // The spin repeats until a RefreshBtnClick event clears it.
                rotate.setRepeatCount(Animation.INFINITE);
                refreshView.startAnimation(rotate);
                EventBus.getDefault().post(new RefreshClick(true));
            }
        });

        tollButton = (Button) findViewById(R.id.new_toll_btn);

        ListView drawerList = (ListView) findViewById(R.id.new_drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU_LABELS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Home's title comes with the TitleSetEvent of the screen ViewsContainer shows
                showMenuItem(MENU_CODES[position], position == 0 ? null : MENU_LABELS[position].toUpperCase());
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // On re-creation the fragment manager restores the existing ViewsContainer; adding another
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.new_content_frame, new ViewsContainer()).commit();
        }

        // Guarded because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The channel is created first so it already exists when the poll service starts.
        createPollChannel();
        startPollService();
    }

    @Override
    protected void onStart() {
        super.onStart(); // ViewsContainer starts here and opens Home
        // Handled after ViewsContainer opens Home, so the requested screen replaces it; the extra
        // is removed so later onStart calls do not repeat the switch.
        String screen = getIntent().getStringExtra("SCREEN");
        if (screen != null) {
            getIntent().removeExtra("SCREEN");
            if ("STATS".equalsIgnoreCase(screen)) {
                showMenuItem("MS", "MY STATS");
            } else if ("INFO".equalsIgnoreCase(screen)) {
                showMenuItem("DI", "DEVICE INFO");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOpen = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a fix arriving during the pause no longer starts a poll.
        isActivityOpen = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The overspeed timer, player and both dialogs are shut before the instance reference is
        // dropped.
        stopSpeedCheck();
        dismissUpdateDialog();
        // A newer DrawerActivity may already have replaced instance; only this object's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void showMenuItem(String code, String title) {
        // A null title leaves the toolbar as it is, as for Home.
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        EventBus.getDefault().post(new MenuClickItem(code));
    }

    /* ---------------- Location polling ---------------- */

    private void createPollChannel() {
        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel("PollChannel", "Location Polling",
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    // A start command on a running service restarts its polling timer with the current interval
    private void startPollService() {
        try {
            // startForegroundService is used from O on and a plain startService below it.
            ContextCompat.startForegroundService(this, new Intent(this, PollAlwaysWithFusedApi.class));
        } catch (IllegalStateException e) {
            // Android refuses a service start while the app is in the background
            Log.e("DrawerActivity", "Poll service not started: " + e);
        }
    }

    /**
     * Safe to call from any thread: it does nothing without a live screen and otherwise restarts
     * the service on the UI thread.
     */
    public static void pollReset() {
        final DrawerActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startPollService();
                }
            });
        }
    }

    /** Sends one TMSTrackPolling with the device's current figures; callable from any thread. */
    public static void bgPolling(final Context context) {
        if (context == null) {
            return;
        }
        // The request is built and started on the main thread, whichever thread called bgPolling.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonSharedPreferences prefs = new CommonSharedPreferences(context);
                // timeStamp is null until the first fix, so the current time stands in.
                String time = Config.timeStamp != null ? Config.timeStamp : DateUtil.getCurrentTime();
                // Before the first fix Config's numbers are still their defaults, so 0.0
                // coordinates and zero figures are sent.
                new PollWebService(context, "bgPolling").execute(prefs.getVehicleNumber(), "Polling",
                        prefs.getClientURL(), prefs.getDriverMobileNumber(), "" + Config.battery_level,
                        "" + Config.latitude, "" + Config.longitude, "" + Config.signal_strength,
                        "" + Config.battery_isCharging, "" + Config.speed, time);
            }
        });
    }

    /**
     * Great-circle distance on a sphere of radius 6371000 m; for example (0, 0) to (0, 1) gives
     * about 111195 m.
     */
    public static double haversineInM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public void onEvent(PollRestart pollRestart) {
        // Only a true restart flag restarts the service; any other PollRestart is ignored.
        if (pollRestart != null && pollRestart.isPollRestart()) {
            startPollService();
        }
    }

    /* ---------------- Log-out ---------------- */

    public void clearCacheData(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen already finishing is skipped, so two log-out events do not clear and
                // relaunch twice.
                if (isFinishing()) {
                    return;
                }
                // Location updates are told to stop before the stored data is wiped.
                EventBus.getDefault().post(new LocationUpdatesStop(true));
                // The event may carry no context; this screen is used instead.
                Context ctx = context != null ? context : DrawerActivity.this;
                for (String name : PREF_FILES) {
                    ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
                }
                // Fixes still queued for upload are dropped with the account data.
                new LocationDataDBHelper(ctx).deleteTableRows();
                // The login screen is launched before this one finishes, so the app is not left
                // without a screen.
                startActivity(new Intent(DrawerActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    public void onEventMainThread(AppLogoutEvent appLogoutEvent) {
        if (appLogoutEvent != null && appLogoutEvent.logoutFlag) {
            // Only a true logoutFlag triggers the clean-up.
            clearCacheData(appLogoutEvent.context);
        }
    }

    /* ---------------- Toolbar, messages, dialogs ---------------- */

    public void onEventMainThread(TitleSetEvent titleSetEvent) {
        if (titleSetEvent != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleSetEvent.titleMsg);
        }
    }

    public void onEventMainThread(RefreshBtnClick refreshBtnClick) {
        if (refreshView != null) {
            // Stops the refresh spin whatever flag the event carries.
            refreshView.clearAnimation();
        }
    }

    public void onEventMainThread(NetworkMsg networkMsg) {
        // Only the offline state shows a message; coming back online shows nothing.
        if (networkMsg != null && networkMsg.isOffline()) {
            CommonAlertDialogUtils.showSnackBar(this, "Internet Not Available");
        }
    }

    public void onEventMainThread(AppUpdateEvent appUpdateEvent) {
        if (appUpdateEvent == null) {
            return;
        }
        if (appUpdateEvent.dismissDialog) {
            dismissUpdateDialog();
        } else if (appUpdateEvent.version != null && updateDialog == null && isNewerVersion(appUpdateEvent.version)) {
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle("Update Available")
                    .setMessage("A new version (" + appUpdateEvent.version + ") of the app is available. Please update.")
                    .setCancelable(false)
                    .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the store page for this package; without an app to handle
                                // market links the toast is shown instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                CommonAlertDialogUtils.showToast(DrawerActivity.this, "Store Not Found");
                            }
                        }
                    })
                    .setNegativeButton("LATER", null)
                    .create();
            // Resetting the field on any dismissal, LATER included, lets a later event prompt
            // again.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateDialog = null;
                }
            });
            updateDialog.show();
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    // Compares dotted version numbers part by part with the app's own versionName
    private boolean isNewerVersion(String version) {
        String own;
        try {
            own = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without this app's own package info no update is offered.
            return false;
        }
        // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, so it is newer; "2.0"
        // against "2" pads the missing part with 0 and is not newer.
        String[] latest = version.trim().split("\\.");
        String[] current = (own == null ? "0" : own).trim().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int l = versionPart(latest, i);
            int c = versionPart(current, i);
            if (l != c) {
                return l > c;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // A missing part counts as 0, and so does a part that is not a plain number.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /* ---------------- Toll button ---------------- */

    public void showTollCaptureBtn() {
        // Showing also requires isTollCapture, so a closed slider cannot bring the button back
        // after capture was switched off.
        if (tollButton != null && isTollCapture) {
            tollButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideTollCaptureBtn() {
        if (tollButton != null) {
            tollButton.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(TollCaptureShowEvent tollCaptureShowEvent) {
        if (tollCaptureShowEvent == null) {
            return;
        }
        // Only "YES", in any case, turns toll capture on; any other value turns it off.
        isTollCapture = "YES".equalsIgnoreCase(tollCaptureShowEvent.getDisplayTollCapture());
        // While the slider is open an enabled button is left as it is.
        if (isTollCapture && !isSliderOpen) {
            showTollCaptureBtn();
        } else if (!isTollCapture) {
            hideTollCaptureBtn();
        }
    }

    /* ---------------- Navigation and camera ---------------- */

    public void onEvent(MapDirectionEvent event) {
        // Both destination coordinates must be present and non-empty, or nothing happens.
        if (event == null || event.getDestLatitude() == null || event.getDestLatitude().length() == 0
                || event.getDestLongitude() == null || event.getDestLongitude().length() == 0) {
            return;
        }
        try {
            Uri uri = Uri.parse("google.navigation:q=" + event.getDestLatitude() + "," + event.getDestLongitude() + "&mode=d");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricted to Google Maps; without that app the intent throws
            // ActivityNotFoundException and the toast is shown.
            mapIntent.setPackage("com.google.android.apps.maps");
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            CommonAlertDialogUtils.showToast(this, "GoogleMap Not Found");
        }
    }

    public void onEvent(CabPhotoCaptureEvent cabPhotoCaptureEvent) {
        // A missing camera is reported back as a failed capture event so the requesting screen
        // learns of it.
        if (cabPhotoCaptureEvent != null && cabPhotoCaptureEvent.isCapture && !openCamera(REQUEST_CAB_PHOTO)) {
            EventBus.getDefault().post(new CabPhotoCaptureResultEvent(false, "Camera Not Found"));
        }
    }

    public void onEvent(SecurityImageCaptureEvent securityImageCaptureEvent) {
        if (securityImageCaptureEvent != null && securityImageCaptureEvent.getSecurityImageCapture()) {
            openCamera(REQUEST_SECURITY_IMAGE);
        }
    }

    private boolean openCamera(int requestCode) {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            CommonAlertDialogUtils.showToast(this, "Camera Not Found");
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAB_PHOTO) {
            // Only RESULT_OK counts as captured; cancelling or any other result reports not
            // captured.
            boolean captured = resultCode == RESULT_OK;
            EventBus.getDefault().post(new CabPhotoCaptureResultEvent(captured, captured ? "Photo Captured" : "Photo Not Captured"));
        }
    }

    /* ---------------- Overspeed ---------------- */

    public void onEventMainThread(AlertSpeedEvent alertSpeedEvent) {
        if (alertSpeedEvent == null) {
            return;
        }
        if (alertSpeedEvent.alertspeedFlag) {
            // One checker at a time: repeated true events do not start a second timer.
            if (checkOverSpeed == null) {
                checkOverSpeed = new CheckOverSpeed(this, this);
                checkOverSpeed.startTimer();
            }
        } else {
            stopSpeedCheck();
        }
    }

    public void onEventMainThread(SpeedAlertEvent speedAlertEvent) {
        // Alerts arriving when no overspeed check is running are ignored.
        if (speedAlertEvent == null || checkOverSpeed == null) {
            return;
        }
        if (!speedAlertEvent.showAlertDialog) {
            dismissSpeedDialog();
        } else if (speedDialog == null && !isFinishing()) {
            // The alarm starts with the dialog; dismissSpeedDialog stops it again.
            checkOverSpeed.createPlayer();
            checkOverSpeed.startPlayer();
            speedDialog = new Dialog(this);
            speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            speedDialog.getWindow().setGravity(Gravity.CENTER);
            speedDialog.setContentView(R.layout.dialog_overspeedalert);
            // Not cancelable, so only OK, a false SpeedAlertEvent or stopSpeedCheck closes it.
            speedDialog.setCancelable(false);
            ((TextView) speedDialog.findViewById(R.id.text)).setText("Slow Down, You are  over speeding.");
            ((ImageView) speedDialog.findViewById(R.id.image)).setImageResource(R.drawable.speedalarm);
            speedDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSpeedDialog();
                }
            });
            speedDialog.show();
        }
    }

    private void dismissSpeedDialog() {
        if (checkOverSpeed != null) {
            // The player is stopped even when no dialog is showing.
            checkOverSpeed.stopPlayer();
        }
        if (speedDialog != null) {
            speedDialog.dismiss();
            speedDialog = null;
        }
    }

    private void stopSpeedCheck() {
        // The dialog and its alarm go first, then the timer, and the checker is dropped so a later
        // true AlertSpeedEvent builds a fresh one.
        dismissSpeedDialog();
        if (checkOverSpeed != null) {
            checkOverSpeed.stopTimer();
            checkOverSpeed = null;
        }
    }
}
