/*
 * Runs a metro-shuttle vehicle's duty and trip cycle from one screen: going on or off duty,
 * reaching a metro stop or office, boarding passengers by OTP, starting and ending the run, and
 * reporting traffic. All state lives in CommonSharedPreferences (duty flag, current step "END",
 * "REACH" or "START", trip ID, seat counts, at-location), and displayData redraws every view from
 * it. Each server action runs as an AsyncTask whose background step builds a signed SOAP request
 * through postEvents, validateOTP or getMetroAndOfficeList; for the trip steps, onPostExecute
 * stores the new step and calls displayData. The steps must run in order: REACHED returns the trip
 * ID and enters REACH, OTPs add seats, START enters START, and END resets to END.
 */
package com.obnovo.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.AtLocationModel;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.DeviceInfoUpdate;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.views.adapters.MSLocationsAdapter;
import com.obnovo.views.adapters.MSSeatAdapter;
import com.obnovo.views.customviews.MyToast;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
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

/**
 * Each MSLocationsAdapter created in showListDialog gets this fragment as its click listener, so a
 * row picked in the metro or office list comes back through onMSLocationItemClick.
 */
public class MetroShuttle extends Fragment implements MSLocationsAdapter.MSLocationItemClickListener
{
    //need of context for postdutystatus() in onAttach
    private Context context;

    /**
     * Log tag for the SOAP request, response and error lines that postEvents and
     * getMetroAndOfficeList write when ConstVariableIC.modeofdev is "Y".
     */
    final String TAG ="Commute Metro Shuttle";
// EventBus reference
    private EventBus bus = EventBus.getDefault();
// Shared Preferences
    private CommonSharedPreferences preferenceManager;
// UI Views
    private AppCompatToggleButton dutyBtn;
    private TextView tvStatusHeading,tvTripID;
    private ImageView imCityView;
    private Button btnReach,btnStart,btnEnd,btnOTP,btnTraffic,btnGMap;
    private ImageView imStatus;
    /**
     * layWaiting holds the REACH seat area; layPassengerAdd is the START-only row that opens the
     * same OTP dialog as btnOTP.
     */
    private LinearLayout layWaiting,layPassengerAdd;
    private RecyclerView rvSeatLayout;
    private RelativeLayout layOnWay;
    private ImageView imFrom,imTo;
    private TextView tvFrom,tvTo,tvSeatOccupied;

// Seating Layout
    public static ArrayList<String> dataSeated=new ArrayList<>();
    /**
     * Null means the seat grid still has to be built. setWaiting builds it only while this is
     * null, setWaitingChange does nothing while it is null, and duty OFF or setWaitingClear set it
     * back to null so the next REACH starts a fresh grid.
     */
    private MSSeatAdapter adapterSeating;
//Metro
    private ArrayList<AtLocationModel> metroList=new ArrayList<>();
    /**
     * Both lists are filled by GetMetroAndOfficeList. The Reached dialog decides by their size:
     * one entry posts that entry's ID at once, more than one opens the picker, an empty metro list
     * shows "NO DATA" and an empty office list posts "0".
     */
    private ArrayList<AtLocationModel> officeList=new ArrayList<>();


    /**
     * Non-null only while a location picker exists; showListDialog returns early while it is set
     * and the dismiss listener clears it, so at most one picker is open at a time.
     */
    private Dialog locationsDialog=null;

// Metro Shuttle instance;
    public static MetroShuttle newInstance()
    {
        return new MetroShuttle();
    }

// Required empty constructor
    public MetroShuttle() {}


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context=activity;
        // Must exist before postDutyStatus, because PostDutyStatus reads the stored duty flag
        // through it on its background thread.
        preferenceManager=new CommonSharedPreferences(context);
//Post Duty Status
        postDutyStatus();

        // Loads the metro and office lists once per attach. Until the reply arrives both lists are
        // empty, so an early Metro tap in the Reached dialog shows "NO DATA" and an early Office
        // tap posts "0".
        new GetMetroAndOfficeList().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_metro_shuttle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Config.context is a static field, so each new view replaces it with this activity's base
        // context.
        Config.context=getActivity().getBaseContext();


//Duty (ON/OFF) Toggle Button
        dutyBtn=view.findViewById(R.id.dutyToggleButton);
        // setChecked fires this listener only when the checked state actually changes. When
        // displayData sets the toggle to a stored state that differs from its current one, this
        // runs once, stores the same flag again, posts MS_DUTY and redraws.
        dutyBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked){
                    // The flag is saved before postDutyStatus and displayData because both read it
                    // back from preferences, not from isChecked.
                    preferenceManager.setMetroShuttleDuty("ON");
                }
                else{
                    preferenceManager.setMetroShuttleDuty("OFF");
                }
                postDutyStatus();

                displayData();
            }
        });

//Status Heading
        tvStatusHeading=view.findViewById(R.id.tvStatus);

//City View Image (Background View)
        imCityView=view.findViewById(R.id.im_city_view);

//Reached Button
        btnReach=view.findViewById(R.id.btnReach);
        btnReach.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Reach is clickable only in END; changeBtnsColor turns it off for REACH and
                // START.
                showReachedDialog();
            }
        });

//Trip ID
        tvTripID=view.findViewById(R.id.tv_trip_id);

//Start Button
        btnStart=view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The stored count is a decimal string. "0" asks for confirmation through the
                // nil-seat dialog; any other number, for example "3", posts MS_START at once.
                if(Integer.valueOf(preferenceManager.getMSSeatOccupied())==0){
                    showNilSeatOccupiedDialog(context);
                }
                else {
                    postStart();
                }
            }
        });

//End Button
        btnEnd=view.findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // No confirmation here; End is clickable only in START, and PostEnd sends the
                // stored trip ID.
                postEnd();
            }
        });

//OTP Button
        btnOTP=view.findViewById(R.id.btnOTP);
        btnOTP.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Same dialog as the passenger-add row; the OTP is checked together with the
                // stored trip ID.
                showOtpDialog(context);
            }
        });

//Traffic Status Button
        btnTraffic=view.findViewById(R.id.btnTraffic);
        btnTraffic.setVisibility(View.GONE);
        btnTraffic.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // When offline a NetworkMsg goes out on the EventBus instead of opening the
                // dialog, the same message postEvents posts for an unresolved host.
                if(!checkNetworkConnection()){
                    EventBus.getDefault().post(new NetworkMsg(true));
                }
                else {
                    showTrafficDialog();
                }
            }
        });

        imStatus=(ImageView)view.findViewById(R.id.imStatus);

//Google Map Button
        btnGMap=view.findViewById(R.id.btnMap);
        btnGMap.setVisibility(View.GONE);

//Waiting Passengers Layout
        layWaiting=view.findViewById(R.id.layWaiting);

//Waiting Passengers Seat Layout
        rvSeatLayout=(RecyclerView)view.findViewById(R.id.rv_seats);
        // Starts hidden; changeBtnsColor makes the seat grid visible only in REACH.
        rvSeatLayout.setVisibility(View.GONE);

//Travelling Passengers Layout
        layOnWay=view.findViewById(R.id.onWayBottomView);
        // Starts hidden; changeStatusImage shows the from/to panel only in START.
        layOnWay.setVisibility(View.GONE);

        imFrom=view.findViewById(R.id.im_frm);
        imTo=view.findViewById(R.id.im_to);
        tvFrom=view.findViewById(R.id.label_frm);
        tvTo=view.findViewById(R.id.label_to);

        tvSeatOccupied=view.findViewById(R.id.label_seat_occupied);


        layPassengerAdd=view.findViewById(R.id.lyt_pax_add);
        // Shown only in START and only when the stored MSPaxAdd flag is "Y" (see setOnTheWay); a
        // passenger validated from here raises the seat count through PostOTP's START branch.
        layPassengerAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showOtpDialog(context);
            }
        });


        // Runs last because changeBtnsColor and changeStatusImage use the views found above
        // without null checks.
        displayData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration lasts from onStart to onDestroy, so events still arrive while the fragment
        // is stopped. greenrobot EventBus throws when a subscriber that is already registered
        // registers again, and onStart can run many times, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // receive message from EventBus companion.
    public void onEvent(DeviceInfoUpdate event)
    {
        // greenrobot EventBus 2.x finds this handler by its onEvent name and DeviceInfoUpdate
        // parameter and calls it on the posting thread; it only reads the event's refresh flag and
        // redraws nothing.
        if (event != null) {
            event.isRefresh();
        }
    }

    // Check Internet Connection
    private boolean checkNetworkConnection()
    {
        // A missing context counts as online, so callers go on and let the SOAP call report any
        // failure.
        if(context==null){
            return true;
        }
        if(NetConnectionUtil.checkInternetConenction(context)){
            return true;
        }
        else {
            return false;
        }
    }



    /**
     * Redraws the screen from stored preferences alone, so it can be called after any state
     * change. The duty flag picks the ON or OFF branch, and in ON the stored step drives button
     * colours, heading and status area. PostReached, PostStart, PostEnd and PostOTP's START case
     * call it after saving their new values.
     */
    private void displayData()
    {
        if("ON".equalsIgnoreCase(preferenceManager.getMetroShuttleDuty()))
        {
            if(dutyBtn!=null){
                // If this changes the toggle, its listener stores the flag and calls displayData
                // again; that second pass finds the toggle already set and goes no further.
                dutyBtn.setChecked(true);
            }

            if(btnTraffic!=null){ btnTraffic.setVisibility(View.GONE); }
            if(btnOTP!=null){ btnOTP.setVisibility(View.VISIBLE); }
            if(btnReach!=null){ btnReach.setVisibility(View.VISIBLE); }
            if(btnStart!=null){ btnStart.setVisibility(View.VISIBLE); }
            if(btnEnd!=null){ btnEnd.setVisibility(View.VISIBLE); }

            // Order matters: btnOTP was just made visible, and changeBtnsColor hides it again for
            // END and START, leaving it shown only in REACH. If the stored step is none of "END",
            // "REACH" or "START", no case runs and the buttons keep their last look.
            changeBtnsColor();
            changeStatusMsg();
            // For REACH this builds the seat grid and marks taken seats; for END and START it only
            // swaps images and panels.
            changeStatusImage();
        }
        else //OFF
        {
            if(dutyBtn!=null){
                dutyBtn.setChecked(false);
            }

            if(btnTraffic!=null){ btnTraffic.setVisibility(View.GONE); }
            if(btnOTP!=null){ btnOTP.setVisibility(View.GONE); }
            if(btnReach!=null){ btnReach.setVisibility(View.GONE); }
            if(btnStart!=null){ btnStart.setVisibility(View.GONE); }
            if(btnEnd!=null){ btnEnd.setVisibility(View.GONE); }
            if(layWaiting!=null){ layWaiting.setVisibility(View.GONE); }
            if(layOnWay!=null){ layOnWay.setVisibility(View.GONE); }
            if(imStatus!=null){ imStatus.setImageDrawable(getResources().getDrawable(R.drawable.maintenance)); imStatus.setVisibility(View.VISIBLE); }
            if(tvStatusHeading!=null){ tvStatusHeading.setText("AT REST"); }

            // Going OFF drops the seat grid and the occupied count but leaves the stored trip ID
            // and step untouched, so switching back ON shows the same step. Because the toggle is
            // locked in REACH and START, turning duty off by hand happens only in END.
            if(dataSeated!=null){  dataSeated.clear();  }
            if(preferenceManager!=null){  preferenceManager.setMSSeatOccupied("0");  }
            adapterSeating=null;

            if(tvTripID!=null){ tvTripID.setVisibility(View.GONE); }
            if(imCityView!=null){ imCityView.setVisibility(View.VISIBLE); }
        }
    }

    private void changeBtnsColor()
    {
        // Three-step cycle: END enables only Reach; REACH enables Start and shows the OTP button
        // and seat grid; START enables only End. Buttons that are not the next step get the
        // disabled background and setClickable(false).
        switch (preferenceManager.getMetroShuttleCurrentBtn())
        {
            case "END":

                dutyBtn.setClickable(true);
                btnReach.setBackground(getResources().getDrawable(R.drawable.btn_accept));
                btnReach.setClickable(true);
                btnStart.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnStart.setClickable(false);

                btnOTP.setVisibility(View.GONE);

                btnGMap.setVisibility(View.GONE);
                rvSeatLayout.setVisibility(View.GONE);

                btnEnd.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnEnd.setClickable(false);

                break;

            case "REACH":

                // From REACH until END the duty toggle is locked, so duty can be changed only
                // between trips.
                dutyBtn.setClickable(false);
                btnReach.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnReach.setClickable(false);
                btnStart.setBackground(getResources().getDrawable(R.drawable.btn_accept));
                btnStart.setClickable(true);

                btnOTP.setVisibility(View.VISIBLE);

                btnGMap.setVisibility(View.GONE);
                rvSeatLayout.setVisibility(View.VISIBLE);

                btnEnd.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnEnd.setClickable(false);

                break;

            case "START":

                dutyBtn.setClickable(false);
                btnReach.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnReach.setClickable(false);
                btnStart.setBackground(getResources().getDrawable(R.drawable.btn_ms_bg_disabled));
                btnStart.setClickable(false);

                btnOTP.setVisibility(View.GONE);

                rvSeatLayout.setVisibility(View.GONE);

                btnEnd.setBackground(getResources().getDrawable(R.drawable.btn_accept));
                btnEnd.setClickable(true);

            break;
        }
    }

    private void changeStatusMsg()
    {
        if(preferenceManager==null || tvStatusHeading==null){
            return;
        }

        // Uses the same step strings as changeBtnsColor; any other value leaves the heading as it
        // was.
        switch(preferenceManager.getMetroShuttleCurrentBtn())
        {
            case "END":

                tvStatusHeading.setText("AT LOCATION");
                break;

            case "REACH":

                tvStatusHeading.setText("WAITING");
                break;

            case "START":

                tvStatusHeading.setText("ON THE WAY");
                break;
        }
    }

    private void changeStatusImage()
    {
        // END shows the city background with a status image; REACH hides both and shows the trip
        // ID and seat grid; START shows the road image and the from/to panel.
        switch(preferenceManager.getMetroShuttleCurrentBtn())
        {
            case "END":

                //Background City View Visible
                imCityView.setVisibility(View.VISIBLE);

                //Upper-Small-Image
                imStatus.setImageDrawable(getResources().getDrawable(R.drawable.way));
                imStatus.setVisibility(View.VISIBLE);

                //Trip ID
                if(tvTripID!=null){
                    tvTripID.setVisibility(View.GONE);
                }

                //Passengers Waiting
                layWaiting.setVisibility(View.GONE);
                //Passengers On Way
                layOnWay.setVisibility(View.GONE);


                layPassengerAdd.setVisibility(View.GONE);

                break;

            case "REACH":

                //Background City View Hidden
                imCityView.setVisibility(View.GONE);

                //Upper-Small-Image
                imStatus.setImageDrawable(getResources().getDrawable(R.drawable.waiting));
                // The waiting image is loaded but the view stays hidden, so in REACH the trip ID
                // takes its place.
                imStatus.setVisibility(View.GONE);

                //Trip ID
                if(tvTripID!=null){
                    tvTripID.setVisibility(View.VISIBLE);
                    // The ID is the raw MS_REACHED reply that PostReached stored.
                    tvTripID.setText("TRIP ID \n"+preferenceManager.getMSTripID());
                }

                // setWaiting must come first: it creates the adapter the first time in a trip, and
                // setWaitingChange returns early while the adapter is null.
                setWaiting();

                setWaitingChange();

                //Passengers Waiting
                layWaiting.setVisibility(View.VISIBLE);
                //Passengers On Way
                layOnWay.setVisibility(View.GONE);

                layPassengerAdd.setVisibility(View.GONE);

                break;

            case "START":

                //Background City View Hidden
                imCityView.setVisibility(View.GONE);

                //Upper-Small-Image
                imStatus.setImageDrawable(getResources().getDrawable(R.drawable.road));
                imStatus.setVisibility(View.VISIBLE);

                //Passengers Waiting
                layWaiting.setVisibility(View.GONE);
                //Passengers On Way
                setOnTheWay();
                // setOnTheWay fills the labels and count before the panel becomes visible.
                layOnWay.setVisibility(View.VISIBLE);

                break;
        }
    }


    /**
     * Builds the seat grid once per trip. With an adapter already present it returns at once, so
     * repeated displayData calls keep the grid and its marks; every seat starts as "NF" in the
     * static dataSeated list before the adapter is created.
     */
    private void setWaiting()
    {
        if(adapterSeating!=null){ return; }

        // The stored total must be a decimal string or parseInt throws; zero or less leaves the
        // adapter null, so setWaitingChange also skips marking seats.
        int totSeat=Integer.parseInt(preferenceManager.getMSTotalSeat());
        if(totSeat<=0){ return; }


        //Set seat count to Adapter
        dataSeated.clear();
        for(int i=0;i<totSeat;i++)
        {
            dataSeated.add("NF");
        }

        // Grid width by seat count. 9 or more seats use 6 columns, so 10 seats give rows of 6 and
        // 4. 4 to 8 seats use 4 columns, so 7 seats give rows of 4 and 3. 1 to 3 seats sit in a
        // single row.
        int columnsCount=totSeat;
        if(totSeat>8){
            columnsCount=6;
        }
        else if(totSeat>=4 && totSeat<=8){
            columnsCount=4;
        }
        else if(totSeat>0 && totSeat<4){
            columnsCount=totSeat;
        }
        else{
            columnsCount=0;
        }

        rvSeatLayout.setLayoutManager(new GridLayoutManager(context,columnsCount));
        adapterSeating=new MSSeatAdapter(context);
        rvSeatLayout.setAdapter(adapterSeating);
    }



    /**
     * Marks the first N entries of dataSeated as "F", N being the stored occupied count, then
     * refreshes the adapter. Example: 10 seats and a stored count of 3 mark indexes 0 to 2 as "F"
     * and leave 3 to 9 as "NF". Seats never go back to "NF" here; a fresh grid comes only through
     * setWaitingClear or duty OFF.
     */
    private void setWaitingChange()
    {
        if(adapterSeating==null){
            return;
        }

        int occupiedCount=Integer.parseInt(preferenceManager.getMSSeatOccupied());

        if(occupiedCount<=0){
            return;
        }
        else{
            //Set Seat Occupied Count to Adapter
            for(int i=0;i<occupiedCount;i++){
                // The occupied count must not exceed the seat total, since set on an index past
                // the end of the list throws.
                dataSeated.set(i,"F");
            }

//Refresh Recycler View Adapter
            if(adapterSeating!=null){
                adapterSeating.refreshData();
            }
        }
    }

    /**
     * Called after a successful START so the next REACH rebuilds the grid with every seat free;
     * the stored occupied count is kept here and reset only by END or duty OFF.
     */
    private void setWaitingClear()
    {
        if(dataSeated!=null) { dataSeated.clear(); }
        adapterSeating=null;
    }

    /**
     * Fills the START panel from stored values: the occupied count as text, the direction from
     * MSAtLocation and the passenger-add row from MSPaxAdd.
     */
    private void setOnTheWay()
    {
        if(preferenceManager==null){ return; }
        if(tvSeatOccupied==null){ return; }

//OnTheWay-State
        String onTheWayState=preferenceManager.getMSAtLocation();

//OnTheWay-Passengers-Count
        String passengerCount=preferenceManager.getMSSeatOccupied();


        tvSeatOccupied.setText(passengerCount);

        // MSAtLocation is saved by the Reached dialog when Metro or Office is tapped, before the
        // server replies. "O" shows office to metro and "M" metro to office; any other value
        // leaves the labels as they were.
        if("O".equalsIgnoreCase(onTheWayState))
        {
            tvFrom.setText("OFFICE");
            imFrom.setImageResource(R.drawable.headoffice);
            tvTo.setText("METRO");
            imTo.setImageResource(R.drawable.metro);
        }

        if("M".equalsIgnoreCase(onTheWayState))
        {
            tvFrom.setText("METRO");
            imFrom.setImageResource(R.drawable.metro);
            tvTo.setText("OFFICE");
            imTo.setImageResource(R.drawable.headoffice);
        }


        // Only "Y", in any case, shows the passenger-add row; any other value, including null,
        // hides it.
        if("Y".equalsIgnoreCase(preferenceManager.getMSPaxAdd())){
            layPassengerAdd.setVisibility(View.VISIBLE);
        }
        else{
            layPassengerAdd.setVisibility(View.GONE);
        }

    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void showToast(String text)
    {
        // Skipped once the fragment is detached, because getActivity is then null.
        if(getActivity()!=null){
            Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
        }
    }


// MS-Duty-ON
    private void postDutyStatus()
    {
        // Sends the stored duty flag as MS_DUTY; the reply is only logged, so the screen never
        // waits on it.
        new PostDutyStatus().execute();
    }

// Metro-Reached
    private void postReached(String stationID)
    {
        // stationID is a metro stop ID, an office ID, or "0" when no office list was loaded.
        new PostReached().execute(stationID);
    }

// MS-Start
    private void postStart()
    {
        new PostStart().execute();
    }

// MS-End
    private void postEnd()
    {
        new PostEnd().execute();
    }

// POST : START / END / REACHED
    private String postEvents(String event,String param)
    {
        // Shared by every MS_* event and the traffic report; runs on an AsyncTask background
        // thread and blocks on the SOAP call. Returns the server's reply text, "" when the host
        // cannot be resolved (after posting NetworkMsg), or "<event> Error : <exception>" for any
        // other failure. Most callers test for "SUCCESS"; PostReached keeps the reply as the trip
        // ID.
        String OPERATION_NAME="TMSTrackEvents";
        String SOAP_ACTION="PROTMSWebService/TMSTrackEvents";
        String result="";


        String _VehNo=preferenceManager.getVehicleNumber();
        String _ClientURL=preferenceManager.getClientURL();

        SoapObject request = new SoapObject("PROTMSWebService",OPERATION_NAME);

        Hashtable<String,String> errorTable = new Hashtable<String,String>();

// Session ID
        int MIN=1000, MAX=9999;
        // nextInt(9000) gives 0 to 8999, so adding 1000 yields a four-digit session ID from 1000
        // to 9999; for example 3821 becomes "3821".
        int randomNum=new SecureRandom().nextInt((MAX-MIN)+1)+MIN;
        String _SessionID="" + randomNum ;

        TrippleDes des= null;
        try
        {
            des=new TrippleDes();
        }
        catch(Exception mye)
        {
            mye.printStackTrace();
        }

//Encrypt Signature
        String _Signature=_VehNo+"|"+OPERATION_NAME+"|"+_SessionID;
        // The plain signature is "vehicle|TMSTrackEvents|session" before TrippleDes encrypts it,
        // so it changes with every call's session ID.
        _Signature=des.encrypt(_Signature);


        PropertyInfo info;

//Session ID
        info = new PropertyInfo();
        info.setName("SESSION_ID");
        info.setValue(_SessionID);
        info.setType(String.class);
        request.addProperty(info);
//Signature
        info = new PropertyInfo();
        info.setName("SIGNATURE_KEY");
        info.setValue(_Signature);
        info.setType(String.class);
        request.addProperty(info);

//VehicleNumber
        info = new PropertyInfo();
        info.setName("VehicleNumber");
        info.setValue(_VehNo);
        info.setType(String.class);
        request.addProperty(info);

//EventType
        info = new PropertyInfo();
        info.setName("EventType");
        // In this class the event is one of MS_DUTY, MS_REACHED, MS_START, MS_END or TRAFFIC.
        info.setValue(event);
        info.setType(String.class);
        request.addProperty(info);

//Metro-ID  OR  (REACHED-OFFICE: 0)  OR  TripID
        info = new PropertyInfo();
        info.setName("Param1");
        info.setValue(param);
        info.setType(String.class);
        request.addProperty(info);

//timeStamp
        String timeStamp=DateFormat.format("dd-MM-yyyy HH:mm:ss",new Date()).toString();
        // Device local time formatted dd-MM-yyyy HH:mm:ss, with a 24-hour clock.
        info = new PropertyInfo();
        info.setName("timeStamp");
        info.setValue(timeStamp);
        info.setType(String.class);
        request.addProperty(info);

//Latitude
        info = new PropertyInfo();
        info.setName("XVal");
        // Sends whatever coordinates the static Config fields hold at call time; validateOTP may
        // refresh them while longitude is still 0.
        info.setValue(""+Config.latitude);
        info.setType(String.class);
        request.addProperty(info);

//Longitude
        info = new PropertyInfo();
        info.setName("YVal");
        info.setValue(""+Config.longitude);
        info.setType(String.class);
        request.addProperty(info);



        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the body the way .NET SOAP services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);


// Log Request
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, event+" REQUEST : " +request);
        }


        HttpTransportSE ht = new HttpTransportSE(_ClientURL);
        try
        {
            ht.debug = true;
            // The response must be a SoapPrimitive; a complex reply fails the cast and ends up as
            // an error string in the catch below.
            ht.call(SOAP_ACTION, envelope);

            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();

// Log Response
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, event+" RESPONSE : " +soapResponse.toString());
            }


            result=soapResponse.toString();
        }
        catch(Exception ex)
        {
            // Only an unresolved host is recognised, by matching the exception text; it leaves
            // result as "" and signals the UI through NetworkMsg, while any other exception
            // becomes the error string.
            if(ex.toString().contains("java.net.UnknownHostException: Unable to resolve host")){
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            else{
                result=event+" Error : "+ex;
            }

            //Log
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG,event+" error "+ex);
            }
        }

        return result;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// Nil-Seat-Occupied Dialog
    void showNilSeatOccupiedDialog(Context innerContext)
    {
//Creating custom dialog
        final Dialog nilSeatDialog=new Dialog(innerContext,R.style.otp_dialog);
        // Shown when Start is pressed with no seats taken; OK still posts MS_START once online,
        // and Cancel leaves the step at REACH.
        nilSeatDialog.setContentView(R.layout.ms_nil_seat_count);


        Button btnOK=(Button)nilSeatDialog.findViewById(R.id.btn_submit);
        Button btnCancel=(Button)nilSeatDialog.findViewById(R.id.btn_cancel);

        TextView tvWhy=(TextView)nilSeatDialog.findViewById(R.id.label_seat_occupied_caution);
        TextView tvMsg=(TextView)nilSeatDialog.findViewById(R.id.label_seat_occupied_msg);

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offline, the dialog stays open with a toast so the driver can retry.
                if(checkNetworkConnection()){
                    postStart();
                    nilSeatDialog.dismiss();
                }
                else{
                    showToast("Enable Internet before this operation.");
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nilSeatDialog.dismiss();
            }
        });

        // show is posted to the main looper, so the dialog is shown on the main thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nilSeatDialog.show();
            }
        });
    }

// Traffic-Alert-Dialog
    private void showTrafficDialog()
    {
        // Opens a three-level traffic picker; each level posts a TRAFFIC event and closes the
        // dialog without waiting for the reply.
        if(getActivity()==null || preferenceManager==null){ return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog dialog = new Dialog(getActivity());
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_traffic);

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);


                Button button = (Button) dialog.findViewById(R.id.btn_high);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

//Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "H " + preferenceManager.getVehicleNumber());
                        }

                        // Arguments are vehicle, event type and level; UpdateTrafficStatus passes
                        // only the last two to postEvents, which reads the vehicle number from
                        // preferences again.
                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(), "TRAFFIC", "H");

                        dialog.dismiss();
                    }
                });

                button = (Button) dialog.findViewById(R.id.btn_medium);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

//Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "M " + preferenceManager.getVehicleNumber());
                        }
                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(), "TRAFFIC", "M");


                        dialog.dismiss();
                    }
                });

                button = (Button) dialog.findViewById(R.id.btn_low);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Traffic Status", "L " + preferenceManager.getVehicleNumber());
                        }
                        new UpdateTrafficStatus().execute(preferenceManager.getVehicleNumber(),"TRAFFIC","L");


                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });
    }

// Metro-Or-Office Dialog
    private void showReachedDialog()
    {
        // Offers Metro or Office, each through a layout and a button with identical handlers.
        // Either way MSAtLocation is saved first, then the matching list decides between an
        // immediate post, a picker and a fallback.
        if(getActivity()==null || preferenceManager==null){ return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog dialog = new Dialog(getActivity());
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_ms_reached);

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);



                LinearLayout layMetro=dialog.findViewById(R.id.lyt_metro);
                layMetro.bringToFront();
                layMetro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Reached Status","Metro");
                        }
                        // Saved before anything is posted, so it stays "M" even when the list is
                        // empty or the post fails.
                        preferenceManager.setMSAtLocation("M");

                        // Example: one metro stop posts its ID at once; three stops open the
                        // picker, whose item click posts the chosen one.
                        if(metroList.size()==0){
                            showToast("NO DATA");
                        }
                        else if(metroList.size()==1){
                            String mID=metroList.get(0).getID();
                            postReached(mID);
                        }
                        else{
                            showMetroList();
                        }
                        dialog.dismiss();
                    }
                });


                Button button = (Button) dialog.findViewById(R.id.btn_metro);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Reached Status","Metro");
                        }
                        preferenceManager.setMSAtLocation("M");

                        if(metroList.size()==0){
                            showToast("NO DATA");
                        }
                        else if(metroList.size()==1){
                            String mID=metroList.get(0).getID();
                            postReached(mID);
                        }
                        else{
                            showMetroList();
                        }
                        dialog.dismiss();
                    }
                });


                // bringToFront moves the spacer and then each layout to the top of its parent's
                // child order, the layouts ending above their siblings.
                dialog.findViewById(R.id.space).bringToFront();

                LinearLayout layOffice=dialog.findViewById(R.id.lyt_office);
                layOffice.bringToFront();
                layOffice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Reached Status","Office");
                        }
                        preferenceManager.setMSAtLocation("O");

                        // Unlike Metro, an empty office list still posts, with "0" as the stop ID.
                        if(officeList.size()==0){
                            postReached("0");
                        }
                        else if(officeList.size()==1){
                            String officeID=officeList.get(0).getID();
                            postReached(officeID);
                        }
                        else{
                            showOfficeList();
                        }
                        dialog.dismiss();
                    }
                });


//Office (Destination Selection)
                Button btnOffice=(Button)dialog.findViewById(R.id.btn_office);
                btnOffice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //Log
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e("Reached Status","Office");
                        }
                        preferenceManager.setMSAtLocation("O");

                        if(officeList.size()==0){
                            postReached("0");
                        }
                        else if(officeList.size()==1){
                            String officeID=officeList.get(0).getID();
                            postReached(officeID);
                        }
                        else{
                            showOfficeList();
                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

// Metro-List-Dialog
    private void showMetroList()
    {
        // The type letter picks the list and heading in showListDialog and comes back with each
        // item click.
        showListDialog(context,"M");
    }

// Office-List-Dialog
    private void showOfficeList()
    {
        showListDialog(context,"O");
    }

    private void showListDialog(Context innerContext, final String type)
    {
        // A second request while a picker is open is ignored; locationsDialog is cleared only by
        // the dismiss listener below.
        if(locationsDialog != null){
            return;
        }


//List Dialog
        locationsDialog=new Dialog(innerContext,R.style.list_dialog);
        locationsDialog.setContentView(R.layout.ms_locations_list_dialog);
        locationsDialog.setCancelable(true);

        RecyclerView rvLocations=locationsDialog.findViewById(R.id.rv_ms_locations);
        rvLocations.setLayoutManager(new LinearLayoutManager(context));
        // A fresh LinearLayoutManager defaults to vertical, so this just supplies the vertical
        // orientation for the dividers.
        rvLocations.addItemDecoration(new DividerItemDecoration(rvLocations.getContext(),new LinearLayoutManager(context).getOrientation()));

        TextView tvMsg=(TextView)locationsDialog.findViewById(R.id.label_metro_head);

        MSLocationsAdapter adapter=null;
        if("M".equalsIgnoreCase(type))
        {
            tvMsg.setText("SELECT METRO STATION");
            adapter=new MSLocationsAdapter(context,metroList,type);
        }
        else
        {
            tvMsg.setText("SELECT OFFICE LOCATION");
            adapter=new MSLocationsAdapter(context,officeList,type);
        }
        // The adapter reports clicks to onMSLocationItemClick together with type, which tells it
        // which list the position belongs to.
        adapter.setClickListener(this);
        rvLocations.setAdapter(adapter);


        // show runs later on the main looper; when called from a click handler on the main thread,
        // the dismiss listener below is already set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                locationsDialog.show();
            }
        });

        locationsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Lets the next showListDialog call open a new picker.
                locationsDialog=null;
            }
        });
    }

// Metro-Or-Office Select-List-Item
    @Override
    public void onMSLocationItemClick(View view, int position, String locationType)
    {
        //Log
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("onMSLocationItemClick","Position : "+position);
        }

        // position indexes the same list handed to the adapter in showListDialog, so that list
        // must not be replaced while the picker is open.
        if("M".equalsIgnoreCase(locationType))
        {
            String stationID=metroList.get(position).getID();
            postReached(stationID);
        }

        if("O".equalsIgnoreCase(locationType))
        {
            String officeID=officeList.get(position).getID();
            postReached(officeID);
        }

        // Dismissing fires the dismiss listener, which clears locationsDialog.
        if(locationsDialog!=null){
            locationsDialog.dismiss();
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// Input-User-OTP-Dialog
    void showOtpDialog(Context innerContext)
    {
        // Collects an OTP and hands it to PostOTP, whose result decides whether a seat is added.
        final Context mContext = innerContext;

//Creating custom dialog
        final Dialog otpDialog=new Dialog(innerContext,R.style.otp_dialog);
        otpDialog.setContentView(R.layout.ms_otp_dialog_layout);

//Event-Buttons
        Button btnOK=(Button)otpDialog.findViewById(R.id.btn_submit);
        Button btnCancel=(Button)otpDialog.findViewById(R.id.btn_cancel);
//Event-Text-Boxes
        final EditText edtOTP=(EditText)otpDialog.findViewById(R.id.editOTP);
        final EditText edtEmpID=(EditText)otpDialog.findViewById(R.id.editEmployeeID);
//Event-Events
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(checkNetworkConnection())
                {
                    // EmpID is always sent empty; only the OTP text reaches the server.
                    String empID="";

//user otp
                    String userOTP=edtOTP.getText().toString();
                    // Empty input shows a toast and returns, so the dialog stays open for another
                    // try.
                    if(userOTP==null || userOTP=="" || userOTP.length()==0)
                    {
                        new MyToast(mContext);
                        if(mContext!=null){
                            MyToast.showToastMethod("Enter OTP");
                        }
                        return;
                    }
                    else
                    {
                        postOTP(empID,userOTP);
                        // The dialog closes as soon as validation starts; a rejected OTP is
                        // reported by PostOTP and needs the dialog opened again.
                        otpDialog.dismiss();
                    }
                }
                else{
                    showToast("Enable Internet before this operation.");
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                otpDialog.dismiss();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                otpDialog.show();
            }
        });

    }

// Validate OTP
    private void postOTP(String empID,String otp)
    {
        // Validation runs off the main thread; PostOTP reads the trip ID itself when it runs.
        new PostOTP().execute(empID,otp);
    }


// Method : OTP Validated Success...
    private void onOTPSuccess()
    {
        // Without a context neither the toast nor the sound is produced.
        if(context==null){ return; }

//Toast
        showToast(" OTP validated Successfully ");

//Ringtone OtpSuccess
        final MediaPlayer otpSuccessRT=MediaPlayer.create(context,R.raw.otpsucess);
        otpSuccessRT.start();

// Set timer to stop playing ringtone.
        final Timer timer=new Timer();
        // The Timer runs this once, 5000 ms later, on its own thread; cancel then ends that
        // thread.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                //check that the audio is streaming and stop it.
                if (otpSuccessRT != null)
                {
                    otpSuccessRT.reset();
                    otpSuccessRT.stop();
                }
                timer.cancel();	//killing timer
            }
        }, 5000); //5000 ms =5s
    }

    /**
     * Called from PostOTP in the background. It returns null when preferences are missing or the
     * host is unresolved, the error text when the call fails, and otherwise the server's reply.
     * Only an exact "SUCCESS", ignoring case, counts as a validated OTP.
     */
    public String validateOTP(String empID,String otp,String tripID)
    {
        if(preferenceManager==null){ return null; }

        String OPERATION_NAME="TMSValidateMSOTP";
        String SOAP_ACTION="PROTMSWebService/TMSValidateMSOTP";
        String _ClientURL=preferenceManager.getClientURL();
        String _VehNo=preferenceManager.getVehicleNumber();
        SoapObject request = new SoapObject("PROTMSWebService",OPERATION_NAME);
        final String _EmpID=empID;
        final String _otpContent=otp;

// Session ID
        int MIN=1000, MAX=9999;
        // Same 1000 to 9999 session ID and signature scheme as postEvents, with TMSValidateMSOTP
        // as the operation.
        int randomNum=new SecureRandom().nextInt((MAX-MIN)+1)+MIN;
        String _SessionID="" + randomNum ;

        TrippleDes des= null;
        try
        {
            des=new TrippleDes();
        }
        catch(Exception mye)
        {
            mye.printStackTrace();
        }

//Encrypt Signature
        String _Signature=_VehNo+"|"+OPERATION_NAME+"|"+_SessionID;
        _Signature=des.encrypt(_Signature);

        PropertyInfo info;
//"SESSION_ID");
        info=new PropertyInfo();
        info.setName("SESSION_ID");
        info.setValue(_SessionID);
        info.setType(String.class);
        request.addProperty(info);
//"SIGNATURE_KEY");
        info=new PropertyInfo();
        info.setName("SIGNATURE_KEY");
        info.setValue(_Signature);
        info.setType(String.class);
        request.addProperty(info);
//"VehNo");
        info=new PropertyInfo();
        info.setName("VehNo");
        info.setValue(_VehNo);
        info.setType(String.class);
        request.addProperty(info);
//"EmpID");
        info=new PropertyInfo();
        info.setName("EmpID");
        info.setValue(_EmpID);
        info.setType(String.class);
        request.addProperty(info);
//"TripID");
        info=new PropertyInfo();
        info.setName("TripID");
        info.setValue(tripID);
        info.setType(String.class);
        request.addProperty(info);
//"VehicleNumber");
        info=new PropertyInfo();
        // The vehicle number goes out twice, as VehNo and as VehicleNumber.
        info.setName("VehicleNumber");
        info.setValue(_VehNo);
        info.setType(String.class);
        request.addProperty(info);
//"OTP");
        info=new PropertyInfo();
        info.setName("OTP");
        info.setValue(_otpContent);
        info.setType(String.class);
        request.addProperty(info);
//"XVal");
//GPS Tracker
        // Without a location permission the last known fix is not read: the call would throw.
        if(Config.longitude==0 && ( ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ))
        {
            // Runs only while Config.longitude is exactly 0. The GPS provider's last known
            // location wins over the network one, and the values go into the shared Config fields,
            // so later postEvents calls send them too.
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Location locGps = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locNet = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (locGps != null)
            {
                Config.latitude = locGps.getLatitude();
                Config.longitude = locGps.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("MS validateOTP", " GPS-TRACKER LastKnwnLocation gps Lat : " + locGps.getLatitude() + " Lng : " + locGps.getLongitude());
                }
            }
            else if(locNet != null)
            {
                Config.latitude = locNet.getLatitude();
                Config.longitude = locNet.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("MS validateOTP", " GPS-TRACKER LastKnwnLocation newtwork Lat : " + locNet.getLatitude() + " Lng : " + locNet.getLongitude());
                }
            }
            else{
                Log.e("MS validateOTP", " GPS-TRACKER LastKnwnLocation Null");
            }
        }
//GPS Tracker

        info=new PropertyInfo();
        info.setName("XVal");
        info.setValue(""+Config.latitude);
        info.setType(String.class);
        request.addProperty(info);
//"YVal");
        info=new PropertyInfo();
        info.setName("YVal");
        info.setValue(""+Config.longitude);
        info.setType(String.class);
        request.addProperty(info);

        if (ConstVariableIC.modeofdev.equals("Y"))
        {
            Log.e("MS validateOTP", "URL : " + _ClientURL+" PrefManager URL : "+preferenceManager.getClientURL()+" Request : " + request);
        }


        String response=null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(_ClientURL);
        try
        {
            ht.debug = true;
            ht.call(SOAP_ACTION, envelope);
            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y") && soapResponse!=null)
            {
                Log.e("MS validateOTP", "URL : " + _ClientURL+" Request : " + request+"\n Response: "+soapResponse);
            }

            // A null SoapPrimitive makes toString throw, so the failure is handled by the catch
            // below.
            response = soapResponse.toString();
            if(response == null){
                response = "MS Validate OTP \n Request : "+request.toString()+"\n Output : "+"Response Null Error";
            }
        }
        catch (Exception ee)
        {
            if (ConstVariableIC.modeofdev.equals("Y"))
            {
                Log.e("MS validateOTP Error", "Request: "+request+"\n JsnError: "+ ee);
            }

            // As in postEvents, an unresolved host posts NetworkMsg; here response stays null,
            // which PostOTP shows as "Failed, Try Later Again.".
            if(ee.toString().contains("java.net.UnknownHostException: Unable to resolve host"))
            {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            else
            {
                response = "MS ValidateOTP \n Request : "+request+" \n Exception : "+ee;
            }
        }

        return response;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// Metro / Office
    private String getMetroAndOfficeList()
    {
        // Same request scheme as postEvents with operation TMSGetMetroStops and the vehicle sent
        // as VehNo; returns the reply text that GetMetroAndOfficeList parses as JSON, "" for an
        // unresolved host, or "TMSGetMetroStops Error : ..." for other failures.
        String OPERATION_NAME="TMSGetMetroStops";
        String SOAP_ACTION="PROTMSWebService/TMSGetMetroStops";
        String result="";


        String _VehNo=preferenceManager.getVehicleNumber();
        String _ClientURL=preferenceManager.getClientURL();

        SoapObject request = new SoapObject("PROTMSWebService",OPERATION_NAME);

        Hashtable<String,String> errorTable = new Hashtable<String,String>();

// Session ID
        int MIN=1000, MAX=9999;
        int randomNum=new SecureRandom().nextInt((MAX-MIN)+1)+MIN;
        String _SessionID="" + randomNum ;

        TrippleDes des= null;
        try
        {
            des=new TrippleDes();
        }
        catch(Exception mye)
        {
            mye.printStackTrace();
        }

//Encrypt Signature
        String _Signature=_VehNo+"|"+OPERATION_NAME+"|"+_SessionID;
        _Signature=des.encrypt(_Signature);


        PropertyInfo info;

//Session ID
        info = new PropertyInfo();
        info.setName("SESSION_ID");
        info.setValue(_SessionID);
        info.setType(String.class);
        request.addProperty(info);
//Signature
        info = new PropertyInfo();
        info.setName("SIGNATURE_KEY");
        info.setValue(_Signature);
        info.setType(String.class);
        request.addProperty(info);

//VehicleNumber
        info = new PropertyInfo();
        info.setName("VehNo");
        info.setValue(_VehNo);
        info.setType(String.class);
        request.addProperty(info);

//timeStamp
        String timeStamp=DateFormat.format("dd-MM-yyyy hh:mm:ss",new Date()).toString();
        info = new PropertyInfo();
        info.setName("timeStamp");
        info.setValue(timeStamp);
        info.setType(String.class);

//Latitude
        info = new PropertyInfo();
        info.setName("XVal");
        info.setValue(""+Config.latitude);
        info.setType(String.class);

//Longitude
        info = new PropertyInfo();
        info.setName("YVal");
        info.setValue(""+Config.longitude);
        info.setType(String.class);



        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);


// Log Request
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, OPERATION_NAME+" REQUEST : " +request);
        }


        HttpTransportSE ht = new HttpTransportSE(_ClientURL);
        try
        {
            ht.debug = true;
            ht.call(SOAP_ACTION, envelope);

            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();

// Log Response
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, OPERATION_NAME+" RESPONSE : " +soapResponse.toString());
            }


            result=soapResponse.toString();
        }
        catch(Exception ex)
        {
            if(ex.toString().contains("java.net.UnknownHostException: Unable to resolve host")){
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            else{
                result=OPERATION_NAME+" Error : "+ex;
            }

            //Log
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG,OPERATION_NAME+" error "+ex);
            }
        }

        return result;
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// UPDATE TRAFFIC STATUS
    private class UpdateTrafficStatus extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Parameters arrive as vehicle number, event type and level, in the order
            // showTrafficDialog passes them.
            String vhNo=params[0];
            String eventType=params[1];
            String param=params[2]; //H / M / L
            String _ClientURL="";
            if(preferenceManager!=null) { _ClientURL = preferenceManager.getClientURL(); }

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Traffic Status", "vehNo "+preferenceManager.getVehicleNumber()+" Url "+preferenceManager.getClientURL());
            }

            // Without a stored client URL nothing is sent; the null return shows the "Failed"
            // toast in onPostExecute.
            if(_ClientURL.length()==0) { return null; }
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Traffic Status", "Call with : vhNo "+vhNo+" evtType "+eventType+" status "+param+" URL "+_ClientURL);
            }

            return postEvents(eventType,param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // postEvents returns "" for an unresolved host; that is neither null nor SUCCESS, so
            // it reaches the error dialog branch.
            if(result!=null && result.equalsIgnoreCase("SUCCESS")){

                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Thank You For Submitting Traffic Alert.",Toast.LENGTH_SHORT).show();
                }

            }
            else if(result==null){

                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Failed, Try Later Again.",Toast.LENGTH_LONG).show();
                }

            }
            else {
                CommonAlertDialogUtils.showMsg(getActivity(), context, "Error : " + result);
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

// METRO / OFFICE
    private class GetMetroAndOfficeList extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Runs on the background thread because getMetroAndOfficeList blocks on the network.
            return getMetroAndOfficeList();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // getMetroAndOfficeList returns a string on every path, so parsing always runs; an
            // empty or error string fails JSON parsing and is only logged.
            if(result!=null){
                super.onPostExecute(result);
            }

//Result Success, Failure, Error
            if(result!=null)
            {
                try
                {
                    // Expected shape: METROSTOPS holding STATUS_CODE, a STOPLIST array of STOPID
                    // and STOPNAME objects, and an OFFICE_LIST array of ID and NAME objects.
                    JSONObject jObject = new JSONObject(result);

                    if(!jObject.isNull("METROSTOPS"))
                    {
                        JSONObject jsObject = jObject.getJSONObject("METROSTOPS");

                        if(!jsObject.isNull("STATUS_CODE"))
                        {
                            String StatusCode = jsObject.getString("STATUS_CODE");
                            if("200".equalsIgnoreCase(StatusCode))
                            {
//Metro List
                                JSONArray jsMetroArray = jsObject.getJSONArray("STOPLIST");
                                // An empty array keeps the list loaded before; only a non-empty
                                // one replaces it. A missing STOPLIST or OFFICE_LIST key throws
                                // JSONException, and since metro stops are filled first, a missing
                                // office key leaves new metro stops next to the old offices.
                                if (jsMetroArray.length() > 0)
                                {
                                    metroList.clear();
                                    for (int i = 0; i < jsMetroArray.length(); i++)
                                    {
                                        jObject = jsMetroArray.getJSONObject(i);
                                        AtLocationModel model=new AtLocationModel();
                                        model.setID(jObject.getString("STOPID"));
                                        model.setName(jObject.getString("STOPNAME"));
                                        metroList.add(model);
                                    }
                                }

//OfficeList
                                JSONArray jsOfficeArray = jsObject.getJSONArray("OFFICE_LIST");
                                if (jsOfficeArray.length() > 0)
                                {
                                    officeList.clear();
                                    for (int i = 0; i < jsOfficeArray.length(); i++)
                                    {
                                        jObject = jsOfficeArray.getJSONObject(i);
                                        AtLocationModel model=new AtLocationModel();
                                        model.setID(jObject.getString("ID"));
                                        model.setName(jObject.getString("NAME"));
                                        officeList.add(model);
                                    }
                                }

                            }

                            // For this code only the STATUS text is logged; both lists stay as
                            // they were.
                            if("916".equalsIgnoreCase(StatusCode))
                            {
                                String StatusError = jsObject.getString("STATUS");
                                if (ConstVariableIC.modeofdev.equals("Y")) {
                                    Log.e(TAG, "TMSGetMetroStops Result Error : " + StatusError);
                                }
                            }
                        }
                    }
                }
                catch (JSONException ex)
                {
                    Log.e(TAG, "TMSGetMetroStops Result JSONException : "+ex);
                }
            }
            else if(result==null){
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "TMSGetMetroStops Failed, Try Later Again.");
                }
            }
            else
            {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "TMSGetMetroStops Error : "+result);
                }
            }
        }
    }

// Duty Status
    private class PostDutyStatus extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Read when the task runs, not when it was queued.
            String onOff=preferenceManager.getMetroShuttleDuty();
            return postEvents("MS_DUTY",onOff);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null){
                super.onPostExecute(result);
            }


            if(result!=null && "SUCCESS".equalsIgnoreCase(result)){

                // Whatever the reply, only a log line results; the screen does not depend on the
                // duty post.
                Log.e("Post Duty","Result : "+result);

            }
            else
            {
                Log.e("Post Duty","MS_DUTY Result : Error");
            }
        }
    }

// Metro / Office Reached
    private class PostReached extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and cancelled in onPostExecute for every result.
            CommonAlertDialogUtils.hudProgressShow(context, "Loading...");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String stopID=params[0]; // 0 for Office, else MetroStationID / OfficeID
            return postEvents("MS_REACHED", ""+stopID);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null){
                super.onPostExecute(result);
            }
            CommonAlertDialogUtils.hudProgressCancel();


//TRIP ID
            // postEvents gives "" when the host is unresolved and "MS_REACHED Error : ..." when the
            // call fails; any other reply is stored as the trip ID, and the state moves to REACH.
            // Later, MS_START, MS_END and the OTP check send this stored ID.
            if(result!=null && result.length()>0 && !result.startsWith("MS_REACHED Error : ")){
                preferenceManager.setMetroShuttleCurrentBtn("REACH");
                preferenceManager.setMSTripID(result);

                // displayData then draws REACH, building the seat grid from the stored total.
                displayData();
            }
            else if(result==null || result.length()==0){
                // An empty result here is the unresolved-host case from postEvents.
                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Failed, Try Later Again.",Toast.LENGTH_LONG).show();
                }
            }
            else {
                CommonAlertDialogUtils.showMsg(getActivity(), context,"Post REACHED Error : " + result);
            }
        }
    }

// MS-Start
    private class PostStart extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonAlertDialogUtils.hudProgressShow(context, "Just A Moment...");
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Sends the trip ID that PostReached stored.
            return postEvents("MS_START", preferenceManager.getMSTripID());
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null){
                super.onPostExecute(result);
            }
            CommonAlertDialogUtils.hudProgressCancel();

//Result
            if(result!=null && result.equalsIgnoreCase("SUCCESS")){
                // The grid is cleared before the step changes so the next REACH builds a new one;
                // the occupied count is kept so the START panel can show it.
                setWaitingClear();
                preferenceManager.setMetroShuttleCurrentBtn("START");
                displayData();
            }
            else if(result==null){
                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Failed, Try Later Again.",Toast.LENGTH_LONG).show();
                }
            }
            else{
                CommonAlertDialogUtils.showMsg(getActivity(), context,"Post START Error : " + result);
            }
        }
    }

// MS-End
    private class PostEnd extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonAlertDialogUtils.hudProgressShow(context, "Wait...");
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return postEvents("MS_END", preferenceManager.getMSTripID());
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null){
                super.onPostExecute(result);
            }
            CommonAlertDialogUtils.hudProgressCancel();

//Result
            if(result!=null && result.equalsIgnoreCase("SUCCESS")){
                preferenceManager.setMetroShuttleCurrentBtn("END");
                // END resets the occupied count and clears the trip ID, so the next MS_REACHED
                // reply supplies a new one.
                preferenceManager.setMSSeatOccupied("0");
                preferenceManager.setMSTripID("");
                displayData();
            }
            else if(result==null){
                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Failed, Try Later Again.",Toast.LENGTH_LONG).show();
                }
            }
            else {
                CommonAlertDialogUtils.showMsg(getActivity(), context,"Post END Error : " + result);
            }
        }
    }

// Post OTP
    private class PostOTP extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonAlertDialogUtils.hudProgressShow(context, "Validating...");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String empID=params[0]; //Employee-ID
            String otp=params[1]; //OTP

            // Read on the background thread when the task runs; in END it is "" after PostEnd
            // cleared it.
            String tripID=preferenceManager.getMSTripID();

            return validateOTP(empID,otp,tripID);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null){
                super.onPostExecute(result);
            }
            CommonAlertDialogUtils.hudProgressCancel();

//Result
            if(result!=null && result.equalsIgnoreCase("SUCCESS"))
            {
                onOTPSuccess();

                // The step decides how a validated passenger counts: REACH raises the stored count
                // and marks the next seat, START raises it and redraws the panel, any other step
                // only gives the success toast and sound. Example: REACH with "2" stored becomes
                // "3" and seat index 2 turns "F".
                switch (preferenceManager.getMetroShuttleCurrentBtn())
                {
                    case "REACH":
                    {
                        //Passenger-Boarded, refresh the seat layout
                        int seatCnt=Integer.parseInt(preferenceManager.getMSSeatOccupied()) + 1;
                        preferenceManager.setMSSeatOccupied(""+seatCnt);

                        // Marks seats from the new stored count, so the grid shows the new total
                        // without being rebuilt.
                        setWaitingChange();

                        break;
                    }

                    case "START":
                    {
                        //Passenger-Boarded on the way
                        int seatCnt=Integer.parseInt(preferenceManager.getMSSeatOccupied()) + 1;
                        preferenceManager.setMSSeatOccupied(""+seatCnt);

                        // displayData reaches setOnTheWay, which writes the new count into the
                        // START panel.
                        displayData();

                        break;
                    }
                }

            }
            else if(result==null){
                if(context!=null){
                    Toast.makeText(context.getApplicationContext(),"Failed, Try Later Again.",Toast.LENGTH_LONG).show();
                }
            }
            else {
                // The server's own reply text is shown, so any answer other than SUCCESS reaches
                // the driver unchanged.
                CommonAlertDialogUtils.showMsg(getActivity(), context,"OTP Validate Error : " + result);
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
