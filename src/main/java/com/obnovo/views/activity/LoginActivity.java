/*
 * Runs the login screen: it checks the typed credentials against a registration stored as JSON in
 * preferences, then fetches the office coordinates for the stored vehicle from a SOAP service and
 * opens the drawer screen. onResume fills the fields and the service URL from that registration.
 * If a vehicle number is already stored, it starts the fetch without a button press; otherwise it
 * opens registration after a delay. Below SDK S the flow first records location, battery and
 * signal into static Config fields and starts a GPS job or service, then calls the service.
 * AsyncCallWS runs the call off the main thread and shares its result with the UI thread through
 * gps_cord.
 */
package com.obnovo.views.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.obnovo.Network.Acontext;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.RegistrationModel;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.systeminfo.GPSJobTracker;
import com.obnovo.systeminfo.GPSTracker;
import com.obnovo.utils.AppUtils;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.DrawerActivity;

import java.security.SecureRandom;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * <h>LoginActivity class</h>
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText mEdUserName = null;
    private EditText mEdPassword = null;

    private Button mBtnLogin = null;
    private Button mBtnRegister = null;

    /**
     * SOAP endpoint for both requests. It is set from ConstVariableIC.URL_changing in onCreate and
     * then replaced by the stored registration's URL in setValues. It is static, so every instance
     * shares it.
     */
    private static String URL = "";
    private final String NAMESPACE = "PROTMSWebService";
    /**
     * SOAP_ACTION must equal NAMESPACE + "/" + METHOD_NAME, so the three change together.
     */
    private final String SOAP_ACTION = "PROTMSWebService/GetVehCampus";
    private final String METHOD_NAME = "GetVehCampus";

    private String TAG = "PROFICIO-COMMUTE";
    /**
     * Raw GetVehCampus reply, written on the AsyncCallWS worker thread and read in onPostExecute.
     * Null means the call failed, and then no screen change happens.
     */
    private String gps_cord = "";

    /**
     * A non-null mLocationManager marks updates as registered, so getCurrentData returns early.
     * setCurrentDataDefault unregisters the listener and clears both fields.
     */
    private LocationListener listener = null;
    private LocationManager mLocationManager = null;

    /**
     * Once set, getTelephoneSignalStrength returns early, so the phone listener is attached once
     * per instance. onDestroy clears it.
     */
    private TelephonyManager telephonyManager = null;
    private PhoneStateListener phoneListener = null;

    /**
     * Base context kept for the battery query, the vehicle-number lookup inside delayed runnables
     * and the DrawerActivity intent.
     */
    private static Context contextBase;
    /**
     * Read back from Acontext right after this activity is stored there; AsyncCallWS casts it to
     * Activity for its window checks.
     */
    Context mcontext;

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's location request.
     */
    final int PERMISSION_REQUEST_CODE = 2223;
    /**
     * One shared generator for the four-digit session ids and salts of both SOAP requests.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private CommonSharedPreferences preferenceManager;

    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Shaping status bar
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag comes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.color_black));

        super.onCreate(savedInstanceState);
        // Stored before any other setup so that mcontext and preferenceManager are built from this
        // activity.
        Acontext.setContext(this);
        mcontext = Acontext.getContext();
        setContentView(R.layout.login);

        preferenceManager = new CommonSharedPreferences(mcontext);

        mEdUserName = findViewById(R.id.ed_username);
        mEdPassword = findViewById(R.id.ed_password);

        mBtnLogin = findViewById(R.id.btn_login);
        mBtnRegister = findViewById(R.id.btn_register);

        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        contextBase = getBaseContext();
        // Default endpoint; setValues in onResume overwrites it once a registration exists.
        URL = ConstVariableIC.URL_changing;

        // Log output throughout this class only happens when modeofdev is "Y".
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LoginAct", "onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LoginAct", "onResume");
        }

        // setValues runs on every resume, so returning from RegistrationActivity picks up a newly
        // saved registration and URL.
        showData();
        setValues();

        String vehicleNumber = preferenceManager.getVehicleNumber();
        // A stored, non-empty vehicle number skips manual login and starts the same path the login
        // button takes. A null or empty one sends the user to registration.
        if (vehicleNumber != null && vehicleNumber.length() > 0) {
            Config.isAppStarted = true;
            getOfficeGPSLocation();
        } else {
            {
                final Intent intent_register = new Intent(this, RegistrationActivity.class);

                // The Handler is created on the main thread, so the registration screen opens
                // there after 3000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startActivity(intent_register);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LoginAct", "onPause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes location updates before the activity goes, since the listener writes to static
        // Config fields.
        setCurrentDataDefault();
        phoneListener = null;
        telephonyManager = null;

        super.onDestroy();
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LoginAct", "onDestroy");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Checks run in this order: empty username, empty password, no stored registration,
            // username mismatch, password mismatch, and only then the office fetch. Each
            // comparison is an exact, case-sensitive String.equals. For example, stored "driver1"
            // against typed "Driver1" gives the invalid-username toast.
            case R.id.btn_login:
                if (mEdUserName.getText().toString().length() == 0) {
                    AppUtils.showToast(this, getString(R.string.enter_username));
                    return;
                }

                if (mEdPassword.getText().toString().length() == 0) {
                    AppUtils.showToast(this, getString(R.string.enter_password));
                    return;
                }

                RegistrationModel registrationModel = getRegistrationFromPreference();
                // With no registration the toast is shown and control falls through to break, so
                // nothing else happens.
                if (registrationModel == null) {
                    AppUtils.showToast(this, getString(R.string.please_register));
                } else if (!mEdUserName.getText().toString().equals(registrationModel.getUsername())) {
                    AppUtils.showToast(this, getString(R.string.invalid_username));
                    return;
                } else if (!mEdPassword.getText().toString().equals(registrationModel.getPassword())) {
                    AppUtils.showToast(this, getString(R.string.invalid_password));
                    return;
                } else {
                    Config.isAppStarted = true;
                    getOfficeGPSLocation();
                }
                break;

            case R.id.btn_register:
                startActivity(new Intent(this, RegistrationActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            default:

        }
    }

    /**
     * <h>getRegistrationFromPreference method is used for getting the registration stored in the preferences</h>
     *
     * @return registration model object, or null if nothing is stored
     */
    RegistrationModel getRegistrationFromPreference() {
        // The stored value is the RegistrationModel serialized as JSON by Gson; null means no
        // registration was ever saved.
        String vehicleData = PreferenceUtils.newInstance().getValue(this);
        if (vehicleData == null){
            return  null;
        }
        Gson gson = new Gson();
        return gson.fromJson(vehicleData, RegistrationModel.class);
    }

    /**
     * Copies the stored username and password into the fields, makes the stored URL the endpoint
     * for this class and for ConstVariableIC, and saves it under "changedURL" in the
     * "ServiceofProTrack" preferences. With no stored registration it leaves everything as it is.
     */
    void setValues() {
        String vehicleData = PreferenceUtils.newInstance().getValue(this);
        if (vehicleData == null){
            return;
        }
        Gson gson = new Gson();
        RegistrationModel registrationModel = gson.fromJson(vehicleData, RegistrationModel.class);

        mEdUserName.setText(registrationModel.getUsername());;
        mEdPassword.setText(registrationModel.getPassword());

        URL = registrationModel.getURL();
        ConstVariableIC.URL_changing = URL;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("changedURL", URL);
        // commit writes synchronously, so the URL is on disk before onResume goes on.
        editor.commit();
    }

    public void getOfficeGPSLocation() {
        // From API 31 (S) on, the flow skips getCurrent: no local location, battery, signal
        // reading or GPS job is started here. Only the service call runs, after 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    new AsyncCallWS().execute(PreferenceUtils.getVehicleNumber(contextBase));
                }
            }, 1000);
        } else {
            getCurrent();
        }
    }

    /**
     * The order matters. setCurrentDataDefault clears the manager so getCurrentData does not
     * return early, then battery and signal are read, then the GPS tracker is started. The 5000 ms
     * delay gives location updates and the tracker time to run before the service call.
     */
    private void getCurrent() {
        setCurrentDataDefault();
        getCurrentData();
        getBatteryLevel();
        getTelephoneSignalStrength();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            ComponentName mServiceComponent = new ComponentName(getApplicationContext(), GPSJobTracker.class);
            // JobScheduler replaces a pending job that has the same id, so repeated logins keep a
            // single job with id 1009.
            JobInfo.Builder builder = new JobInfo.Builder(1009, mServiceComponent);
            builder.setMinimumLatency(0);
            mJobScheduler.schedule(builder.build());
        } else {
            Intent serviceIntent = new Intent(LoginActivity.this, GPSTracker.class);
            startService(serviceIntent);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                new AsyncCallWS().execute(PreferenceUtils.getVehicleNumber(contextBase));
            }
        }, 5000);
    }

    /**
     * <h>fetchOfficeLocation method is used for fetching the office location of the vehicle</h>
     *
     * @param veh_no vehicle number
     */
    public void fetchOfficeLocation(String veh_no) {
        // Builds a GetVehCampus request with three string properties: SESSION_ID, SIGNATURE_KEY
        // and VehicleNo. The network call blocks, so this runs only in AsyncCallWS.doInBackground.
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

        // nextInt(9000) gives 0..8999, so the result is 1000..9999. The same number is the session
        // id and the signature salt; for example 4821 gives SESSION_ID "4821" and the plaintext
        // "V123|GetVehCampus|4821" for vehicle "V123".
        int random = SECURE_RANDOM.nextInt(9000) + 1000;
        String session_id = "" + random;
        String salt = String.valueOf(random);
        TrippleDes tdes = null;
        try {
            tdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signature = tdes.encrypt(veh_no + "|" + "GetVehCampus" + "|" + salt);

        PropertyInfo info = new PropertyInfo();
        info.setName("SESSION_ID");
        info.setValue(session_id);
        info.setType(String.class);
        Request.addProperty(info);

        info = new PropertyInfo();
        info.setName("SIGNATURE_KEY");
        info.setValue(signature);
        info.setType(String.class);
        Request.addProperty(info);

        info = new PropertyInfo();
        info.setName("VehicleNo");
        info.setValue(veh_no);
        info.setType(String.class);
        Request.addProperty(info);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // ksoap2 flag that serializes the request in the form .NET web services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Keeps the raw request and response dumps on the transport object.
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

            // A reply that is not a SoapPrimitive throws ClassCastException, which the catch below
            // turns into gps_cord = null.
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("LoginAct", "fetchOfficeLocation response: " + response.toString());
            }
            // The expected reply is "longitude,latitude". For "77.59,12.97", office_lng becomes
            // "77.59" and office_lat "12.97". A reply with no comma makes the second nextToken
            // throw, which sets gps_cord to null. The "Invalid Signature Key" text stays in
            // gps_cord so onPostExecute can show it.
            gps_cord = response.toString();
            if (gps_cord != null) {
                if (!gps_cord.equals("Invalid Signature Key")) {
                    StringTokenizer tokens = new StringTokenizer(gps_cord, ",");
                    String strlang = tokens.nextToken();
                    String strlat = tokens.nextToken();

                    Config.office_lng = strlang;
                    Config.office_lat = strlat;
                }
            }

        } catch (Exception e) {
            // Null tells onPostExecute the call failed, so the user stays on this screen with no
            // message.
            gps_cord = null;
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("LoginAct", "fetchOfficeLocation Exception: " + e.toString());
            }
        }
    }

    /**
     * Uses the same signing scheme as fetchOfficeLocation, with the plaintext "logo||salt" and the
     * action NAMESPACE + "/". Returns the raw reply text, or null on any exception.
     */
    private String getLogoURL() {
        SoapObject Request = new SoapObject(NAMESPACE, "");

        int random = SECURE_RANDOM.nextInt(9000) + 1000;
        String session_id = "" + random;
        String salt = String.valueOf(random);
        TrippleDes tdes = null;
        try {
            tdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signature = tdes.encrypt("logo" + "|" + "" + "|" + salt);

        PropertyInfo info = new PropertyInfo();
        info.setName("SESSION_ID");
        info.setValue(session_id);
        info.setType(String.class);
        Request.addProperty(info);

        info = new PropertyInfo();
        info.setName("SIGNATURE_KEY");
        info.setValue(signature);
        info.setType(String.class);
        Request.addProperty(info);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;

        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.debug = true;
            androidHttpTransport.call(NAMESPACE + "/", soapEnvelope);

            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println(" responseLogo : " + response.toString());
            }

            return response.toString();
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println(" responseLogo exception: " + e.toString());
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private void getCurrentData() {
        // Returns if updates are already registered. getCurrent clears the manager first, so each
        // login registers afresh.
        if (mLocationManager != null)
            return;
        this.listener = null;
        // Every location update overwrites the static Config.latitude and Config.longitude that
        // other code reads.
        this.listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Config.latitude = location.getLatitude();
                Config.longitude = location.getLongitude();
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
        };

        this.mLocationManager = null;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Returns only when both location permissions are missing; either one is enough to go on.
        // After this return mLocationManager stays set until setCurrentDataDefault clears it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mLocationManager != null && this.listener != null) {
            // Zero minimum time and distance request every GPS update. The network provider is
            // added only when it is enabled.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
                    0, this.listener);

            Location location;
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            Location networkLocation = null;
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
                        0, this.listener);

                networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Seeds Config right away with the last GPS fix, or with the network fix when there is
            // no GPS fix, so a position exists before the first update arrives.
            if (location != null) {
                Config.latitude = location.getLatitude();
                Config.longitude = location.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("LoginAct", "LoginAct LastKnwnLocation Lat : " + location.getLatitude() + " Lng : " + location.getLongitude());
                }
            } else if (networkLocation != null) {
                Config.latitude = networkLocation.getLatitude();
                Config.longitude = networkLocation.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("LoginAct", "LoginAct LastKnwnLocation newtwork Lat : " + networkLocation.getLatitude() + " Lng : " + networkLocation.getLongitude());
                }
            }
        }
    }

    private void getBatteryLevel() {
        if (contextBase == null)
            return;

        // With a null receiver, registerReceiver only returns the sticky ACTION_BATTERY_CHANGED
        // intent and registers nothing. Each missing extra reads as -1.
        Intent batteryStatus = contextBase.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int isCharging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("LoginAct", "  Battery Level  :  " + level + "  Scale : " + scale + "  isCharging : " + isCharging + "   status : " + status);
        }
        // Level and scale are stored raw; the charge fraction is level/scale, e.g. 45/100 is 45%.
        Config.battery_level = level;
        Config.battery_scale = scale;
        Config.battery_isCharging = isCharging;
        Config.battery_status = status;
    }

    private void setPhoneListener() {
        if (phoneListener != null)
            phoneListener = null;

        // Only GSM signal strength is recorded into Config.signal_strength; other signal types
        // leave the old value.
        phoneListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (signalStrength.isGsm()) {
                    Config.signal_strength = signalStrength.getGsmSignalStrength();
                }

                super.onSignalStrengthsChanged(signalStrength);
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void getTelephoneSignalStrength() {
        if (telephonyManager != null)
            return;
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (this.phoneListener != null) {
                phoneListener = null;
            }

            setPhoneListener();


            Log.d("Task", "Statement Holder");
            // Many events are subscribed, but the listener only overrides signal strength changes.
            // If a SecurityException is thrown, telephonyManager stays set, so this instance does
            // not try again.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE
                    | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
                    | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CALL_STATE
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void callPermissionCheck() {
        // Goes on with getCurrent only when both fine and coarse location are granted; otherwise
        // it requests them.
        if (!checkPermission()) {
            requestPermission();
        } else {
            getCurrent();
        }
    }

    private boolean checkPermission() {
        int permission_access_fine_location = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permission_access_coarse_location = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return permission_access_fine_location == PackageManager.PERMISSION_GRANTED
                && permission_access_coarse_location == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(LoginActivity.this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On API 29+ with a rationale due, a dialog offers to re-request and the method
            // returns early. In every other case, including an empty grantResults from a cancelled
            // request, callPermissionCheck decides whether to request again or go on.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    boolean fineLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!(fineLocationAccepted && coarseLocationAccepted)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showMessageOKCancel("You need to allow access the permission",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }

                callPermissionCheck();
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // Async Task used for invoking service and executing api
    @SuppressLint("StaticFieldLeak")
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        /**
         * Shows the progress HUD only while the activity is not finishing and has window focus,
         * because a dialog cannot attach to a leaving window.
         */
        @Override
        protected void onPreExecute() {
            if (!((Activity) mcontext).isFinishing()
                    && ((Activity) mcontext).hasWindowFocus()) {
                CommonAlertDialogUtils.hudProgressShow(mcontext, "Loading...");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the vehicle number read from preferences when the task was started.
            String vehicle = params[0];
            fetchOfficeLocation(vehicle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CommonAlertDialogUtils.hudProgressCancel();

            // A non-null reply other than "Invalid Signature Key" (in any case) opens
            // DrawerActivity and finishes this screen, so Back does not return to login. The
            // invalid-key text is shown as a toast, and a null reply changes nothing.
            if (gps_cord != null) {
                if (!gps_cord.equalsIgnoreCase("Invalid Signature Key")) {
                    Intent intent = new Intent(contextBase, DrawerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    Toast.makeText(mcontext, gps_cord, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class GetProductLogo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return getLogoURL();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A STATUS_CODE of "200" stores IMG_URL as the client image URL. Any other code
                // shows STATUS in a toast, and malformed JSON shows the exception in a toast.
                JSONObject jsonobj = new JSONObject(result);

                String statusCode = jsonobj.getString("STATUS_CODE");

                if (statusCode.equals("200")) {
                    String logo_url = jsonobj.getString("IMG_URL");
                    preferenceManager.setClientImgUrl(logo_url);
                } else {
                    String logoStatus = jsonobj.getString("STATUS");
                    Toast.makeText(mcontext, "Logo Response: " + logoStatus, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(mcontext, "Logo Response Exception: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showData() {
        if (ConstVariableIC.modeofdev.equals("Y")) {
            // Prints the four stored driver fields, only in dev mode.
            Log.e("LoginAct", "Preference Data: " + preferenceManager.getDriverName() + " " + preferenceManager.getVehicleNumber() + " " + preferenceManager.getDriverMobileNumber() + " " + preferenceManager.getClientCode());
        }
    }

    private void setDefaultData() {
        // Overwrites the four stored driver fields with empty strings.
        preferenceManager.setDriverName("");
        preferenceManager.setVehicleNumber("");
        preferenceManager.setDriverMobileNumber("");
        preferenceManager.setClientCode("");
    }

    private void setCurrentDataDefault() {
        // Unregisters the location listener and clears both references, so the next getCurrentData
        // registers again.
        if (mLocationManager != null && listener != null)
            mLocationManager.removeUpdates(listener);
        this.listener = null;
        this.mLocationManager = null;
    }
}
