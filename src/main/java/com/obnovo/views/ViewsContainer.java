/*
 * Runs the driver's home screen, swapping child screens into R.id.parent_container and polling
 * SOAP services for the vehicle's current trip. Unless the metro shuttle flag is set, onStart
 * starts a chain: TripCheckTask schedules TripMonitorTask, which runs CheckTrip to resolve the
 * client code and URL or goes straight to getData, and getData queues GetTripDetails and
 * reschedules the next poll. getTripDetails parses into the static tripInfoList and leaves an
 * outcome code in the static current_cmd. GetTripDetails.onPostExecute reads that code on the main
 * thread to pick the map, the slider map or the accept popup. Clicks arrive, and titles, markers
 * and button states leave, as EventBus events.
 */
package com.obnovo.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.obnovo.R;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.AcceptTripClick;
import com.obnovo.model.AlertSpeedEvent;
import com.obnovo.model.AppLogoutEvent;
import com.obnovo.model.AppUpdateEvent;
import com.obnovo.model.ChangeMarkerEvent;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.CreateMarkerEvent;
import com.obnovo.model.DismissChatView;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.MenuClickItem;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.NotNowEvent;
import com.obnovo.model.OfficeNavigEvent;
import com.obnovo.model.QRScanShowEvent;
import com.obnovo.model.RefreshBtnClick;
import com.obnovo.model.RefreshClick;
import com.obnovo.model.RegistrationModel;
import com.obnovo.model.RouteListUpdate;
import com.obnovo.model.TitleSetEvent;
import com.obnovo.model.TollCaptureShowEvent;
import com.obnovo.model.TripInfo;
import com.obnovo.model.TripInfoList;
import com.obnovo.model.TripStatusMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.utils.TimerHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import static com.obnovo.model.ConstVariableIC.modeofdev;

public class ViewsContainer extends Fragment {
    /**
     * Outcome code of the latest getTripDetails run: ERROR,
     * NO_TRIPS_TO_DISPLAY_AND_REMOVE_EXISTING_TRIP, TRIP_MATCHES_DO_NOTHING, CHANGE_IN_TRIP_DATA
     * or DISPLAY_NEW_TRIP. It stays empty if an exception ends the run before a branch sets it. It
     * is written on the AsyncTask worker thread and read in GetTripDetails.onPostExecute, which
     * AsyncTask runs only after doInBackground has returned.
     */
    private static String current_cmd = "";
    /**
     * Trip data shared through this static reference. Only element 0 of its trip list is read or
     * compared here. onTripInfoDataClear assigns a new instance, so a reference taken before a
     * clear keeps pointing at the old object.
     */
    public static TripInfoList tripInfoList = new TripInfoList();
    /**
     * Poll interval in minutes, taken from TRIPREFRESH_TIME. getData multiplies it by 60 to get
     * seconds and timeReschedule multiplies by 1000, so the default 1 becomes 60,000 ms.
     */
    private static int tripRefreshTime = 1;
    private Context context;
    private final String TAG = "ViewsContainer Fragment";
    private CommonSharedPreferences preferenceManager;
    private LocationDataDBHelper locationDataDBHelper;


    /**
     * Drives periodic polling, and non-null means polling is active. initializeTimer creates it
     * only when it is null, onStop cancels and nulls it, and every timeReschedule call does
     * nothing while it is null.
     */
    private TimerHelper rescheduleTimer = null;
    private TripCheckTask tripCheckTask = null;
    /**
     * When true, TripMonitorTask skips the CheckTrip lookup and refreshes directly. CheckTrip sets
     * it when the client code is SINGLE_SITE or empty. A RefreshClick resets it to false, so a
     * manual refresh repeats the lookup.
     */
    private boolean isSingleSite = false;
    /**
     * Each of these references is non-null only while its screen is the current child. Every show
     * method nulls the others and returns early when its own is already set, so a repeated request
     * does not replace the screen again.
     */
    private Fragment metroshuttle = null;
    private Fragment map = null;
    private Fragment mapWithSlider = null;
    private Fragment acceptTrip = null;
    private Fragment infoStats = null;
    private Fragment infoDevice = null;
    private Fragment infoMyTrips = null;
    /**
     * Non-null from creation until its dismiss listener runs. This keeps repeated polls from
     * stacking a second accept dialog.
     */
    private Dialog acceptDialog = null;
    /**
     * Alert sound for the accept dialog, replayed by timerPlaySound. stopPlayer nulls both, so
     * createPlayer and repeatPlayer can start them again.
     */
    private MediaPlayer mPlayer = null;
    private Timer timerPlaySound = null, timerStopSound = null;
    private Fragment toolDeveloper = null;
    int tripCallCounter = 0;

    /* status flags */
    public static boolean isTripStarted = false;
    /**
     * Set by getTripDetails when the first trip's employee count differs between the held data and
     * the new response. GetTripDetails.onPostExecute then posts CreateMarkerEvent instead of
     * ChangeMarkerEvent. It is only recomputed when a trip was already held, so a first-time load
     * keeps the previous value.
     */
    public static boolean isTripEmployeeSizeChange = false;
    /**
     * Becomes true once an accepted trip's response carries DISPLAY_NAV_CAMPUS. Nothing here sets
     * it back to false.
     */
    public static boolean isKeyDisplayNavCampus = false;

    /**
     * Error text set by getTripDetails. GetTripDetails.onPostExecute shows it when current_cmd is
     * ERROR.
     */
    private String msgString;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context and builds the preference and location-database helpers here, before
        // onStart and the polling that reads them.
        this.context = context;
        preferenceManager = new CommonSharedPreferences(context);
        locationDataDBHelper = new LocationDataDBHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_container, container, false);
        // Debug logging throughout is gated on the statically imported modeofdev being Y.
        if (modeofdev.equals("Y")) {
            Log.e(TAG, "View Container Show View Container Fragment");
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The registration is guarded because onStart runs on every return to the foreground,
        // while unregistering happens only in onDestroy. The fragment therefore still receives
        // events while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        String metroShuttle = preferenceManager.getMetroShuttle();
        if (modeofdev.equals("Y")) {
            Log.e(TAG, "Metro Shuttle Show Metro Shuttle Flag : " + metroShuttle);
        }
        // With the metro shuttle flag on, the trip timer is not started at all. Otherwise
        // initializeTimer begins polling, and because onStop discards the timer, each later
        // onStart starts a new one.
        if ("Y".equalsIgnoreCase(metroShuttle)) {
            if (modeofdev.equals("Y")) {
                Log.e(TAG, "Metro Shuttle Show Metro Shuttle 1");
            }
            showMetroShuttle();
        } else {
            initializeTimer();
        }
        // Posting HM routes back into onEvent(MenuClickItem), which picks the metro shuttle, the
        // slider map or the plain map from the flags and the held trip list.
        EventBus.getDefault().post(new MenuClickItem("HM"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        // Cancelling and nulling here ends the poll cycle. Later timeReschedule calls from
        // AsyncTasks still running then do nothing, and the next onStart builds a fresh
        // TimerHelper.
        if (rescheduleTimer != null) {
            rescheduleTimer.cancel();
            rescheduleTimer.purge();
            rescheduleTimer = null;
        }
        super.onStop();
    }

    // Called when the Fragment's View has been detached.
    public void onDestroyView() {
        super.onDestroyView();
    }


    // Called when the fragment is no longer in use. This is called after onStop() and before onDetach().
    public void onDestroy() {
        // Stops the alert sound first so its Timer does not keep replaying after the fragment is
        // gone, then drops the EventBus registration made in onStart.
        stopPlayer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // Called when the Fragment has been detached from its parent Activity.
    public void onDetach() {
        super.onDetach();
    }


    public void onEvent(AcceptTripClick acceptTripClick) {
        // Handles the buttons of the accept dialog, which post this event instead of acting
        // directly. Accept passes the route number, vehicle number and client URL to
        // PostAcceptTripTask, the order its doInBackground reads them. Not Now stores a flag that
        // makes later polls skip the popup and announces it with NotNowEvent. An event with both
        // flags false does nothing.
        if (acceptTripClick == null || preferenceManager == null) {
            return;
        }
        if (acceptTripClick.isAccepted()) {
            new PostAcceptTripTask().execute(acceptTripClick.getRouteNumber(), preferenceManager.getVehicleNumber(), preferenceManager.getClientURL());
        }
        if (acceptTripClick.isNotNow()) {
            preferenceManager.setNotNow(true); // Set Shared Preference
            EventBus.getDefault().post(new NotNowEvent(true));
        }
    }

    // Method to Refresh Java Timer
    public void onEvent(RefreshClick refreshClick) {
        // A refresh clears isSingleSite so the next TripMonitorTask goes through CheckTrip again.
        // It also reschedules the timer with 1 second (1000 ms) instead of the normal interval.
        if (refreshClick != null) {
            if (refreshClick.isRefresh()) {
                isSingleSite = false; // Set this flag to false to logic be inside
                timeReschedule(1L);
            }
        }
    }

    public void onEvent(MenuClickItem menuClickItem) {
        if (menuClickItem == null) {
            return;
        }
        // Codes not listed are ignored. HM chooses the home screen: the metro shuttle when that
        // flag is Y, the slider map when a trip is both accepted and held in tripInfoList, and the
        // plain map otherwise.
        switch (menuClickItem.getItemClicked()) {
            case "MT":
                myTrips();
                break;
            case "MS":
                myStats();
                break;
            case "DI":
                deviceInfo();
                break;
            case "HM":
                String metroShuttle = preferenceManager.getMetroShuttle();
                if (modeofdev.equals("Y")) {
                    Log.e(TAG, "Metro Shuttle Show Metro Shuttle Flag : " + metroShuttle);
                }
                if ("Y".equalsIgnoreCase(metroShuttle)) {
                    if (modeofdev.equals("Y")) {
                        Log.e(TAG, "Metro Shuttle Show Metro Shuttle 2");
                    }
                    showMetroShuttle();
                } else {
                    int tripListSize = tripInfoList.getTripInofList().size();
                    if (preferenceManager.getTripAccepted() && tripListSize > 0) {
                        showMapWithSlider();
                    } else {
                        showMap();
                    }
                }
                break;
            case "CLR":
                // CLR drops the held trip and the accepted flag without changing the screen.
                onTripEndClearTripInfoValues();
                break;
            case "DEV":
                toolDeveloper();
                break;
        }
    }

    private void showMetroShuttle() {
        acceptTrip = null;
        map = null;
        mapWithSlider = null;
        infoStats = null;
        infoDevice = null;
        toolDeveloper = null;
        infoMyTrips = null;
        TitleSetEvent titleSetEvent = new TitleSetEvent("METRO SHUTTLE");
        // The title is posted before the early return, so the toolbar title is refreshed even when
        // the shuttle screen is already in place.
        EventBus.getDefault().post(titleSetEvent);
        if (metroshuttle != null) {
            return;
        }
        metroshuttle = null;
        metroshuttle = new MetroShuttle();
        FragmentManager frgManager = getChildFragmentManager();
        if (frgManager == null) {
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state. Screens here are switched from AsyncTask callbacks and EventBus events that can
        // arrive at any time.
        frgManager.beginTransaction().replace(R.id.parent_container, metroshuttle).commitAllowingStateLoss();
    }

    private void showAcceptTrip() {
        // The AppUpdateEvent with a null version and a true flag is posted on every popup attempt.
        // The dialog itself is built only while DrawerActivity.isActivityOpen is true, so a poll
        // made in the background shows nothing and a later poll tries again.
        EventBus.getDefault().post(new AppUpdateEvent(null, null, true));
        if (DrawerActivity.isActivityOpen) {
            showAcceptTripDialog();
        }
    }

    private void showAcceptTripDialog() {
        // Returning when a dialog already exists keeps repeated polls from opening a second copy.
        // A null context means the fragment is not attached.
        if (acceptDialog != null || context == null) {
            return;
        }
        acceptDialog = new Dialog(context);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons dismiss
        // it.
        acceptDialog.setCancelable(false);
        acceptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        acceptDialog.setContentView(R.layout.fragment_accept_trip);

        Window window = acceptDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView dateAndTime = (TextView) acceptDialog.findViewById(R.id.date_and_time);
        TextView emplTotal = (TextView) acceptDialog.findViewById(R.id.emptotal);
        TextView area = (TextView) acceptDialog.findViewById(R.id.area);
        TextView pickOrDrop = (TextView) acceptDialog.findViewById(R.id.pickordropLabel);
        TextView pickOrDropAddress = (TextView) acceptDialog.findViewById(R.id.pickordropAddress);
        // All fields come from element 0 of the held trip list, so this is only reached when that
        // list is non-empty. Shift type A swaps the count icon, P is labelled Pickup, and any
        // other value is labelled Drop.
        final String routeNumber = tripInfoList.getTripInofList().get(0).getRouteNo();
        dateAndTime.setText(tripInfoList.getTripInofList().get(0).getTrip_start_time());
        emplTotal.setText("" + tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size());
        if ("A".equalsIgnoreCase(tripInfoList.getTripInofList().get(0).getShiftType())) {
            emplTotal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locs_32, 0, 0, 0);
        }
        String rideType = tripInfoList.getTripInofList().get(0).getShiftType().equalsIgnoreCase("P") ? "Pickup" : "Drop";
        pickOrDrop.setText("DIRECTION : " + rideType + "\n" + "ID : " + routeNumber);
        // The FROM line shows the trip end time field, which parseEmployeeData fills from
        // TRIP_LOCATION. The TO line shows TO_LOCATION.
        area.setText(Html.fromHtml("<font color='#9a9a9a'>FROM</font> <br/><br/>" + tripInfoList.getTripInofList().get(0).getTrip_end_time()));
        pickOrDropAddress.setText(Html.fromHtml("<font color='#9a9a9a'>TO</font> <br/><br/>" + tripInfoList.getTripInofList().get(0).getToLocation()));

        // Button Accept
        Button btnAccept = (Button) acceptDialog.findViewById(R.id.btn_accept);
        // Both buttons stop the sound, post AcceptTripClick for onEvent(AcceptTripClick) to act
        // on, and then dismiss the dialog.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer(); //Stop Alert
                EventBus.getDefault().post(new AcceptTripClick(true, false, routeNumber));
                if (acceptDialog != null) {
                    acceptDialog.dismiss();
                }
            }
        });

        // Button notNow
        Button btnNotNow = (Button) acceptDialog.findViewById(R.id.btn_notnow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer(); //Stop Alert
                EventBus.getDefault().post(new AcceptTripClick(false, true, routeNumber));
                if (acceptDialog != null) {
                    acceptDialog.dismiss();
                }
            }
        });
        // This listener is the only place acceptDialog is cleared. After either button, the next
        // poll may therefore show the popup again.
        acceptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPlayer(); // Stop Alert
                acceptDialog = null;
            }
        });
        if (acceptDialog != null) {
            acceptDialog.show();
            // The sound starts only after show(). createPlayer returns early if a player already
            // exists.
            createPlayer();
        }
    }

    private void createPlayer() {
        if (mPlayer != null) {
            return;
        }
        if (context != null) {
            // MediaPlayer.create builds the player from the raw resource. Exceptions from prepare
            // are only logged, and repeatPlayer is called either way.
            mPlayer = MediaPlayer.create(context, R.raw.newtrip);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.prepare();
            } catch (Exception e) {
                Log.e("MediaPlayer", "Error : " + e.toString());
            }
            repeatPlayer();
        }

    }

    private void repeatPlayer() {
        if (timerPlaySound != null) {
            return;
        }
        timerPlaySound = new Timer();
        TimerTask playSoundTask = new TimerTask() {
            public void run() {
                startPlay();
            }
        };
        // First play is 1000 ms after the dialog appears, then every 7000 ms (at 1 s, 8 s, 15 s
        // and so on) until stopPlayer cancels the Timer. startPlay runs on the Timer's own thread,
        // not the main thread.
        timerPlaySound.schedule(playSoundTask, 1000, 7000);
    }

    private void startPlay() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.start();
    }


    private void stopPlayer() {
        // Each step checks for null, so it can run when nothing is playing. Nulling all three
        // fields afterwards lets repeatPlayer and createPlayer pass their guards the next time.
        if (timerPlaySound != null) {
            timerPlaySound.cancel();
            timerPlaySound.purge();
        }
        if (timerStopSound != null) {
            timerStopSound.cancel();
            timerStopSound.purge();
        }
        if (mPlayer != null) {
            mPlayer.stop();
        }
        timerPlaySound = null;
        timerStopSound = null;
        mPlayer = null;
    }

    private void showMap() {
        // Both map screens stop the alert sound before swapping. In GetTripDetails.onPostExecute,
        // showMap runs just before showAcceptTrip, so the stop happens before a new popup starts
        // the sound.
        stopPlayer();
        acceptTrip = null; // Set null to other fragment
        mapWithSlider = null;
        infoStats = null;
        infoDevice = null;
        infoMyTrips = null;
        toolDeveloper = null;
        metroshuttle = null;
        TitleSetEvent titleSetEvent = new TitleSetEvent("YOUR LOCATION");
        EventBus.getDefault().post(titleSetEvent);
        if (map != null) {
            return;
        }
        map = null;
        map = new Map();
        FragmentManager frgManager = getChildFragmentManager();
        if (frgManager == null) {
            return;
        }
        frgManager.beginTransaction().replace(R.id.parent_container, map).commitAllowingStateLoss();
    }

    private void showMapWithSlider() {
        // Tells DrawerActivity the map view is up. When the slider is already showing, only
        // RouteListUpdate is posted, so the existing screen is told of the route list change
        // instead of being replaced.
        DrawerActivity.isMapView = true;
        stopPlayer();
        map = null;
        acceptTrip = null; // Set null to other fragment
        infoStats = null;
        infoDevice = null;
        infoMyTrips = null;
        toolDeveloper = null;
        metroshuttle = null;
        TitleSetEvent titleSetEvent = new TitleSetEvent("TRIP DETAILS");
        EventBus.getDefault().post(titleSetEvent);
        if (mapWithSlider != null) {
            EventBus.getDefault().post(new RouteListUpdate(true));
            return;
        }
        FragmentManager frgManager = getChildFragmentManager();
        if (frgManager == null) {
            return;
        }
        mapWithSlider = new MapWithSlider();
        frgManager.beginTransaction().replace(R.id.parent_container, mapWithSlider).commitAllowingStateLoss();
        // Status and marker events go out 1500 ms after the commit rather than immediately, giving
        // the newly committed child time to be attached before they arrive.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                triggerTripStatus();
                EventBus.getDefault().post(new ChangeMarkerEvent(true));
            }
        }, 1500);
    }

    private void myTrips() {
        acceptTrip = null;
        map = null;
        mapWithSlider = null;
        infoStats = null;
        infoDevice = null;
        toolDeveloper = null;
        metroshuttle = null;
        if (infoMyTrips != null) {
            return; // To avoid relaunching the same fragment again & again
        }
        // Unlike the map screens, the My Trips, Device Info, Stats and developer screens post no
        // title and do not stop the alert sound.
        infoMyTrips = new MyTrips();
        FragmentManager frgManager = getChildFragmentManager();
        frgManager.beginTransaction().replace(R.id.parent_container, infoMyTrips).commitAllowingStateLoss();
    }

    private void deviceInfo() {
        acceptTrip = null;
        map = null;
        mapWithSlider = null;
        infoStats = null;
        infoMyTrips = null;
        toolDeveloper = null;
        metroshuttle = null;
        if (infoDevice != null) {
            return; // To avoid relaunching the same fragment again & again
        }
        infoDevice = new DeviceInfo();
        FragmentManager frgManager = getChildFragmentManager();
        frgManager.beginTransaction().replace(R.id.parent_container, infoDevice).commitAllowingStateLoss();
    }

    private void myStats() {
        acceptTrip = null;
        map = null;
        mapWithSlider = null;
        infoDevice = null;
        infoMyTrips = null;
        toolDeveloper = null;
        metroshuttle = null;
        if (infoStats != null) {
            return; // To avoid relaunching the same fragment again & again
        }
        infoStats = new MyStats();
        FragmentManager frgManager = getChildFragmentManager();
        frgManager.beginTransaction().replace(R.id.parent_container, infoStats).commitAllowingStateLoss();
    }

    private void toolDeveloper() {
        acceptTrip = null;
        map = null;
        mapWithSlider = null;
        infoDevice = null;
        infoMyTrips = null;
        infoStats = null;
        metroshuttle = null;
        if (toolDeveloper != null) {
            return; // To avoid relaunching the same fragment again & again
        }
        toolDeveloper = new ToolDeveloper();
        FragmentManager frgManager = getChildFragmentManager();
        frgManager.beginTransaction().replace(R.id.parent_container, toolDeveloper).commitAllowingStateLoss();
    }

    private void startLoop() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Stop the loop once the activity is gone
                        if (getActivity() != null && getActivity().getBaseContext() != null) {
                            getData();
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                        }
                    }
                });
            }
        }, 10000, 1000 * 60 * 5); // delay, timer Interval
    }

    private void initializeTimer() {
        // Runs only when no timer exists, so repeated onStart calls with no onStop in between do
        // not start a second chain. TripCheckTask only schedules the first TripMonitorTask 1000 ms
        // out. Later runs depend on the timeReschedule calls made in getData and CheckTrip.
        if (rescheduleTimer == null) {
            rescheduleTimer = new TimerHelper();
            tripCheckTask = new TripCheckTask(); // Load Single Time Here
            tripCheckTask.execute();
        }
    }

    private void timeReschedule(long seconds) {
        // Takes seconds and passes milliseconds. For example, 15 becomes 15000, and a refresh time
        // of 2 minutes arrives as 120 and becomes 120000. Zero is ignored, and nothing happens
        // once onStop has nulled the timer.
        if (modeofdev.equals("Y")) {
            Log.e(TAG, "Timer Reschedule interval " + (seconds * 1000));
        }
        if (seconds == 0) {
            return;
        }
        if (rescheduleTimer != null) {
            rescheduleTimer.reschedule(seconds * 1000);
        }
    }

    private String checkTrip() {
        // Runs on CheckTrip's worker thread and returns the raw CheckTrips result. That is the
        // response string, the text of any exception, or null when the fragment is detached or no
        // stored registration exists. CheckTrip parses whatever comes back as JSON, so exception
        // text ends in its JSONException branch and a 15-second retry.
        if (modeofdev.equals("Y")) {
            Log.e(TAG, " checkTrip() ");
        }
        if (preferenceManager == null || context == null) {
            return null;
        }
        String vehicleNumberSP = "";
        String clientCodeSP = "";
        if ("".equalsIgnoreCase(preferenceManager.getVehicleNumber())) {
            vehicleNumberSP = "";
        } else {
            vehicleNumberSP = preferenceManager.getVehicleNumber();
        }
        if ("".equalsIgnoreCase(preferenceManager.getClientCode())) {
            clientCodeSP = "";
        } else {
            clientCodeSP = preferenceManager.getClientCode();
        }

        // Only when both stored values are empty does it fall back to the saved registration JSON,
        // copying each non-empty field into preferences for later calls. A registration that
        // parses to null clears cached data through DrawerActivity.
        if ("".equalsIgnoreCase(vehicleNumberSP) && "".equalsIgnoreCase(clientCodeSP)) {
            String jsonContent = PreferenceUtils.newInstance().getValue(context);
            if (jsonContent == null) {
                return null;
            }
            Gson gson = new Gson();
            RegistrationModel registrationModel = gson.fromJson(jsonContent, RegistrationModel.class);
            if (registrationModel != null) {
                vehicleNumberSP = registrationModel.getVechileno();
                if (vehicleNumberSP != null && vehicleNumberSP.length() > 0) {
                    preferenceManager.setVehicleNumber(vehicleNumberSP);
                }
                clientCodeSP = registrationModel.getClientcode();
                if (clientCodeSP != null && clientCodeSP.length() > 0) {
                    preferenceManager.setClientCode(clientCodeSP);
                }
            } else {
                DrawerActivity.getInstance().clearCacheData(context);
            }
        }
        String response = null;
        String SOAP_ACTION = "http://tempuri.org/CheckTrips";
        String METHOD_NAME = "CheckTrips";
        String NAMESPACE = "http://tempuri.org/";
        String URL = "http://service.example/TMSClientDriverURL/Service.asmx";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("SignatureKey");
        pi1.setValue("YOUR_SIGNATURE_KEY");
        pi1.setType(String.class);
        request.addProperty(pi1);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("VehicleNumber");
        pi2.setValue(vehicleNumberSP);
        pi2.setType(String.class);
        request.addProperty(pi2);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("ClientCode");
        // The client code is sent upper-cased and trimmed, so " ab12 " goes out as "AB12". The
        // vehicle number is sent as stored.
        pi3.setValue(clientCodeSP.toUpperCase().trim());
        pi3.setType(String.class);
        request.addProperty(pi3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transportSE = new HttpTransportSE(URL);
        try {
            transportSE.debug = true;
            transportSE.call(SOAP_ACTION, envelope);
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            response = result.toString();

        } catch (Exception e) {
            // An unresolvable host is also announced to the rest of the app through NetworkMsg.
            // The exception text is still returned as the response.
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            response = e.toString();
        }
        if (modeofdev.equals("Y")) {
            Log.e(TAG, "Check Trip Request: " + request.toString() + "\n" + "Check Trip Response: " + response);
        }
        return response;
    }

    private void getData() {
        if (preferenceManager == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // Queues GetTripDetails and then reschedules the next poll at once, before the request has
        // finished. The interval therefore comes from the TRIPREFRESH_TIME of the previous
        // response: with a stored value of 3, the next poll is set 180 seconds out. Nothing
        // happens until onAttach has set the preference helper and context.
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        Date resultdate = new Date(time);

        if (modeofdev.equals("Y")) {
            Log.e(TAG, "createData() Enter at " + sdf.format(resultdate));
        }

        // Vehicle number first, then client URL, the order GetTripDetails.doInBackground reads
        // them.
        new GetTripDetails().execute(preferenceManager.getVehicleNumber(), preferenceManager.getClientURL());
        if (rescheduleTimer != null) {
            timeReschedule(tripRefreshTime * 60); // Refresh Timer Here
        }
    }

    private void triggerOfficeNavigation(final String officeNavigStatusMsg) {
        // Called from getTripDetails on a worker thread, so the event is posted from the UI
        // thread. Only YES, in any case, sends true.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if ("YES".equalsIgnoreCase(officeNavigStatusMsg)) {
                    EventBus.getDefault().post(new OfficeNavigEvent(true));
                } else {
                    EventBus.getDefault().post(new OfficeNavigEvent(false));
                }
            }
        });
    }

    private void triggerTripStatus() {
        // Posts the status of the first held trip. A null or empty list posts nothing.
        if (tripInfoList == null || tripInfoList.getTripInofList().size() == 0) {
            return;
        }
        String tripStatusMsg = tripInfoList.getTripInofList().get(0).getTripStatus();
        EventBus.getDefault().post(new TripStatusMsg(tripStatusMsg));
    }

    private void onTripEndClearTripInfoValues() {
        // Used when a trip ends or the server reports none. Besides emptying tripInfoList, it
        // clears the accepted flag, so the next new trip raises the accept popup again unless Not
        // Now is set.
        onTripInfoDataClear();
        if (preferenceManager != null) {
            preferenceManager.setTripAccepted(false);
        }
    }

    private void onTripInfoDataClear() {
        // Clear Old Data :
        tripInfoList.setEmplGPSMap(null);
        // The old instance's lists and map are nulled before the static field gets a new
        // TripInfoList. Readers of the field after this see the new instance.
        tripInfoList.setTripIDList(null);
        tripInfoList.setTripInofList(null);
        tripInfoList = null;
        tripInfoList = new TripInfoList();
    }

    /* Get Trip Data */
    public boolean getTripDetails(String vehNum, String bURL) {
        // Runs on GetTripDetails' worker thread. Results reach the caller through current_cmd,
        // msgString and the static tripInfoList rather than the return value, which is false on
        // every path. Resetting current_cmd first means an exception before any branch leaves it
        // empty, so onPostExecute takes none of its command-specific actions.
        current_cmd = "";
        String TAG = "GetTMSRouteList";
        String SOAP_ACTION = "PROTMSWebService/GetTMSRouteList";
        String METHOD_NAME = "GetTMSRouteList";
        String NAMESPACE = "PROTMSWebService";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        boolean isSameRoute = false;
        // The session ID is a random four-digit number from 1000 to 9999: Math.random() times 9000
        // lies in [0, 9000), truncation gives 0 to 8999, and 1000 is added. The signature encrypts
        // "vehicle|method|session", such as "KA01AB1234|GetTMSRouteList|4821", so every call
        // carries a new key.
        int randomPIN = (int) (Math.random() * 9000) + 1000;
        String sessionID = "" + randomPIN;
        TrippleDes des = null;
        try {
            des = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = "" + vehNum + "|" + METHOD_NAME + "|" + sessionID;
        String key = des.encrypt(str);


        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("SESSION_ID");
        pi1.setValue(sessionID);
        pi1.setType(String.class);
        request.addProperty(pi1);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("SIGNATURE_KEY");
        pi2.setValue(key);
        pi2.setType(String.class);
        request.addProperty(pi2);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("DemoMode");
        pi3.setValue("N");
        pi3.setType(String.class);
        request.addProperty(pi3);

        PropertyInfo pi4 = new PropertyInfo();
        pi4.setName("VehicleNumber");
        pi4.setValue(vehNum);
        pi4.setType(String.class);
        request.addProperty(pi4);

        PropertyInfo pi5 = new PropertyInfo();
        pi5.setName("App");
        pi5.setValue("COMMUTE");
        pi5.setType(String.class);
        request.addProperty(pi5);


        if (modeofdev.equals("Y")) {
            Log.e(this.TAG, "Tripdetails REQUEST : " + request.toString());
        }
        String response = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transportSE = new HttpTransportSE(bURL);
        try {
            transportSE.debug = true;
            transportSE.call(SOAP_ACTION, envelope);
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            if (modeofdev.equals("Y")) {
                Log.e(this.TAG, "Tripdetails RESULT : " + result.toString());
            }
            response = result.toString();

            // Failures the server reports as plain text are caught before JSON parsing: an empty
            // body, exactly "Invalid Signature Key", or a body containing "No Routes found for the
            // period". Each sets ERROR and a message for the snackbar, and none changes the held
            // trip data.
            if (response == null || response.length() == 0) {
                current_cmd = "ERROR";
                msgString = "Server may be down or No Data available";
                return false;
            }

            if (response.equalsIgnoreCase("Invalid Signature Key")) {
                current_cmd = "ERROR";
                msgString = "Invalid Signature Key ";
                return false;
            }
            if (response.contains("No Routes found for the period")) {
                msgString = "No Routes found for the period";
                current_cmd = "ERROR";
                return false;
            }
            if (preferenceManager == null) {
                msgString = "PreferenceManager Object Fail";
                current_cmd = "ERROR";
                return false;
            }
            if (tripInfoList == null) {
                msgString = "TripList Object Fail";
                current_cmd = "ERROR";
                return false;
            }

            /** Start Parsing Process Here */
            String alertOverSpeed = "NO", captureCabPhoto = "NO", navigationDisplay = "NO";
            String tripCountStr = "0";
            String otpMode = "OTP";

            // read the response
            String acceptedTrip = "Dummy", oldRouteNo = "";

            JSONObject jsonObject = new JSONObject(response);

            // Speed Alert
            alertOverSpeed = jsonObject.getJSONObject("TRIPINFO").isNull("ALERT_OVERSPEED") ? "NO" : jsonObject.getJSONObject("TRIPINFO").getString("ALERT_OVERSPEED");
            // A missing, null or empty ALERT_OVERSPEED counts as NO. The value is stored first and
            // read back from preferences to decide the AlertSpeedEvent flag, so only YES in any
            // case turns the alert on.
            if (alertOverSpeed.length() == 0) {
                alertOverSpeed = "NO";
            }
            preferenceManager.setSpeedAlertFlag(alertOverSpeed);
            if ("YES".equalsIgnoreCase(preferenceManager.getSpeedAlertFlag())) {
                EventBus.getDefault().post(new AlertSpeedEvent(context, true));
            } else {
                EventBus.getDefault().post(new AlertSpeedEvent(context, false));
            }

            // Capture Cab Photo
            captureCabPhoto = jsonObject.getJSONObject("TRIPINFO").isNull("CAPTURE_VEHICLE_PHOTO") ? "NO" : jsonObject.getJSONObject("TRIPINFO").getString("CAPTURE_VEHICLE_PHOTO");
            preferenceManager.setCabPhotoCapture(captureCabPhoto);

            // Only TRIPINFO.TRIP holds trip data, and only its first element is used, both here
            // and in parseEmployeeData.
            JSONArray jsonArray = jsonObject.getJSONObject("TRIPINFO").getJSONArray("TRIP");

            if (jsonArray.length() > 0) {
                // For an accepted trip, the route number, the toll button and the
                // campus-navigation choice come from the first element. Otherwise the route id is
                // cleared and the toll button hidden. An empty TRIP array changes none of these.
                acceptedTrip = jsonArray.getJSONObject(0).isNull("ACCEPTED_TRIP") ? "NO" : jsonArray.getJSONObject(0).getString("ACCEPTED_TRIP");
                if ("YES".equalsIgnoreCase(acceptedTrip)) {
                    preferenceManager.setTripAccepted(true);
                    oldRouteNo = jsonArray.getJSONObject(0).isNull("ROUTENO") ? "" : jsonArray.getJSONObject(0).getString("ROUTENO");
                    if (oldRouteNo != null && oldRouteNo.length() > 0) {
                        preferenceManager.setTripRouteId(oldRouteNo);
                        if (modeofdev.equals("Y")) {
                            Log.e(this.TAG, "Trip Set RouteNo Is : " + preferenceManager.getTripRouteId());
                        }
                    }
                    String tollDisplay = jsonArray.getJSONObject(0).isNull("DISPLAY_TOLL") ? "NO" : jsonArray.getJSONObject(0).getString("DISPLAY_TOLL");
                    // Set Value To SharePreference of Toll Display
                    preferenceManager.setTripTOllCaptureDisplay(tollDisplay);
                    showTollCaptureBtn(tollDisplay);

                    // Display Navigate To Campus
                    String navigCampusDisplay = jsonArray.getJSONObject(0).isNull("DISPLAY_NAV_CAMPUS") ? "NO" : jsonArray.getJSONObject(0).getString("DISPLAY_NAV_CAMPUS");
                    // The navigation event is only sent when DISPLAY_NAV_CAMPUS is present. A
                    // missing key leaves the previous navigation state alone rather than sending
                    // false.
                    if (!jsonArray.getJSONObject(0).isNull("DISPLAY_NAV_CAMPUS")) {
                        isKeyDisplayNavCampus = true;
                        triggerOfficeNavigation(navigCampusDisplay);
                    }

                } else {
                    preferenceManager.setTripRouteId("");
                    preferenceManager.setTripAccepted(false);
                    showTollCaptureBtn("NO");
                    preferenceManager.setTripTOllCaptureDisplay("NO");
                }
            }

            // DISPLAY_QR from getTMSRouteList
            String displayQR = jsonObject.getJSONObject("TRIPINFO").isNull("DISPLAY_QR") ? "N" : jsonObject.getJSONObject("TRIPINFO").getString("DISPLAY_QR");
            // DISPLAY_QR defaults to N rather than the NO used by the other flags, and is posted
            // on every successful parse.
            showQRScanBtn(displayQR);

            // Display Trip chat: YES / NO
            // And set DrawerActivity.isTripChat flag
            JSONArray tripArray = jsonObject.getJSONObject("TRIPINFO").getJSONArray("TRIP");
            // An empty TRIP array yields an empty object, so TRIP_CHAT reads as absent and
            // DrawerActivity.isTripChat keeps its value. Any value other than YES turns chat off.
            // If a trip has already started, it also posts DismissChatView and zeroes the chat
            // count.
            JSONObject tripObj = tripArray.length() > 0 ? tripArray.getJSONObject(0) : new JSONObject();
            String tripChat = "";
            if (!tripObj.isNull("TRIP_CHAT")) {
                tripChat = tripObj.getString("TRIP_CHAT");
                if ("YES".equalsIgnoreCase(tripChat)) {
                    DrawerActivity.isTripChat = true;
                } else {
                    DrawerActivity.isTripChat = false;
                    if(DrawerActivity.isTripStarted) {
                        EventBus.getDefault().post(new DismissChatView(true));
                        DrawerActivity.currentChatCount = 0;
                    }
                }
            }

            // Helpdesk_NUMBER
            if (!jsonObject.getJSONObject("TRIPINFO").isNull("HELPDESK_NUMBER")) {
                String helpDeskNumber = jsonObject.getJSONObject("TRIPINFO").getString("HELPDESK_NUMBER");
                preferenceManager.setHelpDeskNumber(helpDeskNumber);
            }

            // Helpdesk_NUM
            if (!jsonObject.getJSONObject("TRIPINFO").isNull("HELPDESK_NUM")) {
                // When both HELPDESK_NUMBER and HELPDESK_NUM are present, this second write wins,
                // so HELPDESK_NUM takes precedence.
                String helpDeskNumber = jsonObject.getJSONObject("TRIPINFO").getString("HELPDESK_NUM");
                preferenceManager.setHelpDeskNumber(helpDeskNumber);
            }

            // Get OTP MODE
            String otpModeStr = "OTP";
            if (!jsonObject.getJSONObject("TRIPINFO").isNull("OTP_MODE")) {
                otpModeStr = jsonObject.getJSONObject("TRIPINFO").getString("OTP_MODE");
                otpMode = otpModeStr;
            }
            // Employee rating is on when TRIPINFO.RATE_EMPLOYEE says so or when the first trip's
            // RATE_EMPLOYEE is YES. A trip-level NO cannot turn off a global YES. Global NO with
            // trip YES gives YES, and global YES with trip NO stays YES.
            String globalRateEmployee = "NO";
            if (!jsonObject.getJSONObject("TRIPINFO").isNull("RATE_EMPLOYEE")) {
                globalRateEmployee = jsonObject.getJSONObject("TRIPINFO").getString("RATE_EMPLOYEE");
            }
            String localRateEmplString = "NO";
            JSONArray tripJSONArray = jsonObject.getJSONObject("TRIPINFO").getJSONArray("TRIP");
            JSONObject jsonTripObject = tripJSONArray.length() > 0 ? tripJSONArray.getJSONObject(0) : new JSONObject();
            if (!jsonTripObject.isNull("RATE_EMPLOYEE")) {
                localRateEmplString = jsonTripObject.getString("RATE_EMPLOYEE");
                if ("YES".equalsIgnoreCase(localRateEmplString)) {
                    globalRateEmployee = "YES";
                }
            }
            // DISPLAY_NAVIGATION is judged by presence only. Any non-null value, including NO,
            // sets navigationDisplay to YES, which parseEmployeeData copies into every employee's
            // hide-navigate setting.
            if (!jsonObject.getJSONObject("TRIPINFO").isNull("DISPLAY_NAVIGATION")) {
                navigationDisplay = "YES";
            }

            // Get TRIP COUNT
            tripCountStr = jsonObject.getJSONObject("TRIPINFO").isNull("TRIPCOUNT") ? "0" : jsonObject.getJSONObject("TRIPINFO").getString("TRIPCOUNT");

            // Get REFRESH TIME
            String tripRefreshDelay = jsonObject.getJSONObject("TRIPINFO").isNull("TRIPREFRESH_TIME") ? "1" : jsonObject.getJSONObject("TRIPINFO").getString("TRIPREFRESH_TIME");
            if(tripRefreshDelay != null && tripRefreshDelay.length() > 0){
                tripRefreshTime = Integer.valueOf(tripRefreshDelay); // String to Integer
            } else {
                tripRefreshTime = 1;
            }
            // Get TRIP START STATUS
            isTripStarted = !"NO".equalsIgnoreCase(jsonObject.getJSONObject("TRIPINFO").getString("TRIP_STARTED")) ? true : false;

            // Any TRIP_STARTED value other than NO, in any case, counts as started. TRIP_STARTED,
            // DRIVER_NAME and DRIVER_NUMBER are read with getString and no null check, so a
            // response missing one throws JSONException into the outer catch.
            String driverName = jsonObject.getJSONObject("TRIPINFO").getString("DRIVER_NAME");
            preferenceManager.setDriverName(driverName);

            String driverMobile = jsonObject.getJSONObject("TRIPINFO").getString("DRIVER_NUMBER");
            preferenceManager.setDriverMobileNumber(driverMobile);

            // Driver name, number and vehicle type must be stored before parseEmployeeData runs.
            // It copies the first two from preferences into the trip, and the vehicle type decides
            // whether employees are read as EMP_n or POINT_n.
            String vehicleType = jsonObject.getJSONObject("TRIPINFO").isNull("VEH_TYPE") ? "" : jsonObject.getJSONObject("TRIPINFO").getString("VEH_TYPE");
            preferenceManager.setVehicleType(vehicleType);

            /** ====End Parsing Process Here===== */

            if (tripCountStr == null || tripCountStr.trim().length() == 0) {
                // A blank TRIPCOUNT is treated as 0. Only an exact 0 after trimming means no
                // trips; any other text, even a non-number, goes on to the trip branches.
                tripCountStr = "0";
            }

            try {
                if (tripCountStr.trim().equals("0")) {
                    // With no trips, everything tied to the old trip is reset: held trip data,
                    // accepted flag, route id, toll button, chat state and the stored location
                    // rows. The app-version check is made only on this path, when the driver has
                    // no trip.
                    current_cmd = "NO_TRIPS_TO_DISPLAY_AND_REMOVE_EXISTING_TRIP";
                    onTripEndClearTripInfoValues();
                    preferenceManager.setTripRouteId("");
                    showTollCaptureBtn("NO");
                    // Latest app version
                    String latestAppVersion = jsonObject.getJSONObject("TRIPINFO").isNull("VERSION") ? null : jsonObject.getJSONObject("TRIPINFO").getString("VERSION");
                    if (latestAppVersion != null && latestAppVersion.length() > 0) {
                        EventBus.getDefault().post(new AppUpdateEvent(latestAppVersion, context, false));
                    }
                    DrawerActivity.currentChatCount = 0;
                    DrawerActivity.isTripChat = false;
                    /* PolledDB Data Clear */
                    pollDBHoldDataClear();
                } else if (tripInfoList.getTripInofList().size() >= 1) {
                    // A trip is already held, so the new response is parsed and compared field by
                    // field. A difference replaces the held lists with the new ones after a clear.
                    // A match leaves the held objects untouched.
                    Log.e(TAG, ""+TAG+"  Old TripIno DATA  Size : " + tripInfoList.getTripInofList().size());
                    TripInfoList tripInfoListNew = parseEmployeeData(jsonArray, otpMode, navigationDisplay, globalRateEmployee);
                    Log.e(TAG, ""+TAG+"  Current TripIno DATA  Size : " + tripInfoListNew.getTripInofList().size());
                    /*  Store i.e Is Current & Last Size Change */
                    if (tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size() != tripInfoListNew.getTripInofList().get(0).getEmplTripDetailsArrayList().size()) {
                        isTripEmployeeSizeChange = true;
                    } else {
                        isTripEmployeeSizeChange = false;
                    }
                    isSameRoute = compareTripData(tripInfoList, tripInfoListNew);

                    Log.e(this.TAG, ""+TAG+"  Current & Old TripIno DATA  isSame : " + isSameRoute);

                    if (isSameRoute) {

                        current_cmd = "TRIP_MATCHES_DO_NOTHING";


                    } else {

                        current_cmd = "CHANGE_IN_TRIP_DATA";
                        onTripInfoDataClear();
                        tripInfoList.setTripIDList(tripInfoListNew.getTripIDList());
                        tripInfoList.setTripInofList(tripInfoListNew.getTripInofList());
                        tripInfoList.setEMPLYGPSMap(tripInfoListNew.getEmplGPSMap());

                    }
                } else {
                    /* FIRST TIME LAUNCH LOGIC HERE */
                    current_cmd = "DISPLAY_NEW_TRIP";
                }

                /** DISPLAY TRIP STATUS & CONTROL */
                if (current_cmd.contains("NO_TRIPS_TO_DISPLAY_AND_REMOVE_EXISTING_TRIP")) {
                    // For the no-trip case, the held data is cleared once more before returning.
                    onTripInfoDataClear();
                    return false;
                } else {
                    if (current_cmd.contains("DISPLAY_NEW_TRIP")) {
                        // Clear Old Data :
                        onTripInfoDataClear();

                        // Parsing happens after the clear, so the new lists land in the fresh
                        // instance. An empty TRIP array makes parseEmployeeData throw, leaving
                        // tripInfoList empty while current_cmd still reads DISPLAY_NEW_TRIP, and
                        // onPostExecute then skips the trip actions because the list size is 0.
                        TripInfoList tripInfoListNew = parseEmployeeData(jsonArray, otpMode, navigationDisplay, globalRateEmployee);
                        tripInfoList.setTripIDList(tripInfoListNew.getTripIDList());
                        tripInfoList.setTripInofList(tripInfoListNew.getTripInofList());
                        tripInfoList.setEMPLYGPSMap(tripInfoListNew.getEmplGPSMap());
                    }
                }
            } catch (Exception e) {
                // Errors are sorted by message text. An unresolvable host posts NetworkMsg. A URL
                // without a protocol shows the client code and URL when a URL was given; otherwise
                // it shows an error and posts AppLogoutEvent to prompt a logout. Anything else is
                // shown with its text.
                if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                    EventBus.getDefault().post(new NetworkMsg(true));
                } else if (e.toString().contains("java.net.MalformedURLException: no protocol:")) {
                    String clientCode = preferenceManager.getClientCode();
                    if (bURL != null && bURL.length() > 0) {
                        // Show BaseURL For Debugging Purpose
                        if (context != null) {
                            showMsg("ClientUrl Error : " + clientCode + " " + bURL + " , " + "Malformed URLException or Protocol Invalid");
                        }
                    } else {
                        if (bURL == null || bURL.length() == 0 || clientCode == null || clientCode.length() == 0) {
                            if (context != null) {
                                showMsg("GetTMSRouteList Response Error");
                            }
                            EventBus.getDefault().post(new AppLogoutEvent(context, true)); // Prompt Logout
                        }
                    }
                } else {
                    if (context != null) {
                        showMsg(TAG + " Error : " + e);
                    }
                }
                if (modeofdev.equals("Y")) {
                    Log.e(this.TAG, ""+TAG+" error " + e.toString());
                }
            }

        } catch (Exception e) {
            // Same sorting as the inner catch, for failures in the SOAP call or in parsing before
            // the trip branches.
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            } else if (e.toString().contains("java.net.MalformedURLException: no protocol:")) {
                String clientCode = preferenceManager.getClientCode();
                if (bURL != null && bURL.length() > 0) {
                    // Show BaseURL For Debugging Purpose
                    if (context != null) {
                        showMsg("ClientUrl Error : " + clientCode + " " + bURL + " , " + "Malformed URLException or Protocol Invalid");
                    }
                } else {
                    if (bURL == null || bURL.length() == 0 || clientCode == null || clientCode.length() == 0) {
                        if (context != null) {
                            showMsg("GetTMSRouteList Response Error");
                        }
                        EventBus.getDefault().post(new AppLogoutEvent(context, true)); // Prompt Logout
                    }
                }
            } else {
                if (context != null) {
                    showMsg(TAG + " Error : " + e);
                }
            }
            if (modeofdev.equals("Y")) {
                Log.e(this.TAG, ""+TAG+" error " + e.toString());
            }
        }
        return false;
    }

    private void showBaseURL() {
        String bURL = preferenceManager.getClientURL();
        String clientCode = preferenceManager.getClientCode();
        if (context != null) {
            showMsg("ClientUrl Error : " + clientCode + " " + bURL + " , " + "Protocol Invalid else Change http to https or vice versa");
        }
    }

    private void showTollCaptureBtn(String tollDisplay) {
        // Called from getTripDetails and again from parseEmployeeData, so an accepted trip can
        // post this event twice in one poll.
        EventBus.getDefault().post(new TollCaptureShowEvent(tollDisplay));
    }

    // EVENT BUS TO SHOW & HIDE QR SCAN TOP BAR FROM getTMSRouteList
    private void showQRScanBtn(String qrDisplay) {
        EventBus.getDefault().post(new QRScanShowEvent(qrDisplay));
    }

    private boolean compareTripData(TripInfoList dbTripInfoList, TripInfoList newTripInfoList) {
        if (modeofdev.equals("Y")) {
            // Decides whether a poll changed anything shown. Differing employee counts return
            // false at once, which also keeps the later index loop inside both lists. Then six
            // trip fields, and nine fields per employee, are compared with equals, each group
            // adding 1 or 0 to sameStr; any 0 makes the result false. Three employees with only
            // the second one's status changed give [1, 1, 0, 1] and false.
            Log.e("Compare", "Compare GetTMSRouteList Emp Size "
                    + dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size() + " : "
                    + newTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size());
        }

        if (dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size() != newTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size()) {
            return false;
        }

        if (modeofdev.equals("Y")) {
            printDatalist(dbTripInfoList, newTripInfoList);
        }
        ArrayList<String> sameStr = new ArrayList<String>();
        boolean result = true;
        boolean same_tripStatus = dbTripInfoList.getTripInofList().get(0).getTripStatus().equals(newTripInfoList.getTripInofList().get(0).getTripStatus());
        boolean same_capture_security = dbTripInfoList.getTripInofList().get(0).getCaptureSecurity().equals(newTripInfoList.getTripInofList().get(0).getCaptureSecurity());
        boolean same_security_validation = dbTripInfoList.getTripInofList().get(0).getValidatedSecurity().equals(newTripInfoList.getTripInofList().get(0).getValidatedSecurity());
        boolean same_escort_feedback_validation = dbTripInfoList.getTripInofList().get(0).getEscortFeedbackValidated().equals(newTripInfoList.getTripInofList().get(0).getEscortFeedbackValidated());
        boolean same_office_lat_lon = dbTripInfoList.getTripInofList().get(0).getOffice_gps_co_ordinates().equals(newTripInfoList.getTripInofList().get(0).getOffice_gps_co_ordinates());
        boolean same_shift_type = dbTripInfoList.getTripInofList().get(0).getShiftType().equals(newTripInfoList.getTripInofList().get(0).getShiftType());
        // Trip Status Compare
        if (same_tripStatus && same_capture_security && same_security_validation && same_escort_feedback_validation && same_office_lat_lon && same_shift_type) {
            sameStr.add("1"); // compare is same
        } else {
            sameStr.add("0"); // compare is not same
        }
        // Emp Status Compare
        int empSize = dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size();
        // Employees are matched by list position, so the same people in a different order compare
        // as changed.
        for (int i = 0; i < empSize; i++) {
            EmplTripDetails dbEmp = dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(i);
            EmplTripDetails newEmp = newTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(i);

            boolean compare_emp_status = dbEmp.getEmp_Status().equals(newEmp.getEmp_Status());
            boolean same_Emp_ID = dbEmp.getEmp_ID().equals(newEmp.getEmp_ID());
            boolean same_MED = dbEmp.getMED_EMP().equals(newEmp.getMED_EMP());
            boolean same_SEC = dbEmp.getIsSecurity().equals(newEmp.getIsSecurity());
            boolean same_call_status = dbEmp.getCalling_status().equals(newEmp.getCalling_status());
            boolean same_num = dbEmp.getSempmobnumber().equals(newEmp.getSempmobnumber());
            boolean same_rating = dbEmp.getRating().equals(newEmp.getRating());
            boolean same_pickup_time = dbEmp.getPickup_time().equals(newEmp.getPickup_time());
            boolean same_lat_lon = dbEmp.getGps_co_ordinates().equals(newEmp.getGps_co_ordinates());

            if (compare_emp_status && same_Emp_ID && same_MED && same_SEC && same_call_status && same_num && same_rating && same_pickup_time && same_lat_lon) {
                sameStr.add("1"); // compare is same
            } else {
                sameStr.add("0"); // compare is not same
            }
        }

        for (String str : sameStr) {
            if (str.equals("0")) {
                result = false;
            }
        }

        if (modeofdev.equals("Y")) {
            Log.e("Compare", "Compare GetTMSRouteList Result : " + result);
        }

        return result;
    }

    private void printDatalist(TripInfoList dbTripInfoList, TripInfoList newTripInfoList) {
        // Debug-only dump of old and new trip status and of each employee's name and status by
        // position. compareTripData calls it after the count check, so both lists have the same
        // length here.
        Log.e("Compare", "Compare tripStatus " + dbTripInfoList.getTripInofList().get(0).getTripStatus() + " : "
                + newTripInfoList.getTripInofList().get(0).getTripStatus());
        int empSize = dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size();
        for (int i = 0; i < empSize; i++) {
            EmplTripDetails dbEmp = dbTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(i);
            EmplTripDetails newEmp = newTripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(i);
            String oldStatus = dbEmp.getEmp_Status();
            String newStatus = newEmp.getEmp_Status();
            Log.e("Compare", "Compare emp  " + dbEmp.getName() + " : " + newEmp.getName() + " Status " + oldStatus + " : " + newStatus);

        }
    }

    /**
     * Parsing Data
     */
    private TripInfoList parseEmployeeData(JSONArray jsonArray, String otpMode, String navigationDisplay, String rateEmplOpt) throws JSONException {
        // Builds a new TripInfoList with one TripInfo from the first TRIP element; an empty array
        // makes getJSONObject(0) throw JSONException to the caller. Trip-level defaults are N for
        // the security and feedback flags, NO for toll display, and - for both locations. It also
        // posts the toll-button event for whatever DISPLAY_TOLL says, so parsing has a UI side
        // effect.
        TripInfoList tripInfo = new TripInfoList();
        TripInfo tripObj = new TripInfo();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        EmplTripDetails emplTripDetails;
        int ctr = 0;
        // Maps OFFICE_GPS to the office location and each EMP_ID to its GPS string. A repeated
        // EMP_ID keeps only the last coordinates, and a missing EMP_ID is stored under an empty
        // key.
        Hashtable<String, String> dataHashTable = new Hashtable<String, String>();
        String officeGps = jsonObject.isNull("OFFICE_LOCATION") ? "" : jsonObject.getString("OFFICE_LOCATION");
        dataHashTable.put("OFFICE_GPS", officeGps);
        // Entry Office GPS Here Trip Level
        tripObj.setDriver_name(preferenceManager.getDriverName());
        tripObj.setDriver_number(preferenceManager.getDriverMobileNumber());
        tripObj.setOffice_gps_co_ordinates(officeGps);
        tripObj.setOffice_name(officeGps);
        // Display Toll Capture
        String tollDisplay = jsonObject.isNull("DISPLAY_TOLL") ? "NO" : jsonObject.getString("DISPLAY_TOLL");
        if (tollDisplay != null && tollDisplay.length() > 0) {
            showTollCaptureBtn(tollDisplay);
        }
        // Set Shift Type
        String shift_type = jsonObject.isNull("SHIFTTYPE") ? "" : jsonObject.getString("SHIFTTYPE");
        tripObj.setShiftType(shift_type);
        // Set OTP Mode
        String is_2OTP = jsonObject.isNull("2OTP") ? "N" : jsonObject.getString("2OTP");
        tripObj.setIs2Otp(is_2OTP);
        // Start Time End Time
        String start_time = jsonObject.isNull("TRIP_TIME") ? "" : jsonObject.getString("TRIP_TIME");
        tripObj.setTrip_start_time(start_time);
        String destination_location = jsonObject.isNull("TRIP_LOCATION") ? "-" : jsonObject.getString("TRIP_LOCATION");
        // TRIP_LOCATION is stored both as the trip end time and as the trip location. The accept
        // dialog later shows the end-time field under FROM.
        tripObj.setTrip_end_time(destination_location);
        tripObj.setTripLocation(destination_location);
        String to_location = jsonObject.isNull("TO_LOCATION") ? "-" : jsonObject.getString("TO_LOCATION");
        tripObj.setToLocation(to_location);
        // Trip Status
        String trip_status = jsonObject.isNull("TRIPSTATUS") ? "" : jsonObject.getString("TRIPSTATUS");
        tripObj.setTripStatus(trip_status);
        // Trip ID
        String trip_id = jsonObject.isNull("TRIPID") ? "" : jsonObject.getString("TRIPID");
        tripObj.setTripID(trip_id);
        // Set Current RouteID
        String routeNo = jsonObject.isNull("ROUTENO") ? "" : jsonObject.getString("ROUTENO");
        tripObj.setRouteNo(routeNo);
        String captureSecurity = jsonObject.isNull("CAPTURE_SECURITY") ? "N" : jsonObject.getString("CAPTURE_SECURITY");
        tripObj.setCaptureSecurity(captureSecurity);
        String securityImg = jsonObject.isNull("SECURITY_IMAGE") ? "N" : jsonObject.getString("SECURITY_IMAGE");
        tripObj.setCaptureSecurityImage(securityImg);
        String securityValidation = jsonObject.isNull("SECURITY_VALIDATED") ? "N" : jsonObject.getString("SECURITY_VALIDATED");
        tripObj.setValidatedSecurity(securityValidation);
        if (!jsonObject.isNull("ESCORT_FEEDBACK")) {
            JSONArray escortFeedback = jsonObject.getJSONArray("ESCORT_FEEDBACK");
            tripObj.setEscortFeedback(escortFeedback);
        }
        String escortFeedbackValidation = jsonObject.isNull("FEEDBACK_VALIDATED") ? "N" : jsonObject.getString("FEEDBACK_VALIDATED");
        tripObj.setEscortFeedbackValidated(escortFeedbackValidation);
        String empKey = "EMP_";
        // Employees are read from numbered keys starting at 1 until the first missing one: EMP_1,
        // EMP_2 and so on, or POINT_1, POINT_2 when the stored vehicle type is truck. With EMP_1
        // and EMP_2 present and EMP_3 absent, ctr ends at 2. A gap such as a missing EMP_2 stops
        // the loop even if EMP_3 exists.
        while (true) {
            /** TruckNomenClature Check here for Truck & Employee Label */
            if(preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {
                empKey = "POINT_" + (ctr + 1);
            } else {
                empKey = "EMP_" + (ctr + 1);
            }
            JSONObject empJson = null;

            try {
                empJson = jsonObject.getJSONObject(empKey);
            } catch (Exception e) {
                Log.i(TAG, "Looks like NO MORE employee details .. empl : " + e.toString());
            }
            if (empJson == null) {
                break;
            } else {
                ctr++;
            }
            emplTripDetails = new EmplTripDetails();
            emplTripDetails.setShiftType(shift_type);
            emplTripDetails.setIs2Otp(is_2OTP);
            // Per-employee defaults are status 0, MED_EMP and IS_SECURITY NO, DISPLAY_EMPID YES,
            // ALLOW_CALLEMP lowercase no, rating 0 and reached N. These defaults also feed
            // compareTripData, so a field missing in both polls still compares equal.
            String status = empJson.isNull("STATUS") ? "0" : empJson.getString("STATUS");
            emplTripDetails.setEmp_Status(status);

            String emp_ID = empJson.isNull("EMP_ID") ? "" : empJson.getString("EMP_ID");
            emplTripDetails.setEmp_ID(emp_ID);

            String address = empJson.isNull("ADDRESS") ? "" : empJson.getString("ADDRESS");
            emplTripDetails.setAddress(address);

            String MED_EMP = empJson.isNull("MED_EMP") ? "NO" : empJson.getString("MED_EMP");
            emplTripDetails.setMED_EMP(MED_EMP);

            String isSecurity = empJson.isNull("IS_SECURITY") ? "NO" : empJson.getString("IS_SECURITY");
            emplTripDetails.setIsSecurity(isSecurity);

            String displayEmplID = empJson.isNull("DISPLAY_EMPID") ? "YES" : empJson.getString("DISPLAY_EMPID");
            emplTripDetails.setDisplayEmpId(displayEmplID);

            String calling_status = empJson.isNull("ALLOW_CALLEMP") ? "no" : empJson.getString("ALLOW_CALLEMP");
            emplTripDetails.setCalling_status(calling_status);

            String emp_num = empJson.isNull("EMP_NUM") ? "" : empJson.getString("EMP_NUM");

            emplTripDetails.setSempmobnumber(emp_num);

            String emp_imageurl = empJson.isNull("EMP_IMAGE_URL") ? "" : empJson.getString("EMP_IMAGE_URL");

            emplTripDetails.setEmp_imageurl(emp_imageurl);
            String emp_gender = empJson.isNull("GENDER") ? "" : empJson.getString("GENDER");

            emplTripDetails.setGender(emp_gender);
            String empGPS = empJson.isNull("GPS_COORDINATES") ? "" : empJson.getString("GPS_COORDINATES");

            emplTripDetails.setGps_co_ordinates(empGPS);
            dataHashTable.put((empJson.isNull("EMP_ID")) ? "" : empJson.getString("EMP_ID"), empGPS);
            String EMPName = empJson.isNull("NAME") ? "" : empJson.getString("NAME");
            emplTripDetails.setName(EMPName);
            String area = empJson.isNull("AREA") ? "" : empJson.getString("AREA");
            emplTripDetails.setArea(area);

            String pickup_time = empJson.isNull("PICKUP_TIME") ? "" : empJson.getString("PICKUP_TIME");
            emplTripDetails.setPickup_time(pickup_time);
            // Set OTP Validation
            emplTripDetails.setOtpMode(otpMode);
            // Set Display Office to Navigate or Not
            emplTripDetails.setHideNavigateBtn(navigationDisplay);

            // Set Employee Rating
            emplTripDetails.setRateMode(rateEmplOpt.trim());
            // OTP mode, the navigation flag and the rate mode come from the response level and are
            // copied unchanged into every employee, the rate mode trimmed.
            String employeeRating = empJson.isNull("RATING") ? "0" : empJson.getString("RATING");
            emplTripDetails.setRating(employeeRating);
            // ETA reuses PICKUP_TIME but defaults to --, where the pickup time itself defaults to
            // empty.
            String eta_time = empJson.isNull("PICKUP_TIME") ? "--" : empJson.getString("PICKUP_TIME");
            emplTripDetails.setETA(eta_time);
            String displayReached = empJson.isNull("DISPLAY_REACHED") ? "N" : empJson.getString("DISPLAY_REACHED");
            emplTripDetails.setDisplayReached(displayReached);

            tripObj.appendEmpTripDetails(emplTripDetails);
        }

        // setEMPLYGPSMap and setEmplGPSMap both receive the same Hashtable object.
        tripInfo.setEMPLYGPSMap(dataHashTable);
        tripInfo.setEmplGPSMap(dataHashTable);
        ArrayList<TripInfo> tripList = new ArrayList<TripInfo>();
        tripList.add(tripObj);
        tripInfo.setTripInofList(tripList);
        Vector<String> routedList = new Vector<String>();
        // TRIPID is read here without a null check. A first trip lacking it throws JSONException,
        // even though the TripInfo above defaulted it to empty.
        routedList.add(jsonObject.getString("TRIPID"));
        tripInfo.setTripIDList(routedList);
        if (modeofdev.equals("Y")) {
            Log.e("GetTMSRouteList Parse", "GetTMSRouteList Trip Info DATA Size " + tripInfo.getTripInofList().size());
        }
        return tripInfo;
    }

    private void showMsg(String msg) {
        if (modeofdev.equals("Y")) {
            Log.e("showMsg", msg);
        }
        // Callable from any thread: the message is posted to the main looper. It is shown as a
        // snackbar while an activity is attached, and otherwise through the context-based dialog
        // helper.
        final String showmessg = msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    CommonAlertDialogUtils.showSnackBar(getActivity(), showmessg);
                } else {
                    if (context != null) {
                        CommonAlertDialogUtils.showMsg(getActivity(), context, showmessg);
                    }
                }
            }
        });
    }

    private class CheckTrip extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return checkTrip();
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                super.onPostExecute(s);
            }
            String val = null;
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A STATUS_CODE of 200 selects the site mode. A null or empty CLIENT_CODE
                    // counts as SINGLE_SITE, which sets isSingleSite so later timer runs skip this
                    // lookup, and fetches trip data now. Any other code with a non-empty
                    // CLIENT_URL is saved to the registration JSON, the ServiceofProTrack
                    // preferences, ConstVariableIC.URL_changing and the preference helper before
                    // getData, so GetTripDetails reads the new URL. A code without a URL fetches
                    // and schedules nothing.
                    if ("200".equalsIgnoreCase(jsonObject.getString("STATUS_CODE"))) {
                        String clientCode = jsonObject.isNull("CLIENT_CODE") ? "SINGLE_SITE" : jsonObject.getString("CLIENT_CODE");
                        String bURL = jsonObject.isNull("CLIENT_URL") ? "" : jsonObject.getString("CLIENT_URL");
                        String imgURL = jsonObject.isNull("CLIENT_IMG_URL") ? "" : jsonObject.getString("CLIENT_IMG_URL");

                        isSingleSite = "SINGLE_SITE".equalsIgnoreCase(clientCode) || "".equalsIgnoreCase(clientCode) ? true : false;
                        if (isSingleSite) {
                            if (modeofdev.equals("Y")) {
                                Log.e(TAG, "checkTrip() Input Entered SINGLE_SITE");
                            }
                            getData();
                        }

                        if (!"SINGLE_SITE".equalsIgnoreCase(clientCode) && clientCode != null && bURL != null && clientCode.length() > 0 && bURL.length() > 0) {
                            if (preferenceManager != null && context != null) {
                                if (modeofdev.equals("Y")) {
                                    Log.e(TAG, "checkTrip() Input Entered Multi Location");
                                }
                                String jsonString = new Gson().toJson(new RegistrationModel(preferenceManager.getDriverName(), preferenceManager.getDriverMobileNumber(), preferenceManager.getVehicleNumber(), preferenceManager.getImeiNumber(), clientCode, bURL));
                                PreferenceUtils.newInstance().save(context, jsonString);

                                SharedPreferences pref;
                                SharedPreferences.Editor edit;
                                pref = context.getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE);
                                edit = pref.edit();
                                edit.putString("changedURL", bURL);
                                edit.commit();
                                ConstVariableIC.URL_changing = bURL;

                                preferenceManager.setClientImgUrl(imgURL);
                                preferenceManager.setClientCode(clientCode);
                                preferenceManager.setClientURL(bURL);

                                getData();
                            }
                        }
                    } else {
                        // Any status other than 200 shows STATUS to the user, or a fixed text when
                        // it is null or empty. No retry is scheduled on this path.
                        val = jsonObject.isNull("STATUS") ? "checkTrip() Response is Null" : jsonObject.getString("STATUS");
                        if (val != null && val.length() == 0) {
                            val = "checkTrip() Data Error";
                        }
                        if (context != null) {
                            CommonAlertDialogUtils.showMsg(getActivity(), context, val);
                        }
                    }
                } catch (JSONException e) {
                    if (modeofdev.equals("Y")) {
                        Log.e(TAG, "checkTrip() JSResponseErr: " + e.toString());
                    }
                    // Text that is not JSON, including exception text from checkTrip, or JSON
                    // without STATUS_CODE, retries in 15 seconds.
                    if (rescheduleTimer != null) {
                        timeReschedule(15L); //Check After 15 Sec
                    }
                }
            } else {
                if (modeofdev.equals("Y")) {
                    Log.e(TAG, "checkTrip() ResponseError");
                }
                if (rescheduleTimer != null) {
                    timeReschedule(15L); //Check After 15 Sec
                }
            }
        }
    }

    private class PostAcceptTripTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String routeNo = strings[0];
            String vehicleNo = strings[1];
            String bURL = strings[2];
            return getAcceptedTripResponse(routeNo, vehicleNo, bURL); // Get Accept Status
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // SUCCESS, in any case, confirms the accept with a toast, the accepted flag and
                // the slider map. An empty result, which getAcceptedTripResponse returns after
                // posting NetworkMsg for an unresolvable host, shows nothing. Any other text is
                // shown as is.
                if ("SUCCESS".equalsIgnoreCase(s) && preferenceManager != null && getActivity() != null) {
                    Toast.makeText(getActivity(), "Trip Accepted Details Will Be Displayed In A Moment", Toast.LENGTH_LONG).show();
                    preferenceManager.setTripAccepted(true);
                    showMapWithSlider();
                } else {
                    if (s.length() > 0) {
                        showMsg(s);
                    }
                }
            } else {
                showMsg("Accept Trip Response Error");
            }
        }
    }

    private class GetTripDetails extends AsyncTask<String, Void, Void> {
        private boolean tripFlag;

        @Override
        protected Void doInBackground(String... strings) {
            String vehicleNumber = strings[0];
            String base_url = strings[1];
            tripFlag = getTripDetails(vehicleNumber, base_url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (current_cmd != null) {
                if (modeofdev.equals("Y")) {
                    Log.e(TAG, "Current CMD MSG :  " + current_cmd);
                }
            }

            // ERROR shows msgString on the main thread.
            if (current_cmd != null && current_cmd.equalsIgnoreCase("ERROR")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            CommonAlertDialogUtils.showSnackBar(getActivity(), msgString + "");
                        } else {
                            if (context != null) {
                                CommonAlertDialogUtils.showMsg(getActivity(), context, msgString + "");
                            }
                        }
                    }
                });
            }

            if (current_cmd != null && current_cmd.contains("NO_TRIPS_TO_DISPLAY_AND_REMOVE_EXISTING_TRIP")) {
                // When trips are gone, the plain map returns unless My Trips, Device Info, Stats
                // or the developer screen is open.
                onTripEndClearTripInfoValues();
                if (infoMyTrips == null && infoDevice == null && infoStats == null && toolDeveloper == null) {
                    showMap();
                }
            }

            int trip_list_size = tripInfoList.getTripInofList().size();
            if (modeofdev.equals("Y")) {
                Log.e(TAG, "Current CMD : " + current_cmd + " Trip Size : " + trip_list_size + " Trip Status Not Now : " + preferenceManager.getNotNow() + " Trip Accepted : " + preferenceManager.getTripAccepted());
            }

            // For new or changed trip data where the driver has neither accepted nor chosen Not
            // Now, the plain map is shown (unless an info screen is open) and the accept popup is
            // raised; an accepted trip goes to the slider map. An unchanged trip re-raises the
            // popup under the same conditions, so it returns on each poll until answered.
            if (trip_list_size > 0 && preferenceManager != null && current_cmd != null && (current_cmd.equalsIgnoreCase("DISPLAY_NEW_TRIP") || current_cmd.equalsIgnoreCase("CHANGE_IN_TRIP_DATA"))) {
                if (!preferenceManager.getNotNow() && !preferenceManager.getTripAccepted()) {
                    if (infoMyTrips != null || infoDevice != null || infoStats != null || toolDeveloper != null) {
                        // No Action
                    } else {
                        showMap();
                    }
                    showAcceptTrip(); // Show Popup
                }
                if(preferenceManager.getTripAccepted()){
                    showMapWithSlider(); // Show MapWithSlider For Trip Accepted
                }
            }

            if (trip_list_size > 0 && current_cmd != null && current_cmd.equalsIgnoreCase("TRIP_MATCHES_DO_NOTHING")) {
                if (preferenceManager != null && !preferenceManager.getNotNow() && !preferenceManager.getTripAccepted()) {
                    showAcceptTrip(); // Show Popup
                }
            }

            // Every poll with a held trip posts its status, then CreateMarkerEvent when the
            // employee count changed or ChangeMarkerEvent otherwise. RefreshBtnClick is posted in
            // all cases, errors included.
            if (trip_list_size > 0) {
                triggerTripStatus();
                if (isTripEmployeeSizeChange) {
                    EventBus.getDefault().post(new CreateMarkerEvent(true));
                } else {
                    EventBus.getDefault().post(new ChangeMarkerEvent(true));
                }
            }
            // UI Update For Refresh
            EventBus.getDefault().post(new RefreshBtnClick(true));
        }
    }

    private class TripMonitorTask implements Runnable {
        @Override
        public void run() {
            /* Check Trip Server */
            if (modeofdev.equals("Y")) {
                Log.e(TAG, " TripMonitorTask To CheckTrip");
            }
            // Until the site is known to be single, each run asks CheckTrip for the client code
            // and URL, and CheckTrip in turn calls getData. A single site goes straight to
            // getData.
            if (Boolean.FALSE.equals(isSingleSite)) {
                new CheckTrip().execute(); // WebService Call For ClientCode & clientURL
            } else {
                getData(); // Refresh Data
            }
        }
    }

    private class TripCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The background step only schedules the first TripMonitorTask on rescheduleTimer 1000
            // ms out; the work itself runs from the timer.
            TripMonitorTask task = new TripMonitorTask();
            if (rescheduleTimer != null) {
                rescheduleTimer.schedule(task, 1000L);
            }
            return null;
        }
    }

    private String getAcceptedTripResponse(String routeNo, String vehicleNumber, String bURL) {
        // Reports an ACCEPT event for the route through TMSTrackEvents. It uses the same random
        // session ID and encrypted "vehicle|method|session" signature scheme as getTripDetails,
        // plus a timestamp and the last position from Config.latitude and Config.longitude as XVal
        // and YVal. It returns the raw response, an empty string after an unresolvable host, or
        // "Trip Accept Error : " followed by the exception text.
        String SOAP_ACTION = "PROTMSWebService/TMSTrackEvents";
        String METHOD_NAME = "TMSTrackEvents";
        String NAMESPACE = "PROTMSWebService";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        String result = "";
        int randomPIN = (int) (Math.random() * 9000) + 1000;
        String sessionID = "" + randomPIN;
        String signature_key = null;
        TrippleDes des = null;
        try {
            des = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = "" + vehicleNumber + "|" + METHOD_NAME + "|" + sessionID;
        signature_key = des.encrypt(str);

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("SESSION_ID");
        pi1.setValue(sessionID);
        pi1.setType(String.class);
        request.addProperty(pi1);

        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("SIGNATURE_KEY");
        pi2.setValue(signature_key);
        pi2.setType(String.class);
        request.addProperty(pi2);

        PropertyInfo pi3 = new PropertyInfo();
        pi3.setName("VehicleNumber");
        pi3.setValue(vehicleNumber);
        pi3.setType(String.class);
        request.addProperty(pi3);

        PropertyInfo pi4 = new PropertyInfo();
        pi4.setName("EventType");
        pi4.setValue("ACCEPT");
        pi4.setType(String.class);
        request.addProperty(pi4);

        PropertyInfo pi5 = new PropertyInfo();
        pi5.setName("Param1");
        pi5.setValue(routeNo);
        pi5.setType(String.class);
        request.addProperty(pi5);
        // Day first with a 24-hour clock, formatted from the device's current time.
        CharSequence timeStamp = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date());
        PropertyInfo pi6 = new PropertyInfo();
        pi6.setName("timeStamp");
        pi6.setValue(timeStamp.toString());
        pi6.setType(String.class);
        request.addProperty(pi6);

        PropertyInfo pi7 = new PropertyInfo();
        pi7.setName("XVal");
        pi7.setValue("" + Config.latitude);
        pi7.setType(String.class);
        request.addProperty(pi7);

        PropertyInfo pi8 = new PropertyInfo();
        pi8.setName("YVal");
        pi8.setValue("" + Config.longitude);
        pi8.setType(String.class);
        request.addProperty(pi8);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        if (modeofdev.equals("Y")) {
            Log.e(TAG, "Trip Accept REQUEST : " + request.toString());
        }

        HttpTransportSE transportSE = new HttpTransportSE(bURL);
        try {

            transportSE.debug = true;
            transportSE.call(SOAP_ACTION, envelope);
            SoapPrimitive resultResponse = (SoapPrimitive) envelope.getResponse();
            if (modeofdev.equals("Y")) {
                Log.e(TAG, "Trip Accept RESPONSE : " + resultResponse.toString());
            }
            result = resultResponse.toString();

        } catch (Exception e) {
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            } else {
                result = "Trip Accept Error : " + e.toString();
            }

            if (modeofdev.equals("Y")) {
                Log.e(TAG, "Trip Accept error " + e.toString());
            }
        }
        return result;
    }

    private void pollDBHoldDataClear(){
        // Deletes the stored location rows through LocationDataDBHelper. It is called only on the
        // no-trip path of getTripDetails.
        if(locationDataDBHelper != null){
            locationDataDBHelper.deleteTableRows();
        }
    }

}
