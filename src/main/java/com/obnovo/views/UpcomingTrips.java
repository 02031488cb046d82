/*
 * Shows the vehicle's upcoming trips in a pull-to-refresh list. A refresh runs once automatically
 * after the view is built and again on each swipe. Each refresh clears the rows and starts a
 * background task that sends a signed SOAP request and returns the reply as a raw string. Back on
 * the main thread, the reply is parsed as JSON into TripItem rows for a new adapter; a null reply,
 * a zero count or a parse error shows the empty-state text instead. onAttach must run before any
 * refresh, because it creates the preferences helper and the row list that both threads use.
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

import androidx.annotation.NonNull;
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
import com.obnovo.views.adapters.UpcomingTripsAdapter;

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

public class UpcomingTrips extends Fragment {

    private static final String TAG = "UpcomingTrips";
    private Context context;
    private RecyclerView rView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNoData;
    /**
     * Holds the object that getInstance hands out. It is created on the first call and kept in
     * this static field afterwards.
     */
    private static UpcomingTrips instance;
    /**
     * The adapter is given this same list object, so clearing or filling it changes what the
     * adapter binds.
     */
    private ArrayList<TripItem> tripData;
    private CommonSharedPreferences preferenceManager;

    /**
     * Creates the fragment on the first call and returns that same object on every later call. The
     * null check is not synchronized.
     */
    public static UpcomingTrips getInstance(){
        if(instance == null){
            instance = new UpcomingTrips();
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that the layout manager, the adapter and the toasts can use it after the request
        // returns.
        this.context = context;
        preferenceManager = new CommonSharedPreferences(context);
        tripData = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upcoming_trips, container, false);

        rView = (RecyclerView)rootView.findViewById(R.id.rclv);
        tvNoData = (TextView)rootView.findViewById(R.id.tvNoData);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the empty-state text so that only the spinner shows while the new request
                // runs.
                tvNoData.setVisibility(View.GONE);
                onRefreshData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.orange,R.color.vdblue);
        // Moves the spinner's end position 350 pixels down from the top of the layout.
        swipeRefreshLayout.setProgressViewOffset(false, 0,350);
        // Queues the first load on the view's message queue. The spinner is turned on and a fetch
        // starts without the user having to swipe.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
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
     * Clears the rows before the request starts, and tells the list's adapter so that a scroll
     * during the fetch binds no row that is gone. A failed fetch therefore leaves the list empty
     * rather than stale.
     */
    private void onRefreshData() {
        tripData.clear();
        if (rView.getAdapter() != null) {
            rView.getAdapter().notifyDataSetChanged();
        }
        new GetUpcomingTrips().execute();
    }

    /**
     * Calls getTripDetails off the main thread and applies its string on the main thread.
     * onPostExecute stops the spinner first, whatever the outcome.
     */
    private class GetUpcomingTrips extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getTripDetails();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            if(result != null){
                try {
                    JSONObject responseObj = new JSONObject(result);
                    JSONArray responseArray = responseObj.getJSONObject("TRIPINFO").getJSONArray("TRIP");
                    // TRIPCOUNT, not the array length, decides which view is shown. A JSON null
                    // counts as 0, and a non-numeric count throws into the catch below. For
                    // example, "3" gives 3 and shows the list.
                    int resultSize = (responseObj.getJSONObject("TRIPINFO").isNull("TRIPCOUNT"))?0:Integer.valueOf(responseObj.getJSONObject("TRIPINFO").getString("TRIPCOUNT"));
                    for (int index = 0; index < responseArray.length();index++){
                        JSONObject innerObj = responseArray.getJSONObject(index);
                        // Each array element is turned back into text and mapped by Gson onto
                        // TripItem fields with matching names.
                        TripItem recordItem = new GsonBuilder().create().fromJson(innerObj.toString(),TripItem.class);
                        tripData.add(recordItem);
                    }
                    // The rows are parsed before the count is checked. With a count of 0 they stay
                    // in tripData, but the list is hidden.
                    if(resultSize > 0){

                        tvNoData.setVisibility(View.GONE);
                        rView.setVisibility(View.VISIBLE);
                        // Each successful refresh builds a new layout manager and adapter, which
                        // replace the previous ones.
                        LinearLayoutManager llManager = new LinearLayoutManager(context);
                        rView.setLayoutManager(llManager);
                        UpcomingTripsAdapter tTripsAdapter = new UpcomingTripsAdapter(context,tripData);
                        rView.setAdapter(tTripsAdapter);

                    }else{
                        rView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){

                    rView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("Response JsonError");
                    CommonAlertDialogUtils.showToast(context,"Upcoming Trips Response JsnError");
                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e(TAG, "GetCompletedTripDetails Exception: " + e.toString());
                    }
                }
            }else{
                CommonAlertDialogUtils.showToast(context,"Upcoming Trips Response Error");
                rView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("Response Error");
            }

        }
    }

    /**
     * Runs on the calling thread, which here is the background task, and blocks until the SOAP
     * call finishes. Returns the reply text, or null when the call fails, the reply cast fails or
     * the reply is null, because those exceptions are caught below.
     */
    private String getTripDetails(){
        String resultData = null;
        SoapObject request = new SoapObject("PROTMSWebService", "TMSGetTrips");
        Hashtable hashTblFProperty = new Hashtable();
        // nextInt(9000) yields 0 to 8999, so the session number always has four digits, from 1000
        // to 9999. For example, a draw of 0 gives "1000".
        int sessionId = new SecureRandom().nextInt(9000) + 1000;
        String finalSessId = ""+sessionId;

        TrippleDes transform;
        try {
            transform = new TrippleDes();
        } catch (Exception e) {
            transform = null;
            e.printStackTrace();
        }
        // The plaintext joins the vehicle number, the method name and the session number with
        // pipes, e.g. "…|TMSGetTrips|4821". That same session number is sent as SESSION_ID, so the
        // two values match.
        String sessSignature = transform.encrypt(preferenceManager.getVehicleNumber()+"|TMSGetTrips|"+finalSessId);
        // Properties are serialized in the order they are added: SESSION_ID, SIGNATURE_KEY,
        // VehicleNumber, then TripType.
        PropertyInfo idProp = new PropertyInfo();
        idProp.setName("SESSION_ID");
        idProp.setValue(finalSessId);
        idProp.setType(String.class);
        request.addProperty(idProp);
        idProp = new PropertyInfo();
        idProp.setName("SIGNATURE_KEY");
        idProp.setValue(sessSignature);
        idProp.setType(String.class);
        request.addProperty(idProp);
        idProp = new PropertyInfo();
        idProp.setName("VehicleNumber");
        idProp.setValue(preferenceManager.getVehicleNumber());
        idProp.setType(String.class);
        request.addProperty(idProp);
        idProp = new PropertyInfo();
        idProp.setName("TripType");
        idProp.setValue("U");
        idProp.setType(String.class);
        request.addProperty(idProp);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to its .NET-compatible encoding of the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "Tripdetails REQUEST : " + request.toString());
        }
        // The endpoint comes from preferences, so each stored client URL targets its own server.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(preferenceManager.getClientURL());
        try {
            //Low level debugging
            androidHttpTransport.debug = true;
            androidHttpTransport.call("PROTMSWebService/TMSGetTrips", envelope);

            // The reply must be a simple value. A complex reply fails this cast, and a null reply
            // fails at toString; both are caught below and leave resultData null.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "Tripdetails RESPONSE : " + response.toString());
            }
            resultData = response.toString();
        } catch (Exception exception) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "Upcoming Trip error " + exception.toString());
            }
        }

        return resultData;
    }

}
