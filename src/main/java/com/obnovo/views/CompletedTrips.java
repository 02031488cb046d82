/*
 * Lists the completed trips for the vehicle stored in preferences. When the view is created, the
 * refresh indicator is posted on and the first load starts; a swipe repeats the load. Each load
 * clears tripData and runs GetCompletedTripDetails. Its background step calls getTripDetails,
 * which sends a SOAP TMSGetTrips request and returns the reply text. onPostExecute parses
 * TRIPINFO.TRIP into TripItem objects with Gson and then shows either a new adapter or the no-data
 * text.
 */
package com.obnovo.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.TripItem;
import com.obnovo.model.TrippleDes;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.adapters.CompletedTripsAdapter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CompletedTrips extends Fragment {

    /**
     * Shared instance handed out by getInstance; it is created the first time getInstance is
     * called and then reused.
     */
    private static CompletedTrips instance;
    private final String TAG = "CompletedTrips";
    private Context context;
    private CommonSharedPreferences preferenceManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<TripItem> tripData;
    private RecyclerView rView;
    private TextView tvNoData;

    public static CompletedTrips getInstance() {
        if (instance == null) {
            instance = new CompletedTrips();
        }
        return instance;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        this.context = context;
        preferenceManager = new CommonSharedPreferences(context);
        // tripData is created here and only cleared afterwards, so each load refills the same
        // list.
        tripData = new ArrayList<>();
    }


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_completed_trips, container, false);
        rView = (RecyclerView) rootView.findViewById(R.id.rclv);
        tvNoData=(TextView)rootView.findViewById(R.id.tvNoData);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the no-data text while a manual reload runs.
                tvNoData.setVisibility(View.GONE);
                onRefreshData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.orange,
                R.color.vdblue);
        // The spinner's end position is 350 pixels down from the top of the layout.
        swipeRefreshLayout.setProgressViewOffset(false, 0,350);
        // Posted to the view's queue so that the indicator is turned on and the first load begins
        // after the view is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                swipeRefreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The list is cleared before the request starts, so the rows from the last load are dropped
     * even if this load fails.
     */
    private void onRefreshData(){
        tripData.clear();
        new GetCompletedTripDetails().execute();
    }


    private class GetCompletedTripDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return getTripDetails();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stop the refresh indicator
            swipeRefreshLayout.setRefreshing(false);
            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray tripArray = jObj.getJSONObject("TRIPINFO").getJSONArray("TRIP");
                    // A null TRIPCOUNT counts as 0, and a non-numeric value throws and falls into
                    // the catch below. Visibility follows TRIPCOUNT rather than the array length:
                    // a TRIPCOUNT of 0 with three entries still shows the no-data text.
                    int tripCount = jObj.getJSONObject("TRIPINFO").isNull("TRIPCOUNT") ? 0 : Integer.valueOf(jObj.getJSONObject("TRIPINFO").getString("TRIPCOUNT"));
                    for (int i = 0; i < tripArray.length(); i++) {
                        JSONObject row = tripArray.getJSONObject(i);
                        TripItem item = new GsonBuilder().create().fromJson(row.toString(), TripItem.class);
                        tripData.add(item);
                    }
                    if (tripCount > 0) {
                        tvNoData.setVisibility(View.GONE);
                        rView.setVisibility(View.VISIBLE);
                        // Each successful load installs a fresh LayoutManager and adapter over
                        // tripData.
                        LinearLayoutManager llm = new LinearLayoutManager(context);
                        rView.setLayoutManager(llm);
                        CompletedTripsAdapter adapter = new CompletedTripsAdapter(context, tripData);
                        rView.setAdapter(adapter);
                    }else{
                        rView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    rView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("Response JsonError");
                    CommonAlertDialogUtils.showToast(context, "Completed Trips Response JsnError");
                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e(TAG, "GetCompletedTripDetails Exception: " + e.toString());
                    }
                }
            } else {
                CommonAlertDialogUtils.showToast(context, "Completed Trips Response Error");
                rView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("Response Error");
            }
        }
    }


    /**
     * Runs on the AsyncTask worker thread and returns the reply's text, or null if the call or the
     * cast of the reply fails.
     */
    private String getTripDetails() {
        final SoapObject soapRequest = new SoapObject("PROTMSWebService", "TMSGetTrips");
        Hashtable<String, String> rspObj = new Hashtable<>();
        // nextInt(9000) gives 0 to 8999, so the session id is always a four-digit number from 1000
        // to 9999.
        int ranNum = new SecureRandom().nextInt(9000) + 1000;
        String SESSION_ID = "" + ranNum;
        String SIGNATURE_KEY = null;
        TrippleDes des = null;
        try {
            des = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed text is "vehicle|TMSGetTrips|session"; its TrippleDes encryption is sent as
        // SIGNATURE_KEY next to the same session id.
        String conStr = preferenceManager.getVehicleNumber() + "|TMSGetTrips|" + SESSION_ID;
        SIGNATURE_KEY = des.encrypt(conStr);
        PropertyInfo SESSIONIDprop = new PropertyInfo();
        SESSIONIDprop.setName("SESSION_ID");
        SESSIONIDprop.setValue(SESSION_ID);
        SESSIONIDprop.setType(String.class);
        soapRequest.addProperty(SESSIONIDprop);
        PropertyInfo SIGNATUREKEYprop = new PropertyInfo();
        SIGNATUREKEYprop.setName("SIGNATURE_KEY");
        SIGNATUREKEYprop.setValue(SIGNATURE_KEY);
        SIGNATUREKEYprop.setType(String.class);
        soapRequest.addProperty(SIGNATUREKEYprop);
        PropertyInfo prop = new PropertyInfo();
        prop.setName("VehicleNumber");
        prop.setValue(preferenceManager.getVehicleNumber());
        prop.setType(String.class);
        soapRequest.addProperty(prop);

        PropertyInfo propTripType = new PropertyInfo();
        propTripType.setName("TripType");
        // The fixed TripType "C" is sent with every request from this screen.
        propTripType.setValue("C");
        propTripType.setType(String.class);
        soapRequest.addProperty(propTripType);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Turns on ksoap2's .NET-style serialization for the SOAP 1.1 envelope.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapRequest);
        // Request and response logging happens only when ConstVariableIC.modeofdev is "Y".
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "GetCompletedRouteList" + " REQUEST : " + soapRequest.toString());
        }
        String serverResult = null;
        // The endpoint comes from the client URL stored in preferences.
        HttpTransportSE ht = new HttpTransportSE(preferenceManager.getClientURL());
        try {
            ht.debug = true;
            // The SOAP action is the request's namespace and method name joined by "/".
            ht.call("PROTMSWebService/TMSGetTrips", envelope);
            // The reply is expected as a single primitive whose text is the JSON that
            // onPostExecute parses; any other type throws and is caught, leaving the result null.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "GetCompletedRouteList"
                        + " RESPONSE : " + response.toString());
            }
            serverResult = response.toString();

        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "GetCompletedRouteList" + " error " + e.toString());
            }
        }
        return serverResult;
    }
}
