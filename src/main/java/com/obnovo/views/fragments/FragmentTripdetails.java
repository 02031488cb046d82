/*
 * Fetches vehicle trip statistics from a SOAP web service in the background and shows this month's
 * and today's trip counts and distances. Each fetch creates a new AsyncCallWS from onCreateView,
 * or from setUserVisibleHint once the fragment is visible and has a view. The task runs in three
 * steps. onPreExecute shows a progress dialog. doInBackground reads the client URL and vehicle
 * number from shared preferences, sends a signed request and stores the raw reply in
 * responseString. onPostExecute dismisses the dialog and parses the reply into the TextViews bound
 * in onViewCreated. responseString is the state shared between the background step and the
 * UI-thread step.
 */
package com.obnovo.views.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnovo.BaseFragment;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.TrippleDes;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.MyProperty;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentTripdetails extends BaseFragment {

    /**
     * Created in onAttach from the attaching activity; it supplies the client URL and vehicle
     * number for every request.
     */
    private CommonSharedPreferences sharedPreferences;
    private Context context;


    private TextView tv_smtotaltrip, tv_smtotaldistance, tv_smavgspeed, tv_smtotalearning; //current Month
    private TextView tv_sdtotaltrip, tv_sdtotaldistance, tv_sdavgspeed, tv_sdtotalearning; //current Day
    private TextView tv_mobileno, tv_drivername, tv_vehicleno, tv_staticMonth, tv_staticDay;
    /**
     * Static, so it is shared by all instances, and each doInBackground overwrites it with the URL
     * from preferences before sending.
     */
    private static String URL = "";
    /**
     * Sent as the DemoMode request property; it is never reassigned in this class.
     */
    private static String DEMO_MODE = "N";

    private final String NAMESPACE = "PROTMSWebService";
    /**
     * Built as the namespace, a slash, then the method name, matching NAMESPACE and METHOD_NAME.
     */
    private final String SOAP_ACTION = "PROTMSWebService/TMSVehStats";
    private final String METHOD_NAME = "TMSVehStats";


    final String TAG = "Sample-TMS";

    /**
     * Written by doInBackground and read by onPostExecute; null means no usable reply arrived.
     */
    private String responseString = "";

    /**
     * A single generator shared by all instances, used only to draw the four-digit session id.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();


    public FragmentTripdetails() {
    }

    public static FragmentTripdetails newInstance() {
        return new FragmentTripdetails();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Kept so the background task can skip its work when the fragment has not been attached.
        this.context = activity;
        sharedPreferences = new CommonSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // execute() runs onPreExecute right away on this thread, so the progress dialog appears
        // before the layout is inflated.
        new AsyncCallWS().execute();

        return inflater.inflate(R.layout.activity_fragemnttripdetails, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_drivername = (TextView) view.findViewById(R.id.tv_drivername);
        tv_mobileno = (TextView) view.findViewById(R.id.tv_mobileno);

        tv_smtotaltrip = (TextView) view.findViewById(R.id.tv_smtotaltrip);
        tv_smtotaldistance = (TextView) view.findViewById(R.id.tv_smtotaldistance);
        tv_smavgspeed = (TextView) view.findViewById(R.id.tv_smavgspeed);
        tv_smtotalearning = (TextView) view.findViewById(R.id.tv_smtotalearning);

        tv_sdtotaltrip = (TextView) view.findViewById(R.id.tv_sdtotaltrip);
        tv_sdtotaldistance = (TextView) view.findViewById(R.id.tv_sdtotaldistance);
        tv_sdavgspeed = (TextView) view.findViewById(R.id.tv_sdavgspeed);
        tv_sdtotalearning = (TextView) view.findViewById(R.id.tv_sdtotalearning);

        tv_staticMonth = (TextView) view.findViewById(R.id.tv_staticMonth);
        tv_staticDay = (TextView) view.findViewById(R.id.tv_staticDay);


        // onPostExecute never fills the average-speed and earnings fields, so they stay hidden.
        tv_smavgspeed.setVisibility(View.INVISIBLE);
        tv_smtotalearning.setVisibility(View.INVISIBLE);
        tv_sdavgspeed.setVisibility(View.INVISIBLE);
        tv_sdtotalearning.setVisibility(View.INVISIBLE);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // No locale is given, so the default locale names the month; "MMM yyyy" gives the
        // abbreviated month name and the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        String formattedMonth = sdf.format(date);

        tv_staticMonth.setText("Statistics for " + formattedMonth);

        String formattedDay = "";
        // The day header adds a two-digit day in front of the same month-and-year pattern.
        sdf = new SimpleDateFormat("dd MMM yyyy");
        formattedDay = sdf.format(date);
        tv_staticDay.setText("Statistics for " + formattedDay);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check limits this to refetches after the view exists; the first load comes
        // from onCreateView.
        if (isVisibleToUser && getView() != null) {
            new AsyncCallWS().execute();
        }
    }

    /**
     * Each fetch uses a new instance, because an AsyncTask can be executed only once.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected Void doInBackground(String... params) {
            // Returns before any preference read or network work when there is no attached
            // context.
            if (context == null)
                return null;

            URL = sharedPreferences.getClientURL();

            String vehicleNum = sharedPreferences.getVehicleNumber();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("FragmentTripDetails", "URL : " + URL + " vehicleNum : " + vehicleNum);
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            Hashtable<String, PropertyInfo> propertyList = new Hashtable<String, PropertyInfo>();
            PropertyInfo pi = new PropertyInfo();
            pi.setName("DemoMode");//static value N
            pi.setValue(DEMO_MODE);
            pi.setType(String.class);
            request.addProperty(pi);

            // nextInt(9000) yields 0 to 8999, and adding 1000 gives 1000 to 9999, so the id always
            // has four digits; for example, 0 becomes 1000 and 8999 becomes 9999.
            int randomPIN = SESSION_RANDOM.nextInt(9000) + 1000;
            String sid = "" + randomPIN;


            TrippleDes objTrippleDes = null;
            try {
                objTrippleDes = new TrippleDes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signed text joins vehicle number, method name and session id with pipes; for
            // example, vehicle AB12 with session 4821 gives "AB12|TMSVehStats|4821" before
            // encryption.
            String signature_key = objTrippleDes.encrypt(vehicleNum + "|" + "TMSVehStats" + "|" + sid);

            // The same session id and vehicle number that go into the signature are also sent as
            // plain properties.
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SESSION_ID");
            pi1.setValue(sid);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("SIGNATURE_KEY");
            pi2.setValue(signature_key);
            pi2.setType(String.class);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("VehicleNumber");
            pi3.setValue(vehicleNum);
            pi3.setType(String.class);
            request.addProperty(pi3);

            // SOAP 1.1 envelope; the dotNet flag switches ksoap2 to .NET-style encoding of the
            // request parameters.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // Reset before the call, so any exception caught below leaves null, which
            // onPostExecute treats as no data.
            responseString = null;
            try {
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                // The reply is read as a single primitive whose text is the JSON statistics
                // document.
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                responseString = response.toString();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    System.out.println(" RESPONSE--- : " + responseString);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null reply only gets placeholder text; no view or toast shows it.
            if (responseString == null) {
                //getting null response
                responseString = " Server may be down or No Data available";

            } else if (responseString.equals("Invalid Signature Key")) {

                // This plain-text error reply is shown to the user instead of being parsed as
                // JSON.
                if (context != null)
                    Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
            } else {

                try {
                    // Expected shape: VEHSTATISTICS with STATUS_CODE, DRIVER_NAME, DRIVER_NUM and
                    // a STATISTICS array; a missing key throws JSONException, which is caught
                    // below, and any views already set stay as they are.
                    JSONObject responseJson = new JSONObject(responseString);
                    JSONObject vehstatistics = responseJson.getJSONObject("VEHSTATISTICS");
                    String STATUS_CODE = vehstatistics.getString("STATUS_CODE");
                    String DRIVER_NAME = vehstatistics.getString("DRIVER_NAME");
                    String VEH_DRIVER_NUM = vehstatistics.getString("DRIVER_NUM");


                    // Only status "200" updates the views; any other code leaves the previous
                    // values on screen.
                    if (STATUS_CODE.equals("200")) {
                        JSONArray statistics = vehstatistics.getJSONArray("STATISTICS");
                        if (statistics != null) {
                            for (int i = 0; i < statistics.length(); i++) {
                                JSONObject jsonObject = statistics.getJSONObject(i);

                                String totalTrip = jsonObject.getString("TRIPS");
                                String distance = jsonObject.getString("DISTANCE");
                                String avgDistance = jsonObject.getString("AVGDISTANCE");
                                String cost = jsonObject.getString("COST");
                                // Entry 0 holds the month's figures and entry 1 the day's; later
                                // entries are read but not shown.
                                if (i == 0) {
                                    tv_smtotaltrip.setText(totalTrip);
                                    tv_smtotaldistance.setText(distance);

                                } else if (i == 1) {
                                    tv_sdtotaltrip.setText(totalTrip);
                                    tv_sdtotaldistance.setText(distance);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // An indeterminate dialog attached to the hosting activity; onPostExecute dismisses
            // it.
            dialog = ProgressDialog.show(getActivity(), "TRIP Refresh", "Please wait...", true);

            String cancelTouchDialog = MyProperty.getProperty("DIALOG_CANCELED_ON_TOUCH_OUTSIDE",
                    getActivity());
            // Touching outside cancels the dialog only when the property reads "TRUE", in any
            // letter case.
            boolean isCancel = cancelTouchDialog.equalsIgnoreCase("TRUE");

            dialog.setCanceledOnTouchOutside(isCancel);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

}
