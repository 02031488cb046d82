/*
 * Runs the trip map screen: a Google Map with the vehicle marker, one marker per employee on the
 * current trip, an office marker, route lines and a clickable info window, under a sliding panel
 * that holds TripDetails, plus start, end, panic, security, traffic and chat controls. Lifecycle
 * callbacks register the fragment on the default EventBus, and the onEvent overloads, chosen by
 * parameter type, switch buttons, markers and dialogs as trip state is posted from elsewhere in
 * the app. Trip actions run in AsyncTasks that make SOAP calls to the TMS web service at the
 * stored client URL, then update views, play sounds and post further events in onPostExecute.
 * State is shared through static fields of DrawerActivity, ViewsContainer and Config, and most
 * view and map code expects onAttach, onCreateView and onMapReady to have run first.
 */
package com.obnovo.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnovo.R;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.googlemapRouter.GetDataFromUrl;
import com.obnovo.googlemapRouter.RoutesJsonParser;
import com.obnovo.model.CabPhotoCaptureEvent;
import com.obnovo.model.CabPhotoCaptureResultEvent;
import com.obnovo.model.ChangeMarkerEvent;
import com.obnovo.model.ChatBtnShowEvent;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.CreateMarkerEvent;
import com.obnovo.model.CurrentMapLocation;
import com.obnovo.model.DismissChatView;
import com.obnovo.model.DismissInfoWindow;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.EscortFeedbackEvent;
import com.obnovo.model.EscortFeedbackModel;
import com.obnovo.model.ExpandGroup;
import com.obnovo.model.InfoWindowClick;
import com.obnovo.model.MapDirectionEvent;
import com.obnovo.model.MarkerInfoModel;
import com.obnovo.model.MenuClickItem;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.OfficeNavigEvent;
import com.obnovo.model.PanicShowEvent;
import com.obnovo.model.PollRestart;
import com.obnovo.model.RefreshClick;
import com.obnovo.model.SecurityImageCaptureEvent;
import com.obnovo.model.SecurityShowEvent;
import com.obnovo.model.SetDisabledColor;
import com.obnovo.model.SliderPanelState;
import com.obnovo.model.TollCaptureShowEvent;
import com.obnovo.model.TripInfo;
import com.obnovo.model.TripInfoList;
import com.obnovo.model.TripStatusMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.utils.MapWrapperLayout;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.utils.OnInfoWindowElemTouchListener;
import com.obnovo.views.activity.ChatActivity;
import com.obnovo.views.adapters.EscortFeedbackAdapter;
import com.obnovo.views.slider.SlidingUpPanelLayout;
import com.obnovo.webservice.PollWebService;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MapWithSlider extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady assigns it; several methods return early while it is null, and marker
     * creation, info window setup and route drawing all run on it.
     */
    private GoogleMap googleMap;

    /**
     * Built in onAttach and read for vehicle number, vehicle type, IMEI, client URL, trip start
     * time and capture settings; the null checks around it cover calls made before attach.
     */
    private CommonSharedPreferences preferenceManager;


    private LinearLayout layout;

    /**
     * Assigned in onAttach and not reset by this class's onDetach; the scattered null checks guard
     * the time before attach.
     */
    private Context context;

    /**
     * Wraps the map view; onMapReady initialises it with the map and a 60 dp offset, and
     * getInfoContents tells it which marker and view make up the open info window.
     */
    private MapWrapperLayout mapWrapperLayout;

    /**
     * One view, inflated once in initCustomInfoWindow and returned as the info contents for every
     * employee marker; its text views and buttons are refilled for whichever marker is shown.
     */
    private ViewGroup infoWindow;

    private TextView tvName;

    private TextView tvAddress;

    private TextView tvEta;

    private Button btnOtp;

    private Button btnNoShow;

    private Button btnNavig;

    private Button btnCall;

    private Button btnReached;

    /**
     * The vehicle marker; null means onLocationChanged will create it on the next update.
     * CreateMarkerEvent and onDestroy set it back to null.
     */
    public Marker mPositionMarker;

    /**
     * Working lists for route drawing; onSuccessfullRouteFetch rebuilds them for each path in a
     * directions result.
     */
    private ArrayList<LatLng> points = null;

    private PolylineOptions lineOptions = null;

    private PolylineOptions lineOptions2 = null;

    /**
     * Employee marker whose info window is open; tapping it again, tapping the car button or any
     * slider state change clears it.
     */
    private Marker  lastClicked;

    private ImageButton btnWhiteCar;

    private Button btnOfficeNavig;

    /**
     * While true, each location update recentres the camera on the vehicle; focusing a marker or
     * tapping the map with the car button hidden turns it off, and the car button turns it back
     * on.
     */
    private boolean isMapFocus = true;


    private SlidingUpPanelLayout slider;

    private RelativeLayout tnslayer;


    private View tnsRndBlink;

    private RelativeLayout tnsOvalBlink;

    private TextView tnsTxtMsg;

    /**
     * Red animated path, shown in the waiting-to-start layer; imGrnPath holds the green one that
     * plays while a trip runs.
     */
    private ImageView imRedPath;

    private ImageView imGrnPath;

    private TextView tsTimeMsg;

    private LinearLayout tslayer;

    private Button btnStart;

    private Button btnEnd;

    private ImageButton btnSecurity;

    private Button btnPanic;

    private Button btnTraffic;

    /**
     * Opens ChatActivity; shown only when DrawerActivity.isTripChat is set and a trip is running.
     */
    private Button liveChatBtn;

    /**
     * Escort feedback dialog; non-null while showing so a second event does not open another, and
     * cleared by its dismiss listener.
     */
    private Dialog fbDialog = null;


    /**
     * Local table of location rows held back for upload; ending a trip waits for it to empty, and
     * a successful end deletes what is left.
     */
    private LocationDataDBHelper locationDataDBHelper;

    private final String TAG = "MapWithSlider Fragment";

    //Create List With Size 0
    private ArrayList<Marker> markerList = new ArrayList<>();

    /**
     * Touch listeners for the info window buttons; the OTP and No Show ones are replaced whenever
     * the button colours change, and getInfoContents hands the shown marker to all five.
     */
    private OnInfoWindowElemTouchListener btnOtpListener;
    private OnInfoWindowElemTouchListener btnCallListener;
    private OnInfoWindowElemTouchListener btnNoShowListener;
    private OnInfoWindowElemTouchListener btnNavigListener;
    private OnInfoWindowElemTouchListener btnReachedListener;

    //Create Multiple Line

    public int line = 0;

    //Animated Vector Drawable
    private AnimatedVectorDrawable animatorVectorDrawableRedpath;

    /**
     * Also acts as a running flag: non-null means the animation was started, and the pre-M repeat
     * loop in startGreenPath stops once it is null.
     */
    private AnimatedVectorDrawable animatorVectorDrawableGrnpath;

    /**
     * Number of pollLoop runs since the timer was scheduled; set back to 0 when the task cancels
     * the timer on the fourth run.
     */
    private int times = 0;

    /**
     * Non-null while a pollLoop timer is scheduled, which stops pollLoop from starting a second
     * one.
     */
    private Timer timerloop = null;

    private TimerTask loopTask = null;

    /**
     * Odometer entry dialog; non-null while open so another start or end request returns without
     * opening a second one.
     */
    private Dialog kmsDialog = null;

    /**
     * Panic confirmation dialog; non-null while showing and cleared by its dismiss listener.
     */
    private Dialog panicDialog = null;

    /**
     * Shared generator for the four-digit session IDs sent with each SOAP request.
     */
    private static final SecureRandom sessionRandom = new SecureRandom();

    /**
     * =============================CONSTRUCTOR=============================================
     **/
    public MapWithSlider() {
        // Required empty public constructor
    }

    /**
     * ==========================OVERRIDE METHOD================================
     **/

    @Override
    public void onAttach(Context context) {
        // Keeps the context, registers for bus events and builds the preference and database
        // helpers before any view exists, so event handlers and button code can use them; the
        // isRegistered check stops a repeated attach from registering twice.
        super.onAttach(context);
        this.context = context;
        //----------REGISTER BUS----------
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        //===================ID Declaration
        layout = new LinearLayout(context);
        //Create PreferenceManager
        preferenceManager = new CommonSharedPreferences(context);

        locationDataDBHelper = new LocationDataDBHelper(context);
    }

    /**
     * Inflates the layout, starts the asynchronous map load, hooks the slider, swaps TripDetails
     * into the bottom pane and wires each button; everything that needs the map waits for
     * onMapReady, which getMapAsync calls later on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_with_slider, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);


        slider = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

        // Panel state drives the DrawerActivity flags that tell other screens whether the map or
        // the panel is in front, and the toll capture button follows the same state.
        slider.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Slider", slideOffset + "");
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Any state change closes the open employee info window and forgets the marker, so
                // the next tap on it opens the window rather than toggling it closed.
                if (lastClicked != null) {
                    if (lastClicked.isInfoWindowShown()) {
                        lastClicked.hideInfoWindow();
                        lastClicked = null;
                    }
                }

                // State is read from the slider itself; only EXPANDED counts as open, while
                // collapsed, anchored, dragging and other states mark the map as active and bring
                // the toll capture button back.
                if (SlidingUpPanelLayout.PanelState.EXPANDED == slider.getPanelState()) {
                    DrawerActivity.isSliderOpen = true;
                    DrawerActivity.isMapView = false;

                    btnTollCaptureVisibility(true);

                } else {
                    DrawerActivity.isSliderOpen = false;
                    //Map Active
                    DrawerActivity.isMapView = true;
                    btnTollCaptureVisibility(false);

                }

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Slider", previousState + " " + newState + " is " + DrawerActivity.isSliderOpen);
                }
            }
        });


        // TripDetails fills the sliding pane; commitAllowingStateLoss lets the replace go through
        // even if the host has already saved its state.
        TripDetails fragment = new TripDetails();
        getChildFragmentManager().beginTransaction().replace(R.id.bottom_pane, fragment).commitAllowingStateLoss();

        liveChatBtn = (Button) view.findViewById(R.id.chat);

        liveChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chat is a separate activity, entered with a slide-in from the right.
                Intent intent = new Intent(context, ChatActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);

            }
        });


        //Trip Dialog
        tnslayer = (RelativeLayout) view.findViewById(R.id.tns_layer);
        //====Round background
        tnsRndBlink = (View) view.findViewById(R.id.tns_rnd_blink);
        tnsTxtMsg = (TextView) view.findViewById(R.id.tns_trip_msg);

        // Fades from invisible to opaque over 800 ms, starting after 10 ms, then reverses,
        // repeating with no end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(800);
        alphaAnimation.setStartOffset(10);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        imRedPath = (ImageView) view.findViewById(R.id.im_avd_redpath);
        // Raised above its siblings in the layer so the animated path draws over them.
        imRedPath.bringToFront();

        tslayer = (LinearLayout) view.findViewById(R.id.ts_layer);

        imGrnPath = (ImageView) view.findViewById(R.id.im_avd_grnpath);
        imGrnPath.bringToFront();

        tsTimeMsg = (TextView) view.findViewById(R.id.ts_trip_start_time);


        btnOfficeNavig = (Button) view.findViewById(R.id.office);

        btnStart = (Button) view.findViewById(R.id.start);

        // Start has three paths: a truck needs the opening odometer reading first, a cab with
        // photo capture enabled waits for CabPhotoCaptureResultEvent, and any other vehicle starts
        // at once. Only the direct path disables the button here; UpdateTripStatus turns it back
        // on when the call finishes.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    // Offline taps post NetworkMsg(true) and do nothing else.
                    EventBus.getDefault().post(new NetworkMsg(true));
                } else {

                    if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {

                        showKmsCaptureDialog("STARTTRIP");

                    } else if (preferenceManager != null && "YES".equalsIgnoreCase(preferenceManager.getCabPhotoCapture())) {
                        EventBus.getDefault().post(new CabPhotoCaptureEvent(true));
                    } else {
                        btnStart.setClickable(false);
                        callStartTrip();
                    }


                }

            }
        });

        btnEnd = (Button) view.findViewById(R.id.end);

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    EventBus.getDefault().post(new NetworkMsg(true));
                } else {
                    // Location rows still waiting in the local table must be sent before the trip
                    // can end, so while any remain the button is held off for an estimated sync
                    // time instead of opening the confirm dialog.
                    if (locationDataDBHelper != null) {
                        long rowCount = locationDataDBHelper.getRowCount();

                        if (rowCount > 0) {
                            btnEnd.setClickable(false);
                            CommonAlertDialogUtils.showToast(context, "Data Sync In Progress");
                            // Estimated at 333 ms per row plus one second: 200 rows give 66600 /
                            // 1000 = 66 by integer division, so 67 s and minutes 1, "Wait For 1
                            // Min"; 500 rows give 167 s and minutes 2, "Wait For 2 Mins". Anything
                            // under 60 s also reads "Wait For 1 Min".
                            int seconds = Math.round((rowCount * 333) / 1000) + 1;
                            int minutes = seconds / 60;
                            if (minutes < 1) {
                                CommonAlertDialogUtils.showSnackBar(getActivity(), "Wait For 1 Min");
                            } else {
                                String txtMin = "";
                                if (minutes > 1) {
                                    txtMin = "Mins";
                                } else if ((minutes == 1)) {
                                    txtMin = "Min";
                                }
                                CommonAlertDialogUtils.showSnackBar(getActivity(), "Wait For " + minutes + " " + txtMin);
                            }
                            if (context != null)
                                CommonAlertDialogUtils.hudProgressShow(context);

                            // After the estimated time the progress HUD is cancelled and End is
                            // clickable again; the driver taps again, and the check above runs
                            // afresh.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (context != null) {
                                        CommonAlertDialogUtils.hudProgressCancel();
                                    }
                                    btnEnd.setClickable(true);
                                }
                            }, seconds * 1000);

                            // pollDBHoldData deletes each row as it hands it to PollWebService, so
                            // unless new rows arrive the next tap finds the table empty and
                            // reaches the confirm dialog.
                            pollDBHoldData();
                        } else {
                            // Kept off until the dialog's YES or NO handler turns it back on, so
                            // repeated taps do not stack dialogs.
                            btnEnd.setClickable(false);
                            showTripEndConfirmDialog();
                        }

                    }
                }
            }
        });

        btnPanic = (Button) view.findViewById(R.id.panic);

        // A short tap only tells the user to long-press; the panic request itself needs the long
        // press below.
        btnPanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    EventBus.getDefault().post(new NetworkMsg(true));

                } else {
                    if (context != null)
                        Toast.makeText(context, " Long Press", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Returning true consumes the long press, so the short-tap toast does not also fire.
        btnPanic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!checkNetworkConnection()) {
                    EventBus.getDefault().post(new NetworkMsg(true));

                } else {

                    showPanicAlertMsg();

                }
                return true;
            }
        });

        btnSecurity = (ImageButton) view.findViewById(R.id.security);

        btnSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    EventBus.getDefault().post(new NetworkMsg(true));

                } else {

                    // Held off while a security flow runs; the image path, the OTP dialog's Cancel
                    // and ValidateSecurityId's result each turn it back on.
                    btnSecurity.setClickable(false);
                    //Show Security Dialog
                    showSecurityCaptureDialog();


                }
            }
        });

        btnWhiteCar = (ImageButton) view.findViewById(R.id.car);

        // Re-clicking the focused marker makes setMarkerClick take its same-marker branch and
        // close the window; the button then hides and the camera goes back to following the
        // vehicle.
        btnWhiteCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (lastClicked != null) {
                    setMarkerClick(lastClicked);
                }

                btnWhiteCar.setVisibility(View.GONE);
                isMapFocus = true;

            }
        });


        // Traffic reports need a connection; the dialog offers three levels sent as a TRAFFIC
        // event.
        btnTraffic = (Button) view.findViewById(R.id.traffic);
        btnTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    EventBus.getDefault().post(new NetworkMsg(true));
                } else {
                    showTrafficDialog();
                }

            }
        });


        return view;
    }

    /**
     * Each time the screen returns, the panic, traffic, chat and start-time views are re-synced
     * with ViewsContainer.isTripStarted, and an expanded panel is closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Show Or Hide Panic Button
        showPanicBtn();
        //Show Chat Btn
        showChatBtn();
        //Collapse
        sliderCollapse();

    }

    /**
     * Unregistering here pairs with the register in onAttach; the car marker reference is dropped
     * so a new view would create a fresh one.
     */
    @Override
    public void onDestroy() {
        //--------------UNREGISTER EVENT BUS--------------
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        //Clear Marker
        mPositionMarker = null;

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The drawable field doubles as a started flag, so repeated ST messages do not restart the
     * animation; creation and start run on the UI thread because the caller may be a delayed
     * Handler runnable or a bus event.
     */
    private void startRedPath() {
        if (imRedPath == null)
            return;
        if (animatorVectorDrawableRedpath != null)
            return;


        // getActivity() is called without a check here, so this needs the fragment to be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                animatorVectorDrawableRedpath = (AnimatedVectorDrawable) AppCompatResources.getDrawable(context, R.drawable.avd_anim_redpath);

                imRedPath.setImageDrawable(animatorVectorDrawableRedpath);
                animatorVectorDrawableRedpath.start();

            }
        });


    }

    /**
     * Stops the red animation and clears the flag on the UI thread, so a later startRedPath
     * creates it anew.
     */
    private void stopRedPath() {

        if (animatorVectorDrawableRedpath != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animatorVectorDrawableRedpath.stop();
                    animatorVectorDrawableRedpath = null;
                }
            });
        }
    }

    /**
     * From API 23 (M) an AnimationCallback restarts the drawable each time it ends, giving a loop;
     * older versions lack registerAnimationCallback, so a main-looper runnable restarts it every
     * 4000 ms until stopGreenPath clears the field.
     */
    private void startGreenPath() {

        if (imGrnPath == null)
            return;
        if (animatorVectorDrawableGrnpath != null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                animatorVectorDrawableGrnpath = (AnimatedVectorDrawable) AppCompatResources.getDrawable(context, R.drawable.avd_anim_greenpath);
                imGrnPath.setImageDrawable(animatorVectorDrawableGrnpath);
                animatorVectorDrawableGrnpath.start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    animatorVectorDrawableGrnpath.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationStart(Drawable drawable) {
                            super.onAnimationStart(drawable);
                        }

                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);

                            // The drawable passed in is the one that just ended, so it is
                            // restarted directly.
                            AnimatedVectorDrawable vectorDrawable = (AnimatedVectorDrawable) drawable;
                            vectorDrawable.start();
                        }

                    });
                } else {

                    final Handler handlerGrn = new Handler(Looper.getMainLooper());
                    handlerGrn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Stopped: the trip ended, so the repeat ends too
                            if (animatorVectorDrawableGrnpath == null)
                                return;
                            animatorVectorDrawableGrnpath.start();


                            // Reposts itself so the restart repeats every 4000 ms; the null check
                            // above is the only way out of this loop.
                            handlerGrn.postDelayed(this, 4000);
                        }
                    }, 4000);


                }

            }
        });
    }

    /**
     * Stopping and nulling on the UI thread ends the pre-M loop, whose next run sees null and
     * returns.
     */
    private void stopGreenPath() {
        if (animatorVectorDrawableGrnpath != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animatorVectorDrawableGrnpath.stop();
                    animatorVectorDrawableGrnpath = null;
                }
            });
        }
    }

    /**
     * Stores the current time, formatted by DateUtil, in shared preferences so the start time
     * outlives this fragment and setTripStartedTime can show it later.
     */
    private void createTripStartedTime() {

        String time = DateUtil.getCurrentDateTimeDMYAmPm();

        CommonSharedPreferences pref = new CommonSharedPreferences(context);
        pref.setTripStartedTime(time);

    }

    /**
     * Shows the stored start time; a successful end sets it back to an empty string.
     */
    private void setTripStartedTime() {
        if (tsTimeMsg != null)
            tsTimeMsg.setText(preferenceManager.getTripStartedTime());
    }

    /**
     * The third parameter is the IMEI; UpdateTripStatus uses it only when the vehicle type is
     * truck, where it is joined to the route number.
     */
    private void callStartTrip() {
        new UpdateTripStatus().execute(preferenceManager.getVehicleNumber(), "START", preferenceManager.getImeiNumber());
    }

    /**
     * ==============================OVERRIDE EVENT_BUS METHODS===================================
     **/
    public void onEvent(SliderPanelState sliderPanelState) {
        // Toggles the panel when another screen reports a click: an expanded panel collapses, any
        // other state expands.
        if (sliderPanelState != null) {
            if (sliderPanelState.isClicked) {
                sliderStatusCheck();
            }
        }
    }

    private void showPanicAlertMsg() {

        // A non-null field means the dialog is already up; its dismiss listener clears it, so both
        // Cancel and Yes allow it to open again.
        if (panicDialog != null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                panicDialog = new Dialog(context);
                panicDialog.setCancelable(false);
                panicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                panicDialog.setContentView(R.layout.dialog_panic_submit);
                panicDialog.getWindow().setGravity(Gravity.CENTER);

                panicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        panicDialog = null;
                    }
                });

                LinearLayout btnCancel = (LinearLayout) panicDialog.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        panicDialog.dismiss();

                    }
                });

                LinearLayout btnYes = (LinearLayout) panicDialog.findViewById(R.id.btn_yes);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (context != null) {

                            Toast.makeText(context, " Panic Request received .....", Toast.LENGTH_SHORT).show();
                        }

                        // PANIC goes through the same UpdateTripStatus task as start and end; the
                        // alarm sound plays only after the server answers SUCCESS.
                        new UpdateTripStatus().execute(preferenceManager.getVehicleNumber(), "PANIC", preferenceManager.getImeiNumber());

                        panicDialog.dismiss();

                    }
                });

                panicDialog.show();


            }
        });


    }

    /**
     * Needs preferences and the End button; YES turns off toll capture, then either asks a truck
     * for the closing odometer reading or sends END straight away.
     */
    private void showTripEndConfirmDialog() {

        if (preferenceManager == null)
            return;

        if (btnEnd == null)
            return;


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Are You Sure Do You Want to End The Trip?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Set Btn Clickable

                btnEnd.setClickable(true);

                //Reset TollCapture Display
                preferenceManager.setTripTOllCaptureDisplay("NO");
                // Toll capture is switched off in preferences and in DrawerActivity's static flag
                // before the end request, so it stays off whether or not the end succeeds.
                DrawerActivity.isTollCapture = false;
                hideTollCapture();


                // Trucks send ENDTRIP with the reading from the KMS dialog; other vehicles send
                // END with the IMEI.
                if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {

                    showKmsCaptureDialog("ENDTRIP");

                } else {
                    new UpdateTripStatus().execute(preferenceManager.getVehicleNumber(), "END", preferenceManager.getImeiNumber());

                }


            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                btnEnd.setClickable(true);

            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Shown through a main-looper Handler; AlertDialog.getButton returns the buttons only
        // after show, so the colours are set after it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF0000"));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4b9900"));

            }
        });

    }

    /**
     * Unlike showTollCapture it does not consult DrawerActivity.isTollCapture; the show or hide
     * goes to the instance from DrawerActivity.getInstance, and nothing happens when that is null.
     */
    private void btnTollCaptureVisibility(boolean sliderExpanded) {
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Slider", sliderExpanded + " " + DrawerActivity.isTollCapture);
        }

        if (!sliderExpanded) {
            DrawerActivity mInstance = DrawerActivity.getInstance();
            if (mInstance != null) {
                mInstance.showTollCaptureBtn();
            }

        } else {
            DrawerActivity mInstance = DrawerActivity.getInstance();
            if (mInstance != null) {
                mInstance.hideTollCaptureBtn();
            }
        }
    }

    /**
     * Used before showing escort feedback so the employee list is visible behind the dialog.
     */
    private void sliderExpand() {
        //Expend
        if (slider == null) return;
        slider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Slider", "Expand");
        }

    }

    /**
     * Only an expanded panel is collapsed; other states, such as anchored or hidden, are left as
     * they are.
     */
    private void sliderCollapse() {

        if (slider == null) return;

        if (SlidingUpPanelLayout.PanelState.EXPANDED == slider.getPanelState()) {
            slider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Slider", "Collapse");
        }

    }

    /**
     * Flips between expanded and collapsed; anything not expanded, including anchored, goes to
     * expanded.
     */
    private void sliderStatusCheck() {

        if (slider == null) return;

        if (SlidingUpPanelLayout.PanelState.EXPANDED == slider.getPanelState()) {
            slider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Slider", "Collapse");
            }
        } else {
            slider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Slider", "Expand");
            }

        }

    }

    /**
     * Without a context the check cannot run, so it reports online and lets the action go ahead;
     * otherwise the answer is NetConnectionUtil's.
     */
    private boolean checkNetworkConnection() {

        if (context == null) {
            return true;
        }

        if (NetConnectionUtil.checkInternetConenction(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Feeds the position stored in Config into onLocationChanged to place or move the car marker;
     * only a non-zero stored longitude reaches onLocationChanged.
     */
    private void showCurrentLtAndLng() {

        if (Config.longitude == 0.00) {

            Location location = new Location("");
            location.setLatitude(12.914765);
            location.setLongitude(77.586770);

        } else {

            Location location = new Location("");
            location.setLatitude(Config.latitude);
            location.setLongitude(Config.longitude);
            onLocationChanged(location);

        }

    }

    /**
     * Only makes the button visible, and only when chat is on for the trip and a trip is running;
     * hiding is done by hideChatBtn and showPanicBtn.
     */
    public void showChatBtn() {

        if (liveChatBtn == null) return;

        if (DrawerActivity.isTripChat && ViewsContainer.isTripStarted) {
            liveChatBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This EventBus calls onEvent on the posting thread, so the view change is moved to the UI
     * thread.
     */
    public void onEvent(DismissChatView dismissChatView) {
        if (dismissChatView != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideChatBtn();
                }
            });
        }
    }

    /**
     * Shows the toll capture button only while DrawerActivity.isTollCapture is set and a
     * DrawerActivity instance exists.
     */
    public void showTollCapture() {
        if (DrawerActivity.isTollCapture) {
            DrawerActivity mInstance = DrawerActivity.getInstance();
            if (mInstance != null) {
                mInstance.showTollCaptureBtn();
            }
        }

    }

    public void hideTollCapture() {
        DrawerActivity mInstance = DrawerActivity.getInstance();
        if (mInstance != null) {
            mInstance.hideTollCaptureBtn();
        }

    }


    public void hideChatBtn() {
        if (liveChatBtn == null) return;
        liveChatBtn.setVisibility(View.GONE);
    }

    private void hideTrafficBtn() {
        if (btnTraffic != null) {
            btnTraffic.setVisibility(View.GONE);
        }
    }


    /**
     * Also hides the start-time strip, which belongs to a running trip.
     */
    private void hidePanicBtn() {
        if (btnPanic != null)
            btnPanic.setVisibility(View.GONE);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Panic", "Hide");
        }

        if (tslayer != null)
            tslayer.setVisibility(View.GONE);
    }

    /**
     * Both buttons must exist before anything changes. A running trip shows panic, traffic, chat
     * where allowed, the start-time strip with the stored time and the green animation; otherwise
     * all of these are hidden and the animation stopped.
     */
    private void showPanicBtn() {

        if (btnPanic == null)
            return;
        if (btnTraffic == null)
            return;

        if (ViewsContainer.isTripStarted) {
            btnPanic.setVisibility(View.VISIBLE);
            btnTraffic.setVisibility(View.VISIBLE);
            showChatBtn();
            if (tslayer != null) {
                tslayer.setVisibility(View.VISIBLE);
            }

            setTripStartedTime();

            startGreenPath();

        } else {
            btnPanic.setVisibility(View.GONE);
            btnTraffic.setVisibility(View.GONE);
            hideChatBtn();
            if (tslayer != null) {
                tslayer.setVisibility(View.GONE);
            }

            stopGreenPath();

        }

        if (ConstVariableIC.modeofdev.equals("Y"))
            Log.e("Panic", "Show");
    }

    /**
     * Visibility follows the flag from SecurityShowEvent; the button's clickable state is managed
     * by the security flow.
     */
    private void showSecurityBtn(boolean show) {

        if (btnSecurity == null)
            return;

        if (show) {
            btnSecurity.setVisibility(View.VISIBLE);
        } else {
            btnSecurity.setVisibility(View.GONE);
        }
    }

    /**
     * Places the car from the stored Config position when asked to create the location.
     */
    public void onEvent(CurrentMapLocation currentMapLocation) {
        if (currentMapLocation != null) {
            if (currentMapLocation.createLocation) {
                showCurrentLtAndLng();
            }
        }
    }

    /**
     * Only a true flag re-runs showPanicBtn, which itself decides from isTripStarted whether to
     * show or hide.
     */
    public void onEvent(PanicShowEvent panicShowEvent) {
        if (panicShowEvent != null) {
            if (panicShowEvent.isShowPanicBtn()) {
                showPanicBtn();
            }
        }
    }

    public void onEvent(ChatBtnShowEvent chatBtnShowEvent) {
        if (chatBtnShowEvent != null) {
            chatBtnShowEvent.isShowChatBtn();
        }

    }


    /**
     * Second half of the cab start path: a saved vehicle photo triggers the START call; a failed
     * save leaves the trip unstarted and shows a toast.
     */
    public void onEvent(CabPhotoCaptureResultEvent cabPhotoCaptureResultEvent) {

        if (cabPhotoCaptureResultEvent != null) {

            if (cabPhotoCaptureResultEvent.isSuccess) {

                callStartTrip();

            } else {
                if (context != null) {
                    CommonAlertDialogUtils.showToast(context, "Vehicle Capture Save Failed");
                }

            }

        }
    }

    /**
     * Shows or hides the security button as the event says.
     */
    public void onEvent(SecurityShowEvent securityShowEvent) {
        if (securityShowEvent != null) {
            showSecurityBtn(securityShowEvent.isShowSecurityBtn());

        }
    }

    /**
     * Each status code drives one control: ST shows Start, EN shows End and NV posts
     * OfficeNavigEvent(true), each after 2000 ms, while any other code hides that control at once.
     * The three checks are independent, so "EN" hides Start and the red path, shows End, and hides
     * office navigation unless isKeyDisplayNavCampus is set.
     */
    public void onEvent(TripStatusMsg tripStatusMsg) {
        if (tripStatusMsg != null) {

            if ("ST".equalsIgnoreCase(tripStatusMsg.getTripStatusMsg())) {
                //Hide Panic
                hidePanicBtn();
                //Hide Traffic
                hideTrafficBtn();
                //Hide Security
                showSecurityBtn(false);


                // Start, its layer and the red path appear 2000 ms after panic, traffic and
                // security are hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (btnStart != null)
                            btnStart.setVisibility(View.VISIBLE);

                        if (tnslayer != null)
                            tnslayer.setVisibility(View.VISIBLE);

                        startRedPath();

                    }
                }, 2000);


            } else {
                if (btnStart != null)
                    btnStart.setVisibility(View.GONE);
                if (tnslayer != null)
                    tnslayer.setVisibility(View.GONE);

                stopRedPath();
            }

            if ("EN".equalsIgnoreCase(tripStatusMsg.getTripStatusMsg())) {

                /*End Trip With Delay*/
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (btnEnd != null)
                            btnEnd.setVisibility(View.VISIBLE);
                    }
                }, 2000);


            } else {
                if (btnEnd != null)
                    btnEnd.setVisibility(View.GONE);
            }

            if ("NV".equalsIgnoreCase(tripStatusMsg.getTripStatusMsg())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Show Office Navigation
                        EventBus.getDefault().post(new OfficeNavigEvent(true));
                    }
                }, 2000);
            } else {
                // Unless ViewsContainer.isKeyDisplayNavCampus keeps it up, any non-NV status hides
                // the office navigation button through the same event.
                if (!(ViewsContainer.isKeyDisplayNavCampus)) {
                    //Hide Office Navigation
                    EventBus.getDefault().post(new OfficeNavigEvent(false));
                }
            }


        }
    }


    /**
     * Opens the panel, asks the employee list to expand the group at the event's position, then
     * shows the feedback dialog for that employee.
     */
    public void onEvent(EscortFeedbackEvent escortFeedbackEvent) {

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("EscortFeedbackEvent", "Entered");
        }

        if (escortFeedbackEvent == null) {
            Log.e("EscortFeedback", "Event NULL");

        }

        if (escortFeedbackEvent != null) {
            //First Slider Expend
            sliderExpand();

            //Send to group Expend
            EventBus.getDefault().post(new ExpandGroup(escortFeedbackEvent.getGroupPosition()));

            showEscortFeedBack(escortFeedbackEvent);
        }


    }

    /**
     * Only one feedback dialog at a time, and none without a context; the route and employee IDs
     * are captured for the submit handler.
     */
    private void showEscortFeedBack(EscortFeedbackEvent escortFeedbackEvent) {

        if (fbDialog != null || context == null)
            return;

        fbDialog = new Dialog(context);
        fbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fbDialog.setContentView(R.layout.dialog_escort_fdbck);
        fbDialog.setCancelable(false);

        fbDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fbDialog = null;
            }
        });

        final String routeId = escortFeedbackEvent.getRouteId();
        final String empId = escortFeedbackEvent.getEmpId();

        JSONArray feedbackArray = escortFeedbackEvent.getFeedbackTypes();

        final ArrayList<EscortFeedbackModel> idTypeList = new ArrayList<>();


        // Each entry needs "ID" and "REMARK"; entries that fail to parse are skipped, and each
        // row's value starts as "Empty", which the submit check looks for.
        for (int i = 0; i < feedbackArray.length(); i++) {

            try {
                JSONObject jsonObject = feedbackArray.getJSONObject(i);
                idTypeList.add(new EscortFeedbackModel(jsonObject.getString("ID"), jsonObject.getString("REMARK"), "Empty"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        ListView listView = (ListView) fbDialog.findViewById(R.id.feedbackOptions);
        final EscortFeedbackAdapter feedbackAdapter = new EscortFeedbackAdapter(idTypeList);
        listView.setAdapter(feedbackAdapter);


        Button btnSubmit = (Button) fbDialog.findViewById(R.id.submitFeedback);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts rows still marked empty, matched case-insensitively against "EMPTY"; with
                // three questions and one answered the count is 2, so only the toast appears and
                // the dialog stays open.
                ArrayList<EscortFeedbackModel> feedbackList = feedbackAdapter.getDataList();

                int count = 0;
                for (EscortFeedbackModel feedBackOptions : feedbackList) {

                    if ("EMPTY".equalsIgnoreCase(feedBackOptions.getValue())) {
                        count++;
                    }

                }

                if (count > 0) {
                    if (context != null) {
                        Toast.makeText(context, "Select All Feedback Questions", Toast.LENGTH_LONG).show();
                    }

                } else {

                    // Answers go out as a JSON array of ID and VALUE objects; a JSONException
                    // stops the loop, and the array built so far is still sent.
                    JSONArray jsonArray = new JSONArray();

                    try {

                        for (EscortFeedbackModel feedBackOptions : feedbackList) {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", feedBackOptions.getId());
                            jsonObject.put("VALUE", feedBackOptions.getValue());
                            jsonArray.put(jsonObject);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The dialog stays open here; SaveEscortFeedBack cancels it on status 200 or
                    // on a reply it cannot parse.
                    if (preferenceManager != null)
                        new SaveEscortFeedBack().execute(preferenceManager.getVehicleNumber(),
                                routeId, empId, jsonArray.toString());

                }

            }
        });

        fbDialog.show();

    }

    /**
     * Setup runs in a set order: wide default camera, UI settings, vehicle position, employee
     * markers, marker clicks, wrapper layout, info window adapter, then map clicks; the info
     * window code installs its adapter on googleMap, so it must follow the assignment at the top.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;


        //Adding default zoom to the field
        LatLng loc = new LatLng(21.161226, 78.9901085);
        // Zoom 5 is a wide view that holds until the vehicle position moves the camera.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 5));

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        //Default Map Current Location Button
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        //Map Current Location Receive
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
        //Refresh Button Move
        this.googleMap.setMyLocationEnabled(false);

        //Traffic
        this.googleMap.setTrafficEnabled(true);

        //Show Current Position
        showCurrentLtAndLng();

        //Creating Current Marker
        createEmpMarker();

        //Set Marker Click Listener
        this.googleMap.setOnMarkerClickListener(onMarkerClickedListener);

        // The 60 dp offset is converted to pixels; at density 2.0 that is 60 × 2 + 0.5 = 120.5,
        // truncated to 120.
        mapWrapperLayout.init(this.googleMap, getPixelsFromDp(context, 60));

        // Builds the shared info window and its listeners from the first trip's first employee;
        // with no trip loaded it returns before installing an adapter.
        initCustomInfoWindow();

        // Map taps detach the camera from the vehicle and bring back the car button.
        this.googleMap.setOnMapClickListener(onMapClickListener);
    }

    /**
     * ------------------------INFO WINDOW OPERATIONS----------------------------
     **/

    public void onEvent(DismissInfoWindow dismissInfoWindow) {

        // Closes the open employee window when another screen asks.
        if (dismissInfoWindow != null) {
            dismissMarkerInfoWindow();
        }

    }

    /**
     * Re-clicking the shown marker is how the window is closed, through setMarkerClick's
     * same-marker branch.
     */
    private void dismissMarkerInfoWindow() {
        if (lastClicked != null) {
            setMarkerClick(lastClicked);
        }
    }


    /**
     * Toggles an employee marker: a second tap on the same marker closes its window; a tap on
     * another stops camera follow, picks button colours from that employee's status, opens the
     * window and jumps the camera to it.
     */
    private void setMarkerClick(Marker marker) {

        if (marker == null)
            return;

        // Only employee markers carry a MarkerInfoModel tag, so taps on the car and office markers
        // return here.
        MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();

        if (markerInfo == null)
            return;

        // Clearing lastClicked first means the next tap on this marker takes the open branch
        // again.
        if (lastClicked != null && (lastClicked.equals(marker))) {
            //clicked same marker

            lastClicked = null;
            if (marker != null)
                marker.hideInfoWindow();
        } else {

            //Change Map Focus
            changeMapFocus();

            lastClicked = marker;
            // empPosition is the marker's index in the first trip's employee list, set in
            // createEmpMarker, so that list must still be in the same order.
            TripInfo tripInfo = ViewsContainer.tripInfoList.getTripInofList().get(0);
            ArrayList<EmplTripDetails> emplTripDetailsArrayList = tripInfo.getEmplTripDetailsArrayList();
            EmplTripDetails tripDetails = emplTripDetailsArrayList.get(markerInfo.getEmpPosition());

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Window Btns", "Index " + markerInfo.getEmpPosition() + " Color Change for " + tripDetails.getName() + " id : " + tripDetails.getEmp_ID() + " status : " + tripDetails.getEmp_Status());
            }

            // Statuses "1" and "2" get the disabled look with navigation and Reached hidden; other
            // statuses get enabled buttons, and the index decides whether Reached shows.
            if ("1".equalsIgnoreCase(tripDetails.getEmp_Status()) || "2".equalsIgnoreCase(tripDetails.getEmp_Status())) {
                //Change btn to light color
                changeBtnsToDisabledColor();
            } else {
                changeBtnsToEnabledColor(markerInfo.getEmpPosition());
            }


            if (null != marker)
                marker.showInfoWindow();

            if (marker != null) {


                // moveCamera jumps without animation and keeps the user's zoom held in zoomLevel.
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(marker.getPosition(),
                                zoomLevel));
            }

        }
    }

    // OnMapClickListener
    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        // A map tap turns camera follow off if the car button was hidden, then shows the car
        // button so the user can return to the vehicle; lastClicked is forgotten only once the
        // info window view is no longer on screen.
        @Override
        public void onMapClick(LatLng point) {

            changeMapFocus();

            btnWhiteCar.setVisibility(View.VISIBLE);

            if (infoWindow != null) {
                if (!infoWindow.isShown())
                    if (lastClicked != null) {
                        lastClicked = null;
                    }
            }

        }
    };

    /**
     * A visible car button means follow is already off, so only the hidden case clears the flag.
     */
    private void changeMapFocus() {
        if (btnWhiteCar != null) {
            if (!btnWhiteCar.isShown()) {
                isMapFocus = false;
            }
        }
    }

    /**
     * Every marker tap goes through setMarkerClick, then shows the car button.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClickedListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            setMarkerClick(marker);

            btnWhiteCar.setVisibility(View.VISIBLE);

            // Returning true consumes the tap, so the map's default camera move and info window do
            // not run; setMarkerClick does both itself.
            return true;
        }
    };

    /**
     * Creates the car marker on the first usable update, then glides it to each new position and,
     * while follow is on, recentres the camera at the user's zoom.
     */
    public void onLocationChanged(Location location) {

        if (location == null)
            return;

        if (mPositionMarker == null && googleMap != null) {

            // A latitude of exactly 0 is treated as no fix; the position stored in Config is used
            // instead, refreshed from the last known location first when its longitude is 0.
            if (location.getLatitude() != 0.00) {

                createCarMarker(location);
            } else {

                if (Config.longitude == 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        getCurrentLocationFrmManager();

                    } else {
                        // From API 28 (P) the fused provider is used; it answers asynchronously,
                        // so callCreateMarker below reads Config as it stands now and the fused
                        // result only helps later updates.
                        getFusedCurrentLocation();

                    }

                    callCreateMarker();

                } else {
                    callCreateMarker();

                }
            }
        }

        if (googleMap != null) {


            // Glides the car to the new point; when the marker was just created at this point the
            // glide covers no distance, and with no marker yet animateMarker returns.
            animateMarker(mPositionMarker, location); // Helper method for smooth animation

            if (btnWhiteCar != null) {
                if (btnWhiteCar.isShown()) {
                    isMapFocus = false;
                }
            }


            // Each follow step animates, then moves, the camera to the vehicle at zoomLevel; the
            // listener copies the camera's zoom back into zoomLevel after each change, so a pinch
            // zoom is kept on the next update.
            if (isMapFocus) {


                googleMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), zoomLevel));

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        zoomLevel = googleMap.getCameraPosition().zoom;

                    }
                });

                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), zoomLevel));
            }


        }

    }

    /**
     * Static, so every instance shares it; starts at 14 and follows camera changes once a camera
     * listener is set.
     */
    public static float zoomLevel = 14;

    /**
     * The GPS provider's last fix wins over the network one; with neither, Config keeps its
     * current values.
     */
    private void getCurrentLocationFrmManager() {

        Location gpsLocation = null;
        Location networkLocation = null;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }

        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null) {
            Config.latitude = gpsLocation.getLatitude();
            Config.longitude = gpsLocation.getLongitude();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("GPS-TRACKER", "LastKnwnLocation" + " gps Lat : " + gpsLocation.getLatitude() + " Lng : " + gpsLocation.getLongitude());
            }
        } else if (networkLocation != null) {
            Config.latitude = networkLocation.getLatitude();
            Config.longitude = networkLocation.getLongitude();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("GPS-TRACKER", "LastKnwnLocation" + " newtwork Lat : " + networkLocation.getLatitude() + " Lng : " + networkLocation.getLongitude());
            }
        }

    }

    /**
     * Copies the fused provider's last location into Config when one comes back; a null result
     * leaves Config unchanged.
     */
    private void getFusedCurrentLocation() {


        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }

        // Tied to the activity, so the listener is dropped when the activity stops.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {

                    Config.latitude = location.getLatitude();
                    Config.longitude = location.getLongitude();
                }
            }
        });


    }

    /**
     * Creates the car marker only from a non-zero stored longitude.
     */
    private void callCreateMarker() {
        if (Config.longitude == 0.00) {

            Location location = new Location("");
            location.setLatitude(12.914765);
            location.setLongitude(77.586770);


        } else {

            Location location = new Location("");
            location.setLatitude(Config.latitude);
            location.setLongitude(Config.longitude);

            createCarMarker(location);
        }

    }

    /**
     * Builds the one info window view and its five button listeners, sets labels and visibility
     * from the first trip's first employee and the vehicle type, then installs an adapter that
     * fills the view for each marker.
     */
    private void initCustomInfoWindow() {

        int layer_call = R.drawable.btn_marker_info;

        int layer_reached = R.drawable.btn_accept;

        int map_navig = R.drawable.im_gmap;

        //Prepare InfoWindow
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Window Btns", "Initialize : Create");
        }

        EmplTripDetails tripDetails = null;
        String shiftType = "";

        // Inflated without a parent because the map, not a layout, displays it.
        infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.item_marker_info, null);

        tvName = ((TextView) infoWindow.findViewById(R.id.tv_name));

        tvAddress = ((TextView) infoWindow.findViewById(R.id.tv_address));

        tvEta = ((TextView) infoWindow.findViewById(R.id.tv_eta));

        btnOtp = ((Button) infoWindow.findViewById(R.id.otp));

        btnNoShow = ((Button) infoWindow.findViewById(R.id.noshow));

        LinearLayout layoutBtns = (LinearLayout) infoWindow.findViewById(R.id.layerbtns);

        btnCall = ((Button) infoWindow.findViewById(R.id.call));

        btnReached = ((Button) infoWindow.findViewById(R.id.reached));

        ArrayList<TripInfo> tripInfoList = new ArrayList<>();

        tripInfoList = ViewsContainer.tripInfoList.getTripInofList();


        // With no trip loaded it returns before any listener or adapter is set, so the text views
        // exist but markers get no custom window.
        if (tripInfoList == null || tripInfoList.size() == 0)
            return;

        //Set Navigation Button
        if (ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size() > 0)
            tripDetails = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0);


        //NoOTP-BOARDING
        if (tripDetails != null && "NOOTP".equalsIgnoreCase(tripDetails.getOtpMode())) {
            btnOtp.setText("BOARDED");
        }

        //OTP-BOARDING
        if (tripDetails != null && ("OTP".equalsIgnoreCase(tripDetails.getOtpMode()) || "".equalsIgnoreCase(tripDetails.getOtpMode()))) {

            //OtpBtnChange
            shiftType = tripDetails.getShiftType();
            String is2Otp = tripDetails.getIs2Otp();
            String empStatus = tripDetails.getEmp_Status();


            // Labels come from the first employee only. NOOTP gives "BOARDED". With OTP mode "OTP"
            // or empty and is2Otp "N", shift P gives "BOARDING OTP" and D "DEBOARDING OTP"; with
            // is2Otp "Y", only shift D changes it, by status: 0 boarding, 3 deboarding.
            if (is2Otp != null && "N".equalsIgnoreCase(is2Otp)) {
                //One OTP


                if (shiftType != null && shiftType.length() > 0 && "P".equalsIgnoreCase(shiftType)) {
                    btnOtp.setText("BOARDING \n OTP");
                }

                if (shiftType != null && shiftType.length() > 0 && "D".equalsIgnoreCase(shiftType)) {
                    btnOtp.setText("DEBOARDING \n OTP");
                }

            }

            if (is2Otp != null && "Y".equalsIgnoreCase(is2Otp)) {

                if ("D".equalsIgnoreCase(shiftType)) {
                    if ("0".equalsIgnoreCase(empStatus)) {
                        btnOtp.setText("BOARDING \n OTP");
                    }

                    if ("3".equalsIgnoreCase(empStatus)) {
                        btnOtp.setText("DEBOARDING \n OTP");
                    }

                }
            }

        }
        // Creates the OTP and No Show listeners; -1 means no employee is chosen yet, so the
        // Reached button is left as it is.
        changeBtnsToEnabledColor(-1);

        btnNavig = ((Button) infoWindow.findViewById(R.id.btn_navig));
        // Posts NAVIGATION with the employee ID and stored coordinates joined by a comma, e.g. ID
        // 42 at "10.5,20.5" gives "42,10.5,20.5".
        btnNavigListener = new OnInfoWindowElemTouchListener(btnNavig, context.getResources().getDrawable(map_navig), context.getResources().getDrawable(map_navig)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                if (marker != null) {
                    MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                    EventBus.getDefault().post(new InfoWindowClick("NAVIGATION", markerInfo.getEmpId() + "," + markerInfo.getEmpLatLng()));
                }
            }
        };
        btnNavig.setOnTouchListener(btnNavigListener);


        //Set Call Button

        if (tripDetails != null && (tripDetails.getCalling_status().equalsIgnoreCase("yes") || tripDetails.getCalling_status().equalsIgnoreCase("api"))) {

            btnCall.setVisibility(View.VISIBLE);

        } else {

            btnCall.setVisibility(View.GONE);

            // With Call hidden, OTP and No Show each get weight 1.5 and 10 px side margins to fill
            // the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.5f;
            params.leftMargin = 10;
            params.rightMargin = 10;

            btnOtp.setLayoutParams(params);
            btnNoShow.setLayoutParams(params);
        }

        // Posts CALL with the employee ID of the marker whose window was tapped.
        btnCallListener = new OnInfoWindowElemTouchListener(btnCall, context.getResources().getDrawable(layer_call), context.getResources().getDrawable(layer_call)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                if (marker != null) {
                    MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                    EventBus.getDefault().post(new InfoWindowClick("CALL", markerInfo.getEmpId()));
                }
            }
        };
        btnCall.setOnTouchListener(btnCallListener);


        //Set Reached Button


        if (tripDetails != null && tripDetails.getDisplayReached().equalsIgnoreCase("Y")) {
            if (btnReached != null)
                btnReached.setVisibility(View.VISIBLE);
        } else {
            if (btnReached != null)
                btnReached.setVisibility(View.GONE);
        }

        // Posts REACHED with the same ID-and-coordinates string as navigation.
        btnReachedListener = new OnInfoWindowElemTouchListener(btnReached, context.getResources().getDrawable(layer_reached), context.getResources().getDrawable(layer_reached)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                if (marker != null) {
                    MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                    EventBus.getDefault().post(new InfoWindowClick("REACHED", markerInfo.getEmpId() + "," + markerInfo.getEmpLatLng()));
                }
            }
        };
        btnReached.setOnTouchListener(btnReachedListener);


        //Hide Buttons
        if (tripDetails != null && "A".equalsIgnoreCase(tripDetails.getShiftType()))
            layoutBtns.setVisibility(View.GONE);


        //Hide Buttons-truckPanel
        if (preferenceManager != null && preferenceManager.getVehicleType().length() > 0 && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {


            // Trucks keep only the navigation button in the window.
            btnOtp.setVisibility(View.GONE);

            btnNoShow.setVisibility(View.GONE);

            btnCall.setVisibility(View.GONE);

            btnReached.setVisibility(View.GONE);

        }

        /**
         * ------------------------------INFO WINDOW-----------------------------------
         */

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null keeps the map's default frame and asks getInfoContents for the body.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            // Fills the shared view for the tapped marker and points all five listeners at it, so
            // a button tap acts on this employee.
            @Override
            public View getInfoContents(Marker marker) {

                if (marker != null) {

                    MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();

                    String empId = "";

                    // With display ID "YES", a name of "  x  " and ID 7 shows as "X (7)".
                    if ("YES".equalsIgnoreCase(markerInfo.getEmpDisplayId())) {
                        empId = " (" + markerInfo.getEmpId() + ")";
                    }

                    tvName.setText(markerInfo.getEmpName().trim().toUpperCase() + empId);

                    // For shift A the name is the stop number set in createEmpMarker, shown as
                    // "(3)" with no ID.
                    if ("A".equalsIgnoreCase(markerInfo.getShiftType())) {
                        tvName.setText("(" + markerInfo.getEmpName().trim().toUpperCase() + ")");
                    }

                    tvAddress.setText(markerInfo.getEmpAddress().trim());

                    tvEta.setText(markerInfo.getEmpETA() + "");

                    // The OTP and No Show listeners read here are the ones created by the latest
                    // colour change, so they must exist before any window opens.
                    btnOtpListener.setMarker(marker);

                    btnCallListener.setMarker(marker);

                    btnNoShowListener.setMarker(marker);

                    btnNavigListener.setMarker(marker);

                    btnReachedListener.setMarker(marker);

                    //InfoWindow Close Listener
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);


                }

                // The same view is returned for each marker, holding whichever marker's data was
                // set last.
                return infoWindow;
            }
        });
    }


    /**
     * True switches the window buttons to the disabled look; false restores the enabled look with
     * no employee chosen.
     */
    public void onEvent(SetDisabledColor setDisabledColor) {

        if (setDisabledColor != null) {
            if (setDisabledColor.changeColor)
                changeBtnsToDisabledColor();
        }
        if (setDisabledColor != null) {
            if (!setDisabledColor.changeColor)
                changeBtnsToEnabledColor(-1);

        }
    }

    /**
     * Sets the enabled background, replaces the OTP and No Show listeners, shows navigation, and,
     * given an employee index, shows or hides Reached from that employee's flag.
     */
    private void changeBtnsToEnabledColor(int index) {
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Window Btns", "EnabledColor");
        }

        if (btnOtp == null)
            return;

        int layer_visible_click = R.drawable.btn_marker_info;
        int col_emp_accept = R.drawable.btn_accept;

        //Change Btn Color
        btnOtp.setBackground(context.getResources().getDrawable(R.drawable.btn_marker_info));
        // A fresh listener replaces the old one on each call; offline, a tap shows a message
        // dialog instead of posting the OTP event.
        btnOtpListener = new OnInfoWindowElemTouchListener(btnOtp, context.getResources().getDrawable(layer_visible_click), context.getResources().getDrawable(layer_visible_click)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    print("Enable Internet before this operation.");
                } else {
                    if (marker != null) {
                        MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                        EventBus.getDefault().post(new InfoWindowClick("OTP", markerInfo.getEmpId()));
                    }
                }
            }

        };
        btnOtp.setOnTouchListener(btnOtpListener);

        //Change color for INFO WINDOW in no show button
        btnNoShow.setBackground(context.getResources().getDrawable(R.drawable.btn_marker_info));
        btnNoShowListener = new OnInfoWindowElemTouchListener(btnNoShow, context.getResources().getDrawable(layer_visible_click), context.getResources().getDrawable(layer_visible_click)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {


                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    print("Enable Internet before this operation.");
                } else {
                    if (marker != null) {
                        MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                        EventBus.getDefault().post(new InfoWindowClick("NO SHOW", markerInfo.getEmpId()));
                    }


                }
            }
        };
        btnNoShow.setOnTouchListener(btnNoShowListener);

        //Show Navigation Button
        if (btnNavig != null)
            btnNavig.setVisibility(View.VISIBLE);


        //To Show Reached Btn by empStatus_

        if (index != -1) {

            // index must be within the first trip's employee list; it comes from the marker's
            // empPosition.
            ArrayList<EmplTripDetails> emplTripDetailsArrayList = ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList();

            int sizeDetailsArrayList = emplTripDetailsArrayList.size();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Window Enabled", "TripDetailsSize " + sizeDetailsArrayList);
            }

            EmplTripDetails tripDetails = null;

            if (sizeDetailsArrayList > 0) {

                tripDetails = emplTripDetailsArrayList.get(index);
            }

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Window Enabled", "Trip detail " + tripDetails.getDisplayReached());
            }

            // Reached shows only when the employee's display flag is "Y", and its listener is
            // rebuilt with the accept background.
            if (tripDetails != null && tripDetails.getDisplayReached().equalsIgnoreCase("Y")) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Window Enabled", "Btn Reached Visible");
                }

                if (btnReached != null)
                    btnReached.setVisibility(View.VISIBLE);
                btnReached.setBackground(context.getResources().getDrawable(R.drawable.btn_accept));

                btnReachedListener = new OnInfoWindowElemTouchListener(btnReached, context.getResources().getDrawable(col_emp_accept), context.getResources().getDrawable(col_emp_accept)) {
                    @Override
                    protected void onClickConfirmed(View v, Marker marker) {

                        if (marker != null) {
                            MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                            EventBus.getDefault().post(new InfoWindowClick("REACHED", markerInfo.getEmpId() + "," + markerInfo.getEmpLatLng()));

                        }
                    }
                };
                btnReached.setOnTouchListener(btnReachedListener);

            } else {

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Window Enabled", "Btn Reached Gone");
                }

                if (btnReached != null)
                    btnReached.setVisibility(View.GONE);

            }


        }
    }


    /**
     * Same OTP and No Show actions as the enabled state but with the disabled background;
     * navigation and Reached are hidden.
     */
    private void changeBtnsToDisabledColor() {

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Window Btns", "DisabledColor");
        }

        if (btnOtp == null)
            return;

        //Change Color

        btnOtp.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_disabled));
        btnOtpListener = new OnInfoWindowElemTouchListener(btnOtp, context.getResources().getDrawable(R.drawable.btn_bg_disabled), context.getResources().getDrawable(R.drawable.btn_bg_disabled)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    print("Enable Internet before this operation.");
                } else {
                    if (marker != null) {
                        MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                        EventBus.getDefault().post(new InfoWindowClick("OTP", markerInfo.getEmpId()));
                    }
                }
            }

        };
        btnOtp.setOnTouchListener(btnOtpListener);

        //Change color for INFO WINDOW in no show button
        btnNoShow.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_disabled));
        btnNoShowListener = new OnInfoWindowElemTouchListener(btnNoShow, context.getResources().getDrawable(R.drawable.btn_bg_disabled), context.getResources().getDrawable(R.drawable.btn_bg_disabled)) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {

                //NETWORK_CHECK
                if (!checkNetworkConnection()) {
                    print("Enable Internet before this operation.");
                } else {
                    if (marker != null) {
                        MarkerInfoModel markerInfo = (MarkerInfoModel) marker.getTag();
                        EventBus.getDefault().post(new InfoWindowClick("NO SHOW", markerInfo.getEmpId()));
                    }
                }
            }
        };
        btnNoShow.setOnTouchListener(btnNoShowListener);

        //Hide Navigation Button
        if (btnNavig != null)
            btnNavig.setVisibility(View.GONE);

        if (btnReached != null)
            btnReached.setVisibility(View.GONE);
    }


    /**
     * A flat marker with a centred anchor lies on the map and turns about its middle when
     * animateMarker rotates it to the bearing.
     */
    private void createCarMarker(Location location) {

        //Adding Marker
        mPositionMarker = googleMap.addMarker(new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_clr_car))
                .anchor(0.5f, 0.5f)
                .position(
                        new LatLng(location.getLatitude(), location
                                .getLongitude())));


        //Adding default zoom to the field

        googleMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), zoomLevel));

        // Copies the camera zoom into zoomLevel after each camera change, so later follow steps
        // keep the user's zoom.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomLevel = googleMap.getCameraPosition().zoom;


            }
        });

        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), zoomLevel));


    }

    /**
     * Removes the marker from the map but keeps the field set, so onLocationChanged will not
     * create a new one until the field is cleared.
     */
    private void removeCarMarker() {

        if (mPositionMarker != null) {

            mPositionMarker.remove();
        }


    }


    /**
     * Method to animate marker to new co-ordinates
     */
    public void animateMarker(final Marker marker, final Location location) {

        // Moves the marker over 500 ms in 16 ms steps, blending linearly from its current position
        // and rotation to the new location and bearing; returns at once when there is no marker.
        if (marker == null)
            return;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the fraction of 500 ms elapsed, capped at 1; at 250 ms t is 0.5 and the
                // marker sits halfway between the old and new points.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                double lng = t * location.getLongitude() + (1 - t) * startLatLng.longitude;
                double lat = t * location.getLatitude() + (1 - t) * startLatLng.latitude;
                // Rotation blends the same way, e.g. from 0 toward a bearing of 90 it reads 45 at
                // t = 0.5.
                float rotation = (float) (t * location.getBearing() + (1 - t) * startRotation);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(rotation);
                // Steps repeat every 16 ms until t reaches 1, roughly 31 frames over 500 ms.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Adds one tagged marker per employee of the first trip, asks for route lines between
     * consecutive employees and to the office, and adds the office marker.
     */
    private void createEmpMarker() {


        // A trip list must exist and the map must be ready; only the first trip is drawn.
        if (ViewsContainer.tripInfoList.getTripInofList().size() == 0)
            return;

        if (googleMap == null)
            return;
        if (markerList == null)
            return;

        TripInfo tripInfo = ViewsContainer.tripInfoList.getTripInofList().get(0);
        String shiftTypeCheck = tripInfo.getShiftType();

        //Marker Clear Option
        markerList.clear();

        ArrayList<EmplTripDetails> emplTripDetailsArrayList = tripInfo.getEmplTripDetailsArrayList();

        for (int i = 0; i < emplTripDetailsArrayList.size(); i++) {

            EmplTripDetails tripDetails = emplTripDetailsArrayList.get(i);

            //TO SPLIT THE lat_LNG
            String latLngSplit = tripDetails.getGps_co_ordinates();
            // Coordinates come as "lat,lng", e.g. "10.5,20.25" becomes LatLng(10.5, 20.25); a
            // value with no comma makes split[1] throw.
            String[] split = latLngSplit.split(",");
            LatLng latlng = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));


            MarkerOptions options = new MarkerOptions();

            String gender = tripDetails.getGender();

            // Trucks and shift A use one neutral icon; otherwise gender picks the male or female
            // status-0 icon, and any other gender a blue default marker.
            if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {

                options.position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.im_m00));

            } else if ("A".equalsIgnoreCase(shiftTypeCheck)) {

                options.position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.im_m00));

            } else {
                if ("M".equalsIgnoreCase(gender)) {
                    options.position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.im_m0));
                } else if ("F".equalsIgnoreCase(gender)) {
                    options.position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.im_f0));
                } else {
                    options.position(latlng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                }

            }

            MarkerInfoModel markerInfo = new MarkerInfoModel();
            // Marker index i matches the employee's index in the list; setMarkerClick and
            // changeMarkerIcon both rely on that match.
            markerInfo.setEmpPosition(i);
            markerInfo.setEmpId(tripDetails.getEmp_ID());
            markerInfo.setEmpName(tripDetails.getName());
            markerInfo.setEmpAddress(tripDetails.getArea());// Area
            if ("A".equalsIgnoreCase(shiftTypeCheck)) {
                // Shift A shows stop numbers from 1 and the full address instead of names and
                // areas.
                markerInfo.setEmpName("" + (i + 1));
                markerInfo.setEmpAddress(tripDetails.getAddress());
            }
            markerInfo.setEmpOtp("");
            markerInfo.setEmpPhoneNumber(tripDetails.getSempmobnumber());
            markerInfo.setEmpETA(tripDetails.getETA() + "");
            markerInfo.setEmpLatLng("" + tripDetails.getGps_co_ordinates());
            markerInfo.setEmpDisplayId(tripDetails.getDisplayEmpId());
            markerInfo.setShiftType(shiftTypeCheck);

            Marker added_marker = googleMap.addMarker(options);

            added_marker.setTag(markerInfo);

            markerList.add(added_marker);

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("createEmpMarker Detail", "{ Index: " + i + " Name: " + tripDetails.getName() + " ID: " + tripDetails.getEmp_ID() + " Gender: " + tripDetails.getGender() + " }");
            }

            //Route line from the previous employee
            if (i > 0) {

                // With directions on, each employee after the first gets a route request from the
                // previous one, so three employees give two segments.
                EmplTripDetails prevTripDetails = emplTripDetailsArrayList.get(i - 1);
                String prevLatLngSplit = prevTripDetails.getGps_co_ordinates();
                String[] prevSplit = prevLatLngSplit.split(",");
                LatLng prevLatLng = new LatLng(Double.valueOf(prevSplit[0]), Double.valueOf(prevSplit[1]));

                LatLng currentLatLng = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));

                if (DrawerActivity.isDirectionsLine) {

                    String url = GetDataFromUrl.getDirectionsUrl(prevLatLng, currentLatLng);

                    GetDirections getDirectionsObj = new GetDirections();
                    getDirectionsObj.startGettingDirections(url);
                }

            }

            //Create Office Marker
            if ("P".equalsIgnoreCase(shiftTypeCheck)) {
                // For P the office marker and its route come with the last employee, index size −
                // 1; for D they come with the first, index 0.
                if (i == emplTripDetailsArrayList.size() - 1) {
                    //Create Marker
                    createOfficeMarker(latlng);

                }
            }

            //Create Office Marker
            if ("D".equalsIgnoreCase(shiftTypeCheck)) {
                if (i == 0) {
                    //Create Marker
                    createOfficeMarker(latlng);

                }
            }

        }


    }

    /**
     * Parses the first trip's office "lat,lng", adds the office icon there and, with directions
     * on, requests one route from the given employee to the office.
     */
    private void createOfficeMarker(LatLng empLatLng) {

        String officeGps = ViewsContainer.tripInfoList.getTripInofList().get(0).getOffice_gps_co_ordinates();
        String[] split = officeGps.split(",");
        LatLng officeLatLng = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));

        googleMap.addMarker(new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.office_marker))
                .anchor(0.5f, 0.5f)
                .position(
                        new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]))));

        if (DrawerActivity.isDirectionsLine) {
            String url = GetDataFromUrl.getDirectionsUrl(empLatLng, officeLatLng);

            GetDirections getDirectionsObj = new GetDirections();
            getDirectionsObj.startGettingDirections(url);
        }

    }


    public void onEvent(CreateMarkerEvent createMarkerEvent) {

        if (createMarkerEvent != null) {

            if (createMarkerEvent.isCreateMarker) {

                if (googleMap != null) {
                    // clear() removes every marker and polyline from the map, including the office
                    // marker and route lines, which createEmpMarker then requests again.
                    googleMap.clear();
                    //The car marker went too: the next location makes it again
                    mPositionMarker = null;
                }

                //Create Marker
                createEmpMarker();

            }
        }
    }

    /**
     * Refreshes employee icons in place without rebuilding markers.
     */
    public void onEvent(ChangeMarkerEvent changeMarkerEvent) {

        if (changeMarkerEvent != null) {
            if (changeMarkerEvent.isChangeMarker) {
                changeMarkerIcon();
            }
        }

    }

    /**
     * Updates each employee marker's icon from the matching employee's current status, relying on
     * markerList and the employee list sharing order.
     */
    private void changeMarkerIcon() {

        int markerListSize = markerList.size();

        //Already Marker Removed
        if (markerListSize == 0)
            return;

        TripInfo tripInfo = ViewsContainer.tripInfoList.getTripInofList().get(0);
        String shiftTypeCheck = tripInfo.getShiftType();

        if (tripInfo == null)
            return;

        ArrayList<EmplTripDetails> emplTripDetailsArrayList = tripInfo.getEmplTripDetailsArrayList();

        if (emplTripDetailsArrayList.size() == 0)
            return;

        for (int i = 0; i < markerListSize; i++) {

            Marker markerObj = markerList.get(i);
            EmplTripDetails tripDetails = emplTripDetailsArrayList.get(i);
            String emp_gender = tripDetails.getGender();
            // The status must be numeric, or Integer.valueOf throws; 0 and 3 share the base icon,
            // 1 and 2 have their own, and any other number or gender leaves the icon unchanged.
            int emp_status = Integer.valueOf(tripDetails.getEmp_Status());

            if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {

                markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m00));

            } else if ("A".equalsIgnoreCase(shiftTypeCheck)) {

                markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m00));

            } else {

                if ("M".equalsIgnoreCase(emp_gender)) {
                    switch (emp_status) {
                        case 0:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m0));
                            break;
                        case 1:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m1));
                            break;
                        case 2:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m2));
                            break;
                        case 3:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_m0));
                            break;
                    }
                } else if ("F".equalsIgnoreCase(emp_gender)) {
                    switch (emp_status) {
                        case 0:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_f0));
                            break;
                        case 1:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_f1));
                            break;
                        case 2:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_f2));
                            break;
                        case 3:
                            markerObj.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.im_f0));
                            break;
                    }
                }

            }


        }

    }

    /**
     * Logs in dev mode and shows the message in the common dialog.
     */
    private void print(String msg) {

        if (ConstVariableIC.modeofdev.equals("Y")) {
            if (msg != null)
                Log.e("Trip", msg);
        }
        //For Common Alert Dialog
        CommonAlertDialogUtils.showMsg(getActivity(), context, msg);
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 0.75 gives 7.5 +
     * 0.5 = 8.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * ----------------------------------Route Lines Between Markers--------------------------------------------------
     */

    public class GetDirections {

        /**
         * Starts a fetch-then-parse chain for one route segment; line counts requests only in dev
         * mode and is used in the log line.
         */
        public void startGettingDirections(String url) {

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("GetDirections", "Create Route Line Task" + line);
            }

            new DirectionsTask().execute(url);

            if (ConstVariableIC.modeofdev.equals("Y")) {
                line++;
            }

        }


        /**
         * Fetches data from url passed
         */
        class DirectionsTask extends AsyncTask<String, Void, String> {

            /**
             * A failed fetch is logged in dev mode and data stays null, which is still returned
             * and handed to ParserTask.
             */
            @Override
            protected String doInBackground(String... url) {

                // For storing data from web service
                String data = null;
                try {
                    // Fetching points from Google Api
                    data = GetDataFromUrl.getDataFromUrl(url[0]);

                } catch (Exception e) {
                    if (ConstVariableIC.modeofdev.equals("Y"))
                        Log.e("Background Task", e.toString());
                }

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Driver", " RoutesTask Routes " + data.toString());
                }
                return data;
            }

            @Override
            protected void onPostExecute(String result) {
                // Parsing runs in a second AsyncTask, started from the main thread.
                super.onPostExecute(result);
                // Parsing Google Api's Json
                new ParserTask().execute(result);
            }

        }

        /**
         * Parses Json Data obtained from Google Api
         */
        private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

            @Override
            protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

                JSONObject jObject;
                List<List<HashMap<String, String>>> routes = null;

                try {
                    // A null or non-JSON body makes the constructor throw; the catch calls onFail
                    // and routes stays null.
                    jObject = new JSONObject(jsonData[0]);
                    RoutesJsonParser parser = new RoutesJsonParser();

                    // Getting parsed json data
                    routes = parser.parse(jObject);

                } catch (Exception e) {
                    onFail();
                    e.printStackTrace();
                }
                return routes;
            }

            @Override
            protected void onPostExecute(List<List<HashMap<String, String>>> result) {
                super.onPostExecute(result);
                // An empty or null route list only logs; nothing is drawn.
                if (result == null || result.size() <= 0) {
                    onFail();
                } else {
                    onSuccessfullRouteFetch(result);
                }

            }
        }

    }

    /**
     * Builds polylines from parsed paths on the UI thread, after checking the activity and map are
     * still present.
     */
    public void onSuccessfullRouteFetch(final List<List<HashMap<String, String>>> result) {

        if (result == null)
            return;
        if (getActivity() == null)
            return;
        if (googleMap == null)
            return;


        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Driver", " RoutesTask Routes " + result.toString());
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                for (int i = 0; i < result.size(); i++) {

                    // lineOptions is rebuilt on each pass, and the single addPolyline after the
                    // loop draws the one built last; with one path in the result that is the whole
                    // route.
                    points = new ArrayList<LatLng>();

                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point map holds "lat" and "lng" as strings, parsed here.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);

                    // Width is 14 px in the vdrtlnclr colour.
                    lineOptions.width(14);

                    lineOptions.color(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.vdrtlnclr));


                }

                // Adds the polyline only when at least one path came back.
                if (result.size() > 0) {
                    googleMap.addPolyline(lineOptions);
                }
            }
        });
    }

    /**
     * Only logs; the missing segment is simply not drawn.
     */
    public void onFail() {

        Log.e(TAG, "Failed to get directions from Google Api...");

    }


    /**
     * ---------------------------------------------------------------------------------------------
     */


    private void pollLoop() {

        // A non-null timer means a loop is already running; no context means nothing to poll with.
        if (timerloop != null)
            return;
        if (context == null)
            return;

        timerloop = null;
        loopTask = null;

        timerloop = new Timer();
        // Each run sets the polling interval to 10 and triggers DrawerActivity.bgPolling;
        // scheduled at once with 10000 ms spacing, runs fall at 0, 10, 20 and 30 s, and the fourth
        // cancels the timer and clears the fields so pollLoop can start again.
        loopTask = new TimerTask() {
            @Override
            public void run() {

                DrawerActivity.pollingInterval = 10;
                DrawerActivity.bgPolling(context);

                times++;

                if (times == 4) {
                    times = 0;
                    timerloop.cancel();
                    timerloop.purge();
                    timerloop = null;
                    loopTask = null;

                }

            }
        };

        //10 Seconds
        timerloop.schedule(loopTask, 0, 10000);
    }


    /**
     * Blocking SOAP call to TMSTrackEvents, run from AsyncTask background threads. Returns the
     * server's reply, or the event type plus the exception text on any failure, e.g. "TRAFFIC
     * java.net.SocketTimeoutException..."; null only without a context.
     */
    public String upDateTMSTrackEvents(String vhNo, String evtType, String parm1, String URL) {

        String response = null;

        if (context == null)
            return null;

        SoapObject request = new SoapObject("PROTMSWebService", "TMSTrackEvents");

        //Session ID
        int sessionID = sessionRandom.nextInt(9000) + 1000;
        // nextInt(9000) yields 0 to 8999, so the ID is 1000 to 9999, always four digits.
        String sID = "" + sessionID;

        //Signature Key
        TrippleDes tripleDes = null;
        try {
            tripleDes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature encrypts vehicle number, method name and session ID joined by "|", e.g.
        // "V1|TMSTrackEvents|4821".
        String key = tripleDes.encrypt(vhNo + "|TMSTrackEvents|" + sID);

        // Properties are added in this order: session, signature, vehicle, event type, Param1,
        // timestamp, XVal latitude, YVal longitude.
        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SESSION_ID");
        sessionIDPI.setValue(sID);
        sessionIDPI.setType(String.class);
        request.addProperty(sessionIDPI);

        PropertyInfo keyPI = new PropertyInfo();
        keyPI.setName("SIGNATURE_KEY");
        keyPI.setValue(key);
        keyPI.setType(String.class);
        request.addProperty(keyPI);

        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("VehicleNumber");
        propertyInfo.setValue(vhNo);
        propertyInfo.setType(String.class);
        request.addProperty(propertyInfo);

        PropertyInfo propertyInfo1 = new PropertyInfo();
        propertyInfo1.setName("EventType");
        propertyInfo1.setValue(evtType);
        propertyInfo1.setType(String.class);
        request.addProperty(propertyInfo1);

        PropertyInfo param1PI = new PropertyInfo();
        param1PI.setName("Param1");
        param1PI.setValue(parm1);
        param1PI.setType(String.class);
        request.addProperty(param1PI);

        // Timestamp is local time as day-month-year with a 24-hour clock.
        CharSequence dDMMYYYYHHMMSS = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date());
        String currentTime = dDMMYYYYHHMMSS.toString();
        PropertyInfo timeStamp = new PropertyInfo();
        timeStamp.setName("timeStamp");
        timeStamp.setValue(currentTime);
        timeStamp.setType(String.class);
        request.addProperty(timeStamp);

        PropertyInfo pLatitude = new PropertyInfo();
        pLatitude.setName("XVal");
        pLatitude.setValue(Config.latitude + "");
        pLatitude.setType(String.class);
        request.addProperty(pLatitude);

        PropertyInfo pLongitude = new PropertyInfo();
        pLongitude.setName("YVal");
        pLongitude.setValue(Config.longitude + "");
        pLongitude.setType(String.class);
        request.addProperty(pLongitude);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the request the way .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(URL);
        try {
            transport.debug = true;
            // The SOAP action is the namespace and method joined by "/", matching the SoapObject
            // above.
            transport.call("PROTMSWebService/TMSTrackEvents", envelope);
            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("UpdateSorE", "Input: " + request);
                Log.e("UpdateSorE", "Result: " + soapResponse.toString());
            }
            response = soapResponse.toString();
        } catch (Exception e) {

            // An unresolved host is spotted from the exception text and reported through
            // NetworkMsg; this case still returns the error string built below.
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }

            response = evtType + " " + e;

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("UpdateSorE", evtType + " JsnException : " + e);
            }
        }

        return response;
    }


    /**
     * Sends one trip event: shows a progress HUD, makes the SOAP call off the main thread, then
     * changes views according to the event type it kept.
     */
    private class UpdateTripStatus extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread.
         */
        String eventType;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (context != null)
                CommonAlertDialogUtils.hudProgressShow(context, "  Wait...  ");

        }

        @Override
        protected String doInBackground(String... params) {

            String vehicleNumber = params[0];
            eventType = params[1];


            String routeId;

            // With no trip loaded the route number sent is "0".
            if (ViewsContainer.tripInfoList.getTripInofList().size() > 0) {

                routeId = ViewsContainer.tripInfoList.getTripInofList().get(0).getRouteNo();

            } else {

                routeId = "0";
            }

            String URL = "";

            if (preferenceManager != null)
                URL = preferenceManager.getClientURL();

            // No stored client URL means no call; the null result leads to "Failed, Try Again." in
            // onPostExecute.
            if (URL.length() == 0)
                return null;

            // Param1 is the route number; for a truck the third parameter is appended after "~",
            // e.g. route 45 and a reading of 1200 give "45~1200".
            String dualParamInfo = routeId;

            if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {
                //Route number with the captured KMS
                dualParamInfo = routeId + "~" + params[2];
            }

            return upDateTMSTrackEvents(vehicleNumber, eventType, dualParamInfo, URL);
        }

        @Override
        protected void onPostExecute(String result) {

            // The HUD is cancelled whatever the outcome.
            CommonAlertDialogUtils.hudProgressCancel();

            // Only a case-insensitive "SUCCESS" reply counts; anything else, including the error
            // text from upDateTMSTrackEvents, takes the failure branch.
            if (result != null && result.equalsIgnoreCase("SUCCESS")) {

                if (eventType.equals("PANIC")) {

                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), "Escalation Was Successful", Toast.LENGTH_LONG).show();
                    //Escalation
                    if (getActivity() == null)
                        return;

                    // Plays the alarm, and a timer resets and stops the player after 5000 ms,
                    // cutting longer sounds short.
                    final MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.panicalert);
                    mp.start();
                    final Timer soundTimer = new Timer();
                    soundTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mp != null) {
                                mp.reset();
                                mp.stop();
                            }
                            soundTimer.cancel();
                        }
                    }, 5000L);


                } else if (eventType.equals("END") || eventType.equals("ENDTRIP")) {

                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), " Successful Trip End ", Toast.LENGTH_LONG).show();
                    if (getActivity() == null)
                        return;

                    final MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.endtrip);
                    mp.start();
                    final Timer soundTimer = new Timer();
                    soundTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mp != null) {
                                mp.reset();
                                mp.stop();
                            }
                            soundTimer.cancel();
                        }
                    }, 5000L);

                    // A successful end re-enables both buttons, hides the running-trip controls
                    // and clears the stored start time before telling other screens the trip is
                    // over.
                    btnStart.setClickable(true);
                    btnEnd.setClickable(true);

                    //=====================================================
                    btnEnd.setVisibility(View.GONE);

                    stopGreenPath();

                    if (tslayer != null)
                        tslayer.setVisibility(View.GONE);

                    //====================RESET START TRIP TIME =========
                    if (preferenceManager != null)
                        preferenceManager.setTripStartedTime("");

                    btnPanic.setVisibility(View.GONE);
                    btnTraffic.setVisibility(View.GONE);
                    liveChatBtn.setVisibility(View.GONE);

                    //Hide Capture Btn
                    EventBus.getDefault().post(new TollCaptureShowEvent("NO"));
                    //Trip Is Not Started
                    ViewsContainer.isTripStarted = false;

                    // CLR is posted before HM; the subscribers to MenuClickItem act on these
                    // codes.
                    EventBus.getDefault().post(new MenuClickItem("CLR"));

                    EventBus.getDefault().post(new MenuClickItem("HM"));

                    //RefreshTime
                    EventBus.getDefault().post(new RefreshClick(true));
                    //Clear Chat List
                    DrawerActivity.currentChatCount = 0;
                    // Chat state resets, and the remaining local location rows are deleted after a
                    // successful end.
                    DrawerActivity.isTripChat = false;
                    //Clear DB Data
                    pollDBHoldDataClear();
                } else if (eventType.equals("START") || eventType.equals("STARTTRIP")) {

                    if (getActivity() == null || context == null)
                        return;

                    // The start time is stored before setTripStartedTime reads it a few lines
                    // below.
                    createTripStartedTime();

                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), " Trip Started Successfully ", Toast.LENGTH_LONG).show();
                    btnStart.setClickable(true);
                    btnEnd.setClickable(true);

                    //=====================================================
                    btnStart.setVisibility(View.GONE);
                    if (tnslayer != null)
                        tnslayer.setVisibility(View.GONE);

                    stopRedPath();
                    //TIME DISPLAY
                    setTripStartedTime();

                    if (tslayer != null)
                        tslayer.setVisibility(View.VISIBLE);

                    startGreenPath();
                    btnPanic.setVisibility(View.VISIBLE);
                    btnTraffic.setVisibility(View.VISIBLE);
                    if (DrawerActivity.isTripChat)
                        liveChatBtn.setVisibility(View.VISIBLE);
                    //Trip Started
                    ViewsContainer.isTripStarted = true;
                    //Reset Polling Interval
                    DrawerActivity.pollingInterval = 10;
                    // Polling is restarted at a 10 interval as soon as the trip starts, and a
                    // PollRestart event follows.
                    if (context != null)
                        DrawerActivity.bgPolling(context);
                    //Re-Start Polling
                    EventBus.getDefault().post(new PollRestart(true));
                    //RefreshTime
                    EventBus.getDefault().post(new RefreshClick(true));


                    if (getActivity() == null)
                        return;

                    final MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.starttrip);
                    mp.start();
                    final Timer soundTimer = new Timer();
                    soundTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mp != null) {
                                mp.reset();
                                mp.stop();
                            }
                            soundTimer.cancel();
                        }
                    }, 5000L);
                } else {

                    // Other successful events only show a toast.
                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), " Success", Toast.LENGTH_LONG).show();
                }

            } else {


                // A null result means no call was made or no context; any other text is shown as
                // an error dialog, and both buttons become clickable again.
                if (result == null) {
                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), "Failed, Try Again.", Toast.LENGTH_LONG).show();
                } else {
                    CommonAlertDialogUtils.showMsg(getActivity(), context, "Error : " + result);
                }

                if (btnStart != null)
                    btnStart.setClickable(true);

                if (btnEnd != null)
                    btnEnd.setClickable(true);
            }

        }
    }

    /**
     * Picks the security flow for the first trip: a toast if the security ID is already validated,
     * image capture when the trip asks for it, otherwise the guard ID dialog.
     */
    void showSecurityCaptureDialog() {

        if (ViewsContainer.tripInfoList.getTripInofList().size() == 0)
            return;
        if (context == null)
            return;

        if (preferenceManager == null)
            return;


        // In the validated case the button is turned back on at once, since no flow follows.
        if (ViewsContainer.tripInfoList.getTripInofList().get(0).getValidatedSecurity().equalsIgnoreCase("Y")) {
            Toast.makeText(context, "Already Security ID Validated.", Toast.LENGTH_LONG).show();

            if (btnSecurity != null)
                btnSecurity.setClickable(true);

        } else {
            if ("Y".equalsIgnoreCase(ViewsContainer.tripInfoList.getTripInofList().get(0).getCaptureSecurityImage())) {
                showSecurityImageCapture();

            } else {
                showSecurityOTPCapture();

            }
        }

    }

    /**
     * Turns the button back on and hands image capture to the subscriber of
     * SecurityImageCaptureEvent.
     */
    private void showSecurityImageCapture() {

        if (btnSecurity != null)
            btnSecurity.setClickable(true);

        EventBus.getDefault().post(new SecurityImageCaptureEvent(true));

    }

    /**
     * Asks for the guard's ID; empty input only shows a toast and keeps the dialog open.
     */
    private void showSecurityOTPCapture() {

        final Dialog OTPDialog = new Dialog(context, R.style.otp_dialog);
        OTPDialog.setContentView(R.layout.security_dialog_layout);
        Button btn_submit = (Button) OTPDialog.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) OTPDialog.findViewById(R.id.btn_cancel);
        final EditText editOTP = (EditText) OTPDialog.findViewById(R.id.editOTP);
        editOTP.setHint("Security Guard ID");

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (editOTP.getText().toString().length() == 0) {
                    Toast.makeText(context, "Enter Security ID", Toast.LENGTH_LONG).show();
                } else {

                    String vhNo = "";

                    if (!"".equalsIgnoreCase(preferenceManager.getVehicleNumber())) {
                        vhNo = preferenceManager.getVehicleNumber();
                    }

                    // The dialog closes right away; ValidateSecurityId turns the security button
                    // back on and reports the result.
                    new ValidateSecurityId().execute(vhNo, editOTP.getText().toString());
                    OTPDialog.dismiss();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (btnSecurity != null)
                    btnSecurity.setClickable(true);

                OTPDialog.dismiss();

            }
        });

        OTPDialog.show();

    }

    /**
     * Validates the typed guard ID off the main thread, then reports the result and turns the
     * security button back on.
     */
    private class ValidateSecurityId extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return validateSecurityID(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (btnSecurity != null)
                btnSecurity.setClickable(true);

            // An empty result, left after an unresolved host, shows nothing here since NetworkMsg
            // already went out; any other text is shown as a message, and "SUCCESS" also plays the
            // boarded sound.
            if (result != null) {
                if (context != null && result.length() > 0) {
                    CommonAlertDialogUtils.showMsg(getActivity(), context, result);
                }

                if ("SUCCESS".equalsIgnoreCase(result)) {
                    playSecurityBoardedSound();
                }

            } else {
                if (context != null)
                    Toast.makeText(context, "Failed, Try Again.", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Focuses the view and forces the soft keyboard open through toggleSoftInput.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * With nothing focused a throwaway View stands in so the call has a view to take a token from.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity().getBaseContext());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Blocking SOAP call to TMSValidateSecurity with the first trip's TripID, so a trip must be
     * loaded. Returns the reply, "" after an unresolved host, an error string after other
     * failures, or null without preferences.
     */
    public String validateSecurityID(String vehicleNumber, String securityID) {

        String response = "";

        if (preferenceManager == null)
            return null;
        SoapObject request = new SoapObject("PROTMSWebService", "TMSValidateSecurity");

        //Session ID
        int sessionID = sessionRandom.nextInt(9000) + 1000;
        String sID = "" + sessionID;

        //Signature Key
        TrippleDes tripleDes = null;
        try {
            tripleDes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String key = tripleDes.encrypt(vehicleNumber + "|TMSValidateSecurity|" + sID);

        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SESSION_ID");
        sessionIDPI.setValue(sID);
        sessionIDPI.setType(String.class);
        request.addProperty(sessionIDPI);

        PropertyInfo keyPI = new PropertyInfo();
        keyPI.setName("SIGNATURE_KEY");
        keyPI.setValue(key);
        keyPI.setType(String.class);
        request.addProperty(keyPI);

        PropertyInfo vehicleNumberPI = new PropertyInfo();
        vehicleNumberPI.setName("VehNo");
        vehicleNumberPI.setValue(vehicleNumber);
        vehicleNumberPI.setType(String.class);
        request.addProperty(vehicleNumberPI);

        PropertyInfo tripID = new PropertyInfo();
        tripID.setName("TripID");
        // TripID comes from the first trip, the same one showSecurityCaptureDialog checked.
        tripID.setValue(ViewsContainer.tripInfoList.getTripInofList().get(0).getTripID());
        tripID.setType(String.class);
        request.addProperty(tripID);


        PropertyInfo secID = new PropertyInfo();
        secID.setName("SecID");
        secID.setValue(securityID);
        secID.setType(String.class);
        request.addProperty(secID);

        PropertyInfo pLatitude = new PropertyInfo();
        pLatitude.setName("XVal");
        pLatitude.setValue(Config.latitude + "");
        pLatitude.setType(String.class);
        request.addProperty(pLatitude);

        PropertyInfo pLongitude = new PropertyInfo();
        pLongitude.setName("YVal");
        pLongitude.setValue(Config.longitude + "");
        pLongitude.setType(String.class);
        request.addProperty(pLongitude);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(preferenceManager.getClientURL());
        try {
            transport.debug = true;
            transport.call("PROTMSWebService/TMSValidateSecurity", envelope);
            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Capture Security ID ", "Input: " + request.toString() + "\n" + " Response: " + soapResponse.toString());
            }
            response = soapResponse.toString();
        } catch (Exception e) {
            // An unresolved host posts NetworkMsg and leaves the response empty; other failures
            // return an error string. Both also raise a toast.
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            } else {
                response = "TMSValidateSecurity Error " + e;
            }
            if (context != null) {
                //Runs on a background thread, so the toast is posted to the main thread
                final Context toastContext = context;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(toastContext, "Capture Security ID Exception", Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

        return response;
    }

    /**
     * Plays only while DrawerActivity reports its activity open, and stops after 5000 ms.
     */
    public void playSecurityBoardedSound() {

        if (DrawerActivity.isActivityOpen) {
            //Special Sound
            final MediaPlayer mp = MediaPlayer.create(context, R.raw.securityboarded);
            mp.start();
            final Timer soundTimer = new Timer();
            soundTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (mp != null) {
                        mp.reset();
                        mp.stop();
                    }
                    soundTimer.cancel();
                }
            }, 5000L);

        }

    }

    /**
     * Offers high, medium and low traffic; each choice sends its level and closes the dialog.
     */
    private void showTrafficDialog() {

        if (getActivity() == null)
            return;
        if (preferenceManager == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog trafficDialog = new Dialog(getActivity());
                trafficDialog.setCancelable(true);
                trafficDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                trafficDialog.setContentView(R.layout.dialog_traffic);

                Window window = trafficDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);


                Button btnHigh = (Button) trafficDialog.findViewById(R.id.btn_high);
                btnHigh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "H " + preferenceManager.getVehicleNumber());
                        }

                        // Each level sends a TRAFFIC event with "H", "M" or "L" as Param1.
                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(), "TRAFFIC", "H");
                        trafficDialog.dismiss();
                    }
                });

                Button btnMedium = (Button) trafficDialog.findViewById(R.id.btn_medium);
                btnMedium.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "M " + preferenceManager.getVehicleNumber());
                        }

                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(), "TRAFFIC", "M");
                        trafficDialog.dismiss();
                    }
                });

                Button btnLow = (Button) trafficDialog.findViewById(R.id.btn_low);
                btnLow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "L " + preferenceManager.getVehicleNumber());
                        }

                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(), "TRAFFIC", "L");
                        trafficDialog.dismiss();
                    }
                });

                trafficDialog.show();
            }
        });
    }

    /**
     * Sends the traffic level through upDateTMSTrackEvents and thanks the user on SUCCESS.
     */
    private class UpdateTrafficStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String vehicleNumber = params[0];
            String eventType = params[1];
            String status = params[2];
            String URL = "";

            if (preferenceManager != null)
                URL = preferenceManager.getClientURL();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Traffic Status", "vehNo " + preferenceManager.getVehicleNumber() + " Url " + preferenceManager.getClientURL());
            }
            // No stored client URL means no call and a "Failed, Try Later Again." toast.
            if (URL.length() == 0)
                return null;

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Traffic Status", "Call with : vhNo " + vehicleNumber + " evtType " + eventType + " status " + status + " URL " + URL);
            }

            return upDateTMSTrackEvents(vehicleNumber, eventType, status, URL);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && result.equalsIgnoreCase("SUCCESS")) {

                if (context != null)
                    Toast.makeText(context.getApplicationContext(), "Thank You For Submitting Traffic Alert.", Toast.LENGTH_SHORT).show();


            } else {


                if (result == null) {
                    if (context != null)
                        Toast.makeText(context.getApplicationContext(), "Failed, Try Later Again.", Toast.LENGTH_LONG).show();
                } else {
                    CommonAlertDialogUtils.showMsg(getActivity(), context, "Error : " + result);
                }
            }

        }
    }

    /**
     * Blocking SOAP call to TMSSaveEscortFeedback; the route ID is sent in the TripID field and
     * the answers as a JSON string. Returns the reply, "" after an unresolved host, or the
     * exception text after other failures.
     */
    public String saveEscortFeedBack(String vehicleNumber, String routeId, String empId, String feedBack) {

        String response = "";

        if (preferenceManager == null)
            return null;
        SoapObject request = new SoapObject("PROTMSWebService", "TMSSaveEscortFeedback");

        //Session ID
        int sessionID = sessionRandom.nextInt(9000) + 1000;
        String sID = "" + sessionID;

        //Signature Key
        TrippleDes tripleDes = null;
        try {
            tripleDes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String key = tripleDes.encrypt(vehicleNumber + "|TMSSaveEscortFeedback|" + sID);

        PropertyInfo sessionIDPI = new PropertyInfo();
        sessionIDPI.setName("SESSION_ID");
        sessionIDPI.setValue(sID);
        sessionIDPI.setType(String.class);
        request.addProperty(sessionIDPI);

        PropertyInfo keyPI = new PropertyInfo();
        keyPI.setName("SIGNATURE_KEY");
        keyPI.setValue(key);
        keyPI.setType(String.class);
        request.addProperty(keyPI);

        PropertyInfo vehicleNumberPI = new PropertyInfo();
        vehicleNumberPI.setName("VehNo");
        vehicleNumberPI.setValue(vehicleNumber);
        vehicleNumberPI.setType(String.class);
        request.addProperty(vehicleNumberPI);

        PropertyInfo tripID = new PropertyInfo();
        tripID.setName("TripID");
        // TripID carries the route ID taken from the feedback event.
        tripID.setValue(routeId);
        tripID.setType(String.class);
        request.addProperty(tripID);

        PropertyInfo empIDInfo = new PropertyInfo();
        empIDInfo.setName("EmpID");
        empIDInfo.setValue(empId);
        empIDInfo.setType(String.class);
        request.addProperty(empIDInfo);

        PropertyInfo feedBackInfo = new PropertyInfo();
        feedBackInfo.setName("Feedback");
        feedBackInfo.setValue(feedBack);
        feedBackInfo.setType(String.class);
        request.addProperty(feedBackInfo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(preferenceManager.getClientURL());
        try {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("EscortFeedback", "URL:" + preferenceManager.getClientURL());
            }
            transport.call("PROTMSWebService/TMSSaveEscortFeedback", envelope);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("EscortFeedback", " Request Input---- : " + request.toString());
            }
            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("EscortFeedback", " Response Output---- : " + soapResponse.toString());
            }
            response = soapResponse.toString();
        } catch (Exception e) {
            // An unresolved host leaves the response empty, which SaveEscortFeedBack reports as
            // "SaveEscortFeedBack Failed".
            if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            } else {
                response = e.toString();
            }

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("EscortFeedback", "Exception: " + e.toString());
            }
        }

        return response;
    }

    /**
     * Saves the feedback off the main thread and reads the JSON reply to decide whether to close
     * the dialog.
     */
    private class SaveEscortFeedBack extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... dataToSave) {

            return saveEscortFeedBack(dataToSave[0], dataToSave[1], dataToSave[2], dataToSave[3]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A reply such as {"STATUS_CODE":"200","STATUS":"Saved"} cancels the dialog, posts
            // RefreshClick and shows "Saved"; another code keeps the dialog and shows its STATUS.
            if (result != null) {

                if (result.length() == 0) {
                    if (context != null)
                        Toast.makeText(context, "SaveEscortFeedBack Failed", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String statusCode = jsonObject.getString("STATUS_CODE");
                        String status = jsonObject.getString("STATUS");

                        if ("200".equalsIgnoreCase(statusCode)) {

                            if (fbDialog != null) {
                                fbDialog.cancel();
                            }

                            //Refresh Polling
                            EventBus.getDefault().post(new RefreshClick(true));

                        }

                        if (context != null)
                            CommonAlertDialogUtils.showMsg(getActivity(), context, status);

                    } catch (JSONException e) {
                        // A reply that is not JSON with both keys, such as exception text, also
                        // closes the dialog and shows the parse error.
                        if (fbDialog != null) {
                            fbDialog.cancel();
                        }
                        if (context != null)
                            CommonAlertDialogUtils.showMsg(getActivity(), context, "saveEscortFeedBack Error " + e);
                    }
                }
            } else {
                if (context != null)
                    Toast.makeText(context, "Failed, Try Again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Only for pickup shifts: posts OfficeNavigEvent(true) once no employee of the first trip has
     * status "0".
     */
    private void checkBoardingValidation(TripInfoList tripInfoList) {

        String shiftType = tripInfoList.getTripInofList().get(0).getShiftType();

        if (!("P".equalsIgnoreCase(shiftType))) {
            return;
        }


        ArrayList<String> empStatusList = new ArrayList<>();

        //Create Employee Status Array List
        int empListSize = tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().size();

        for (int i = 0; i < empListSize; i++) {

            String boardingStatus = tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(i).getEmp_Status();
            //check Status
            empStatusList.add(boardingStatus);
        }

        // Statuses "1","2","0" keep this false; "1","1" leave it true and post the event, as does
        // an empty list.
        boolean allBoarded = true;
        for (String empStatus : empStatusList) {

            if (ConstVariableIC.modeofdev.equals("Y"))
                Log.e("Boarding", "Staus : " + empStatus);

            if ("0".equals(empStatus)) {
                allBoarded = false;
            }
        }

        if (allBoarded) {
            EventBus.getDefault().post(new OfficeNavigEvent(true));
        }
    }

    /**
     * True shows office navigation, false hides it.
     */
    public void onEvent(OfficeNavigEvent officeNavigEvent) {

        if (officeNavigEvent != null) {
            if (officeNavigEvent.showOfficeNavigBtn) {
                showOfficeNavig();
            } else {
                hideOfficeNavig();
            }
        }
    }

    private void hideOfficeNavig() {

        if (btnOfficeNavig != null)
            btnOfficeNavig.setVisibility(View.GONE);
    }

    /**
     * Closes the panel, shows the button and sets its click listener anew on each show.
     */
    private void showOfficeNavig() {
        if (btnOfficeNavig != null) {

            //Collapsed
            sliderCollapse();

            btnOfficeNavig.setVisibility(View.VISIBLE);
            btnOfficeNavig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Office coordinates "10.5, 20.5" split and trim to "10.5" and "20.5" and are
                    // posted in a MapDirectionEvent when both are non-empty.
                    String officeGps = ViewsContainer.tripInfoList.getTripInofList().get(0).getOffice_gps_co_ordinates();
                    String[] split = officeGps.split(",");

                    String latString = split[0].trim();
                    String lngString = split[1].trim();

                    if (latString != null && latString.length() > 0 && lngString != null && lngString.length() > 0) {
                        EventBus.getDefault().post(new MapDirectionEvent(latString, lngString));
                    }

                }
            });
        }
    }

    /**
     * Asks for an odometer reading before STARTTRIP or ENDTRIP; the dialog's label follows the
     * action type.
     */
    private void showKmsCaptureDialog(final String actionType) {

        if (kmsDialog != null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                kmsDialog = new Dialog(context);
                kmsDialog.setCancelable(true);
                kmsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                kmsDialog.setContentView(R.layout.dialog_kms_capture);
                kmsDialog.getWindow().setGravity(Gravity.CENTER);

                // Any dismissal, including back press, Cancel and Submit, turns Start and End back
                // on and allows the dialog again.
                kmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (btnStart != null)
                            btnStart.setClickable(true);

                        if (btnEnd != null)
                            btnEnd.setClickable(true);

                        kmsDialog = null;
                    }
                });


                TextView msg = ((TextView) kmsDialog.findViewById(R.id.tv_msg));
                // Only "STARTTRIP" reads "Opening KMS"; any other action reads "Closing KMS".
                String msgTxt = "STARTTRIP".equalsIgnoreCase(actionType) ? "Opening KMS" : "Closing KMS";
                msg.setText(msgTxt);

                TextView btnNo = ((TextView) kmsDialog.findViewById(R.id.tv_no));
                btnNo.setText("Cancel");

                TextView btnYes = ((TextView) kmsDialog.findViewById(R.id.tv_yes));
                btnYes.setText("Submit");

                final EditText kms = (EditText) kmsDialog.findViewById(R.id.et_kms);

                LinearLayout btnCancel = (LinearLayout) kmsDialog.findViewById(R.id.btn_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dialog.cancel also dismisses, so the dismiss listener runs here as well.
                        kmsDialog.cancel();
                        kmsDialog = null;

                    }
                });

                LinearLayout btnSubmit = (LinearLayout) kmsDialog.findViewById(R.id.btn_yes);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (kms.getText().length() == 0) {
                            if (context != null)
                                CommonAlertDialogUtils.showToast(context, "Enter KMS");
                        } else {
                            // The action becomes the event type, and the typed reading is the
                            // third parameter that UpdateTripStatus joins to the route number for
                            // trucks.
                            new UpdateTripStatus().execute(preferenceManager.getVehicleNumber(), actionType, kms.getText().toString());
                            kmsDialog.cancel();
                            kmsDialog = null;
                        }


                    }
                });

                kmsDialog.show();
            }
        });
    }

    /**
     * Sends each waiting location row to the server, oldest row ID first, deleting each from the
     * local table as it is queued.
     */
    private void pollDBHoldData() {

        if (locationDataDBHelper != null) {

            long rowCount = locationDataDBHelper.getRowCount();

            if (rowCount <= 0)
                return;


            // Runs once per row counted at the start; rows added during the loop wait for the next
            // call.
            for (int i = 0; i != rowCount; i++) {

                int firstRowID = locationDataDBHelper.getFirstRowID();

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "Row Count : " + rowCount + "  Row1 ID : " + firstRowID);
                }

                //Show All Data
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    showDBData();
                }

                Cursor row1 = locationDataDBHelper.getTableRowGeoData(firstRowID + "");

                String row_ID = "";
                String row_Time = "";
                String row_Lat = "";
                String row_lng = "";
                String row_speed = "";
                String row_battery = "";
                String row_isCharging = "";
                String row_signal = "";

                // An empty cursor leaves every field as "", and those empty values are still sent.
                if (row1.moveToFirst()) {

                    row_ID = row1.getString(row1.getColumnIndex("id"));
                    row_Time = row1.getString(row1.getColumnIndex("timeStamp"));
                    row_Lat = row1.getString(row1.getColumnIndex("lat"));
                    row_lng = row1.getString(row1.getColumnIndex("lng"));
                    row_speed = row1.getString(row1.getColumnIndex("speed"));
                    row_battery = row1.getString(row1.getColumnIndex("battery"));
                    row_isCharging = row1.getString(row1.getColumnIndex("ischarging"));
                    row_signal = row1.getString(row1.getColumnIndex("signal"));
                }

                //Close Row
                row1.close();

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "Row1 ID : " + firstRowID + " ID : " + row_ID);
                }

                // The row is deleted before PollWebService is started, and the row ID is passed
                // along with it; the values go as vehicle, "Polling", URL, driver mobile, battery,
                // lat, lng, signal, charging, speed and time.
                locationDataDBHelper.deleteTableRow(firstRowID + "");


                //Sync Data
                int rowCountRemain = (int) locationDataDBHelper.getRowCount();
                boolean deletedRowPresent = locationDataDBHelper.checkRowDataPresentOrNot(firstRowID + "");
                int nextRow = locationDataDBHelper.getFirstRowID();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "Row Count : " + rowCountRemain + "   Deleted Row : " + firstRowID + "   Removed ID : " + deletedRowPresent + "    Row1 ID : " + nextRow);
                }

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    showDBData();
                }

                //Send Data to server
                new PollWebService(context, row_ID).execute(preferenceManager.getVehicleNumber(), "Polling",
                        preferenceManager.getClientURL(), preferenceManager.getDriverMobileNumber(),
                        row_battery, row_Lat, row_lng, row_signal, row_isCharging, row_speed, row_Time);
            }
        }


    }

    /**
     * Deletes every held location row; called after a successful trip end.
     */
    private void pollDBHoldDataClear() {
        if (locationDataDBHelper != null) {
            locationDataDBHelper.deleteTableRows();
        }
    }

    /**
     * Logs the ID, time, latitude and longitude of each stored row as a table; called only in dev
     * mode.
     */
    private void showDBData() {

        Cursor cursor = locationDataDBHelper.getGeoData();
        Log.e(TAG, "\n");
        Log.e(TAG, "--------------------------------------------------");
        Log.e(TAG, "|  ID   |   TIME      |      LAT    |      LNG   |");
        Log.e(TAG, "--------------------------------------------------");

        String rowId = "";
        String timeStamp = "";
        String lat = "";
        String lng = "";

        if (cursor.moveToFirst()) {
            do {
                timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                lat = cursor.getString(cursor.getColumnIndex("lat"));
                lng = cursor.getString(cursor.getColumnIndex("lng"));
                rowId = cursor.getString(cursor.getColumnIndex("id"));


                Log.e(TAG, "----------------------------------------------------");
                Log.e(TAG, "| " + rowId + " | " + timeStamp + " | " + lat + " | " + lng + " |");
                Log.e(TAG, "----------------------------------------------------");
            } while (cursor.moveToNext());
        }

        //Close Cursor
        cursor.close();
        Log.e(TAG, "\n");

    }


}
