/*
 * Lets the user enter a trip ID, fetches that trip's rows from a SOAP web service one page at a
 * time, and shows them in a list that asks for the next page when scrolled to its end. A button
 * click resets the page to 1 and starts GetTripData. Reaching the bottom of the list calls
 * loadLayout, which adds a loading footer, moves to the next page and starts the same task. The
 * task calls getTripDetails off the main thread, then parses the TRIP_DATA array into dataItems
 * and sets the footer, spinner and empty text. The shared fields indexCounter, isLoading and
 * footer tie these steps together: after a failed later page the page number is stepped back, so
 * the next scroll asks for the same page again.
 */
package com.obnovo.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.ToolDeveloperModel;
import com.obnovo.model.TrippleDes;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.adapters.ToolDeveloperAdapter;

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

public class ToolDeveloper extends Fragment implements View.OnClickListener {

    private final String TAG = "Developer";
    /**
     * One shared generator, used only to make the four-digit session id sent with each request.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();
    /**
     * Filled on the first getInstance call; every later call returns that same fragment.
     */
    private static ToolDeveloper instance = null;
    private Context context;
    private ListView dataList;
    private ToolDeveloperAdapter dataAdapter;
    private EditText etTripID;
    private Button btnGetData;
    private LinearLayout btnExport;
    private ProgressBar bottomSpinner;
    private TextView emptyText;
    private View footer;
    /**
     * Backing list handed to the adapter; rows from later pages are appended, and it is cleared
     * only when a page-1 result is parsed.
     */
    private ArrayList<ToolDeveloperModel> dataItems = new ArrayList<>();
    /**
     * One-based page number sent to the service as IndexVal: a click sets it to 1, loadLayout adds
     * one, and a failed later page takes one away.
     */
    private int indexCounter = 1;
    /**
     * True from the start of a request until a result handler resets it; while true, scrolling to
     * the bottom does not start another load.
     */
    private boolean isLoading = false;
    private CommonSharedPreferences preferenceManager;

    public static ToolDeveloper getInstance() {
        if (instance == null) {
            instance = new ToolDeveloper();
        }
        return instance;
    }

    public ToolDeveloper() {
        footer = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the adapter, the inflater and toasts; preferences supply the
        // vehicle number and the service URL.
        this.context = context;
        preferenceManager = new CommonSharedPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tool_developer, container, false);

        dataList = rootView.findViewById(R.id.tool_listView);
        etTripID = rootView.findViewById(R.id.et_trip_id);
        btnGetData = rootView.findViewById(R.id.btn_get_data);
        btnGetData.setOnClickListener(this);
        btnExport = rootView.findViewById(R.id.lay_export);
        btnExport.setOnClickListener(this);
        bottomSpinner = rootView.findViewById(R.id.pb_loading_progressBar);
        emptyText = rootView.findViewById(R.id.empty);

        // The scroll listener is attached only after dataList has been found in the inflated
        // layout.
        scrollForData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts loading the next page. A non-null footer means a scroll-started request is already
     * running, so a second one is not queued. For example, with page 1 shown, reaching the end
     * sets indexCounter to 2 and requests page 2.
     */
    private void loadLayout() {
        if (footer != null) {
            return;
        }
        bottomSpinner.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.loading_layout, null);
        // The footer must be added on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataList.addFooterView(footer);
            }
        });
        indexCounter++;
        // The start of the task is posted to the current thread's looper with no delay, so it runs
        // after this scroll callback has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetTripData().execute();
            }
        }, 0);
    }

    private void scrollForData() {
        dataList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible row. With firstVisibleItem 5,
                // visibleItemCount 5 and totalItemCount 10, lastItem is 10, so the end has been
                // reached and the next page loads. The zero checks skip callbacks made while the
                // list is still empty.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem != 0) {
                    if (totalItemCount != 0) {
                        if (lastItem == totalItemCount) {
                            if (!isLoading) {
                                loadLayout();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_get_data:
                // An empty trip ID only shows a snackbar and sends no request.
                if (etTripID.getText().toString().length() > 0) {
                    // Going back to page 1 makes the result replace dataItems and build a new
                    // adapter, not append to the old rows.
                    indexCounter = 1;
                    new GetTripData().execute();
                } else {
                    CommonAlertDialogUtils.showSnackBar(getActivity(), "Enter Trip ID");
                }
                break;
        }
    }

    /**
     * Runs one page request: the network call runs in doInBackground, and every view and field
     * change runs in onPreExecute and onPostExecute on the UI thread.
     */
    private class GetTripData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is set before the background work starts, so scroll events during the call do
            // not start a second load.
            isLoading = true;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The page number is read when the task runs, after any increment made by loadLayout.
            return getTripDetails(indexCounter, etTripID.getText().toString());
        }

        @Override
        protected void onPostExecute(String strTripData) {
            super.onPostExecute(strTripData);
            // A null result means the service returned nothing or the call threw. On a later page
            // the count steps back, so the next scroll retries that page. On page 1 "No Data" is
            // shown.
            if (strTripData == null) {
                dataList.removeFooterView(footer);
                footer = null;
                isLoading = false;
                bottomSpinner.setVisibility(View.GONE);
                if (indexCounter != 1) {
                    indexCounter--;
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("No Data");
                }
                return;
            } else {
                // A literal FALSE reply removes the loading footer, if there is one, and keeps the
                // rows already shown.
                if ("FALSE".equalsIgnoreCase(strTripData)) {
                    if (footer != null) {
                        bottomSpinner.setVisibility(View.GONE);
                        dataList.removeFooterView(footer);
                        dataAdapter.notifyDataSetChanged();
                        footer = null;
                    }
                } else if (strTripData != null) {
                    try {
                        JSONObject dataResponse = new JSONObject(strTripData);
                        if (!dataResponse.isNull("STATUS_CODE")) {
                            String strStatusCode = dataResponse.getString("STATUS_CODE");
                        }

                        if (!dataResponse.isNull("STATUS")) {
                            String strStatus = dataResponse.getString("STATUS");
                        }

                        // A missing TRIP_DATA key throws here, so control goes to the catch block.
                        JSONArray dataArray = dataResponse.getJSONArray("TRIP_DATA");
                        // Clearing only on page 1 makes a new search replace the old rows, while
                        // later pages build on them.
                        if (indexCounter == 1) {
                            dataItems.clear();
                        }
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject dataItem = dataArray.getJSONObject(i);

                            // Gson fills each ToolDeveloperModel by matching JSON keys to the
                            // model's field names.
                            Gson gson = new GsonBuilder().create();
                            ToolDeveloperModel toolDevItem = gson.fromJson(dataItem.toString(), ToolDeveloperModel.class);
                            // dataItems keeps growing across the pages of one search, so each
                            // page's rows are added after the rows already loaded.
                            dataItems.add(toolDevItem);
                        }

                        // A page that has rows removes the footer and shows the list again.
                        if (dataArray.length() > 0) {
                            if (footer != null) {
                                dataList.removeFooterView(footer);
                                dataAdapter.notifyDataSetChanged();
                                footer = null;
                            }
                            emptyText.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                            // The adapter is made and attached to the list only for the first page.
                            // Later pages rely on change notification.
                            if (indexCounter == 1) {
                                dataAdapter = new ToolDeveloperAdapter(context, dataItems);
                                dataList.setAdapter(dataAdapter);
                            }
                            if (indexCounter != 1) {
                                dataAdapter.notifyDataSetChanged();
                            }
                            isLoading = false;
                            bottomSpinner.setVisibility(View.GONE);

                        } else {
                            // An empty TRIP_DATA array on page 1 means the trip has no rows. On
                            // any later page it is shown as "Server Error" over the rows loaded,
                            // and the footer and page number go back as after a failed call.
                            if (dataArray.length() == 0) {
                                if (!"FALSE".equalsIgnoreCase(strTripData)) {
                                    if (indexCounter == 1) {
                                        emptyText.setVisibility(View.VISIBLE);
                                        emptyText.setText("No Data");
                                        dataList.setVisibility(View.GONE);
                                    } else {
                                        emptyText.setVisibility(View.VISIBLE);
                                        emptyText.setText("Server Error");
                                        dataList.removeFooterView(footer);
                                        footer = null;
                                        isLoading = false;
                                        bottomSpinner.setVisibility(View.GONE);
                                        indexCounter--;
                                    }
                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText("Server Error");
                                    dataList.setVisibility(View.GONE);
                                }
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("Server Error");
                                dataList.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception responseException) {
                        // As after a failed call: the footer goes, and a later page is asked again.
                        dataList.removeFooterView(footer);
                        footer = null;
                        isLoading = false;
                        bottomSpinner.setVisibility(View.GONE);
                        // Page 1 is not stepped back, so the counter never drops below 1.
                        if (indexCounter != 1) {
                            indexCounter--;
                        }
                        CommonAlertDialogUtils.showToast(context, "Trips Data Response JsnError");
                        // Details are logged only when modeofdev is "Y".
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e(TAG, "GetTripDataDetails Exception: " + responseException);
                        }
                    }
                } else {
                    CommonAlertDialogUtils.showToast(context, "Trips Data Response Error");
                }
            }

        }
    }

    /**
     * Builds a TMSGetTripData SOAP request with session id, encrypted signature, vehicle number,
     * page index and trip ID, sends it to the client URL held in preferences, and returns the
     * response text. It returns null when the response is null or the call throws.
     */
    private String getTripDetails(int indexCounter, String tripID) {
        final String SOAP_ACTION = "PROTMSWebService/TMSGetTripData";
        String METHOD = "TMSGetTripData";
        SoapObject tmsGetTripDataRequest = new SoapObject("PROTMSWebService", METHOD);
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

        String result = null;

        TrippleDes tripleDes = null;

        // nextInt(9000) gives 0 to 8999; adding 1000 gives a session id from 1000 to 9999, so it
        // always has four digits.
        String strSessionID = "" + (SESSION_RANDOM.nextInt(9000) + 1000);
        String signatureKey = "";

        try {
            tripleDes = new TrippleDes();
        } catch (Exception e) {

            e.printStackTrace();
        }
            // Signature is vehicle number, method name and session id, encrypted
            signatureKey = tripleDes.encrypt(preferenceManager.getVehicleNumber() + "|" + METHOD + "|" + strSessionID);

            PropertyInfo property1 = new PropertyInfo();
            property1.setName("SESSION_ID");
            property1.setValue(strSessionID);
            property1.setType(String.class);
            tmsGetTripDataRequest.addProperty(property1);

            PropertyInfo property2 = new PropertyInfo();
            property2.setName("SIGNATURE_KEY");
            property2.setValue(signatureKey);
            property2.setType(String.class);
            tmsGetTripDataRequest.addProperty(property2);

            PropertyInfo property3 = new PropertyInfo();
            property3.setName("VehicleNumber");
            property3.setValue(preferenceManager.getVehicleNumber());
            property3.setType(String.class);
            tmsGetTripDataRequest.addProperty(property3);

            PropertyInfo property4 = new PropertyInfo();
            // The page index is sent as an Integer, while the other four properties are Strings.
            property4.setName("IndexVal");
            property4.setValue(indexCounter);
            property4.setType(Integer.class);
            tmsGetTripDataRequest.addProperty(property4);

            PropertyInfo property5 = new PropertyInfo();
            property5.setName("TRIPID");
            property5.setValue(tripID);
            property5.setType(String.class);
            tmsGetTripDataRequest.addProperty(property5);


            // The envelope uses SOAP 1.1, and the dotNet flag is set so that ksoap2 serializes the
            // request in the form .NET services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(tmsGetTripDataRequest);

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e(TAG, "TMSGetTripData REQUEST : " + tmsGetTripDataRequest);
            }

            // Each request reads the endpoint from preferences, so a changed client URL takes
            // effect on the next call.
            HttpTransportSE androidHttpTransportdata = new HttpTransportSE(preferenceManager.getClientURL());

            try {
                androidHttpTransportdata.debug = true;
                androidHttpTransportdata.call(SOAP_ACTION, envelope);
                // The reply is expected as a single primitive value. A cast failure lands in the
                // catch block below.
                SoapPrimitive tmsGetTripDataResult = (SoapPrimitive) envelope.getResponse();

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "TMSGetTripData RESPONSE : " + tmsGetTripDataResult.toString());
                }
                if (tmsGetTripDataResult != null) {

                    result = tmsGetTripDataResult.toString();

                } else {
                    return null;
                }
            } catch (Exception e) {
                // Exceptions here are logged and not rethrown, so result stays null and
                // onPostExecute takes its null path.
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "TMSGetTripData Error " + e);
                }
            }

        return result;
    }
}
