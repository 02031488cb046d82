/*
 * Shows a vehicle's trip count and distance for one day and for one month, fetched from a SOAP
 * service and written into text views of this fragment's layout. onCreateView starts a day query
 * and a month query for today. The day and month rows let the user pick another date or month,
 * which starts a new query of that kind. Each query is an AsyncTask: doInBackground reads the
 * service address and vehicle number from shared preferences, sends a signed TMSVehStatistics
 * request and keeps the raw reply string, then onPostExecute on the UI thread parses that JSON and
 * updates the views and the "Statistics for" header. The tasks share the fragment's context,
 * preferences, static URL and view fields, plus a progress HUD that onPreExecute opens and
 * onPostExecute or onStop cancels.
 */
package com.obnovo.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.utils.MonthYearPicker;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MyStats extends Fragment {

    private Context context;
    private CommonSharedPreferences sharedPreferences;
    /**
     * NAMESPACE and METHOD_NAME are read only by AsyncCallWS; GetDayStats and GetMonthStats pass
     * the same two values as literals, while all three tasks send SOAP_ACTION.
     */
    private final String NAMESPACE = "PROTMSWebService";
    private final String SOAP_ACTION = "PROTMSWebService/TMSVehStatistics";
    private final String METHOD_NAME = "TMSVehStatistics";
    private final String TAG = "MyStats";
    /**
     * Static, so one value is shared by every instance of the fragment; each doInBackground
     * overwrites it from the client URL in preferences right before building its transport.
     */
    private static String URL = "";
    /**
     * Sent as the DemoMode property of every request; nothing in this class changes it.
     */
    private static String DEMO_MODE= "N";
    /**
     * One shared generator for the SESSION_ID values: nextInt(9000) yields 0 to 8999, and adding
     * 1000 gives a four-digit number from 1000 to 9999.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The sm views hold the month figures and the sd views the day figures; the average speed and
     * earnings views in both rows are hidden in onViewCreated.
     */
    private TextView tv_smtotaltrip,tv_smtotaldistance,tv_smavgspeed,tv_smtotalearning;
    private TextView tv_sdtotaltrip,tv_sdtotaldistance,tv_sdavgspeed,tv_sdtotalearning;
    private TextView tv_drivername; private TextView tv_mobileno;
    private TextView tv_vehicleno;
    private TextView tv_staticMonth,tv_staticDay;

    public MyStats() {
        // Required empty public constructor
    }
    public static MyStats newInstance() {
        return new MyStats();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, dialogs and the HUD, and checked by each doInBackground, which returns
        // without sending a request while it is null.
        context = activity;
        sharedPreferences = new CommonSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both queries start before the layout is inflated; their results come back in
        // onPostExecute on the UI thread and are written through the view fields that
        // onViewCreated assigns. The date is sent as yyyy-MM-dd with zero-padded month and day.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        GetDayStats gds = new GetDayStats();
        gds.execute(sdf.format(calendar.getTime()));

        // The month query also gets today's full date; the server receives it with StatsType M,
        // whereas onMonth sends the first day of the chosen month.
        GetMonthStats gms = new GetMonthStats();
        gms.execute(sdf.format(calendar.getTime()));
        return inflater.inflate(R.layout.fragment_mystats, container, false);
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_drivername=view.findViewById(R.id.tv_drivername);
        tv_mobileno=view.findViewById(R.id.tv_mobileno);
        tv_smtotaltrip= view.findViewById(R.id.tv_smtotaltrip);
        tv_smtotaldistance= view.findViewById(R.id.tv_smtotaldistance);
        tv_smavgspeed= view.findViewById(R.id.tv_smavgspeed);
        tv_smtotalearning= view.findViewById(R.id.tv_smtotalearning);
        tv_sdtotaltrip= view.findViewById(R.id.tv_sdtotaltrip);
        tv_sdtotaldistance= view.findViewById(R.id.tv_sdtotaldistance);
        tv_sdavgspeed= view.findViewById(R.id.tv_sdavgspeed);
        tv_sdtotalearning= view.findViewById(R.id.tv_sdtotalearning);
        tv_staticMonth= view.findViewById(R.id.tv_staticMonth);
        tv_staticDay= view.findViewById(R.id.tv_staticDay);
        // INVISIBLE rather than GONE, so the hidden average speed and earnings views keep their
        // space and the trip and distance views do not shift in the layout.
        tv_smavgspeed.setVisibility(View.INVISIBLE);
        tv_smtotalearning.setVisibility(View.INVISIBLE);
        tv_sdavgspeed.setVisibility(View.INVISIBLE);
        tv_sdtotalearning.setVisibility(View.INVISIBLE);
        // The first headers use today, matching the dates the two tasks were started with in
        // onCreateView; each task later rewrites its header from the date it actually queried.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat monthdf = new SimpleDateFormat("MMM yyyy");
        String currentmonth= monthdf.format(c.getTime());
        tv_staticMonth.setText("Statistics for "+currentmonth);
        SimpleDateFormat daydf = new SimpleDateFormat("d MMM yyyy");
        String currentDay= daydf.format(c.getTime());
        tv_staticDay.setText("Statistics for "+currentDay);
        // Tapping the month row opens the month-year picker, and tapping the day row opens the
        // date picker.
        RelativeLayout rl_month=(RelativeLayout)view.findViewById(R.id.rl_month);
        rl_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMonth();
            }
        });

        RelativeLayout rl_day=(RelativeLayout)view.findViewById(R.id.rl_day);
        rl_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDate();
            }
        });
    }

    @Override
    public void onStop() {
        // Closes the progress HUD when the fragment stops, so it does not stay on screen while a
        // task is still running.
        CommonAlertDialogUtils.hudProgressCancel();
        super.onStop();

    }

    /**
     * Opens a date picker preset to today and capped at today; a chosen day that the check does
     * not report as future starts a day query for that day.
     */
    public void onDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.OrangeDialogTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added: picking the fifth of
                        // March gives monthOfYear 2, then 3, so selDate is 3/5/year and seldate
                        // below is year-3-5.
                        monthOfYear=monthOfYear+1;
                        String selDate = monthOfYear+ "/" + dayOfMonth + "/" + year;
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        String currentDate = sdf.format(c.getTime());
                        // A true result is handled as the picked date lying after today's
                        // MM/dd/yyyy date: a toast is shown and no query runs.
                        boolean futureDate = DateUtil.checkTwoDatesForAfterDate(currentDate, selDate);
                        if (futureDate) {
                            Toast.makeText(context, "FUTURE DATE NOT ALLOWED.", Toast.LENGTH_SHORT).show();
                        } else {
                            GetDayStats gds = new GetDayStats();
                            // This date has no zero padding, unlike the one onCreateView sends;
                            // the yyyy-MM-dd parser in onPostExecute still reads single-digit
                            // month and day fields.
                            String seldate=year+ "-" + monthOfYear + "-" + dayOfMonth;
                            gds.execute(seldate);
                        }
                    }

                }, mYear, mMonth, mDay);

        // Keeps the picker from offering any day after the current moment.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }
    /**
     * Opens the month-year picker; on confirm it compares the chosen month with the current
     * MM/yyyy month and, unless the check reports it as future, starts a month query.
     */
    private void onMonth() {
        final MonthYearPicker myp = new MonthYearPicker(getActivity());
        myp.build(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The picker yields a month name; DateUtil.getMonthNumber turns it into the number
                // used both in this comparison string and in the request date below.
                String currentMonth = DateUtil.getMonthNumber(myp.getSelectedMonthName()) + "/" + myp.getSelectedYear();

                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                String currentOnlyMonth = sdf.format(c.getTime());

                boolean futureDate = DateUtil.checkTwoMonthsForFutureOrNot(currentOnlyMonth, currentMonth);
                if (futureDate) {
                    Toast.makeText(context, "FUTURE MONTH NOT ALLOWED.", Toast.LENGTH_SHORT).show();
                } else {
                    GetMonthStats gMS = new GetMonthStats();
                    // The day is fixed at 01, so the request names the first of the chosen month,
                    // and the header later shows only that month and year.
                    String monthyear=myp.getSelectedYear()+"-"+DateUtil.getMonthNumber(myp.getSelectedMonthName())+ "-" + "01";
                    gMS.execute(monthyear);
                }

            }
        }, null);

        myp.show();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }


    /**
     * Fetches StatsType D figures for the yyyy-MM-dd date given as the first execute argument,
     * then fills the day trip and distance views and the day header.
     */
    private class GetDayStats extends AsyncTask<String, Void, Void> {
        String responseString;
        /**
         * Set in doInBackground so onPostExecute can turn the same date into the header text.
         */
        private String date=null;

        @Override
        protected void onPreExecute() {
            // onCreateView starts the day and month tasks back to back; the running check keeps
            // the second from opening another HUD, and whichever finishes first cancels it.
            if (!CommonAlertDialogUtils.hudProgressIsRunning()) {
                CommonAlertDialogUtils.hudProgressShow(context,"Fetching Data...");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // When the fragment has not been attached no request is made, so onPostExecute sees a
            // null responseString and updates no view.
            if(context == null) {
                return null;
            }

            // Read on each run, so a changed client URL or vehicle number in preferences applies
            // to the next query.
            URL = sharedPreferences.getClientURL();
            String vehicleNum = sharedPreferences.getVehicleNumber();

            // Request, response and address logging happen only when the dev-mode flag is "Y".
            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("DayMyStatsDetails", "URL : " + URL + " vehicleNum : " + vehicleNum);
            }

            SoapObject request = new SoapObject("PROTMSWebService", "TMSVehStatistics");

            Hashtable<String, String> ht = new Hashtable<String, String>();
            PropertyInfo pi = new PropertyInfo();
            pi = new PropertyInfo();
            pi.setName("DemoMode");
            pi.setValue(DEMO_MODE);
            pi.setType(String.class);
            request.addProperty(pi);

            // A fresh four-digit number per request, sent as SESSION_ID and also folded into the
            // signed text: vehicle AB12 with number 4821 gives AB12|TMSVehStatistics|4821 as the
            // plaintext handed to encrypt.
            String random =  (String.valueOf(RANDOM.nextInt(9000) + 1000));
            TrippleDes tp = null;
            try {
                tp = new TrippleDes();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The SIGNATURE_KEY sent below is this encrypted text, so the vehicle number, method
            // name and session number must match the values sent alongside it.
            String signature = tp.encrypt(vehicleNum+"|TMSVehStatistics|"+random);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SESSION_ID");
            pi1.setValue(random);
            pi1.setType(String.class);
            request.addProperty(pi1);

            pi1 = new PropertyInfo();
            pi1.setName("SIGNATURE_KEY");
            pi1.setValue(signature);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("VehicleNumber");
            pi3.setValue(vehicleNum);
            pi3.setType(String.class);
            request.addProperty(pi3);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("StatsType");
            pi5.setValue("D");
            pi5.setType(String.class);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("StatsDate");
            // StatsDate carries the execute argument unchanged; the server reads it together with
            // StatsType D.
            date=params[0];
            pi6.setValue(date);
            pi6.setType(String.class);
            request.addProperty(pi6);
            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("DriverApp", "DayVehiclStatistics Request: " + request.toString());
            }
            // SOAP 1.1 envelope; setting dotNet true makes ksoap2 write the request in the form
            // .NET web services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                // debug keeps the raw request and response text on the transport.
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The reply is a single primitive whose text is the JSON parsed in onPostExecute;
                // if any exception is caught below, responseString stays null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                responseString = response.toString();
                if(ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("DriverApp", "DayVehiclStatistics Response: " + response.toString());
                }
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }catch (SoapFault e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Only this last catch raises a network event: when the exception text contains
                // the unresolved-host message, NetworkMsg(true) is posted on the default EventBus
                // for its subscribers.
                String unresoveExce = "java.net.UnknownHostException: Unable to resolve host";
                if(e.toString().contains(unresoveExce)){
                    EventBus.getDefault().post(new NetworkMsg(true));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CommonAlertDialogUtils.hudProgressCancel();
            // Three outcomes: no reply string, where only the field is set and no view changes;
            // the exact text Invalid Signature Key, shown as a long toast when attached; anything
            // else is parsed as JSON.
            if(responseString== null){
                responseString = " Server may be down or No Data available";
            }else if (responseString.equals("Invalid Signature Key")) {
                if(context != null) {
                    Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                }

            }else {
                try {
                    // Expected shape: VEHSTATISTICS holding STATUS_CODE and a STATISTICS array of
                    // objects with TRIPS, DISTANCE, AVGDISTANCE and COST. getJSONObject and
                    // getString throw JSONException on a missing key, which jumps to the catch and
                    // leaves the remaining views untouched.
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject mainObject = jsonObject.getJSONObject("VEHSTATISTICS");
                    String statusCode = mainObject.getString("STATUS_CODE");

                    // Any status other than 200 leaves the views and header as they were.
                    if (statusCode.equals("200")) {
                        JSONArray jsonArray = mainObject.getJSONArray("STATISTICS");
                        if (jsonArray != null) {
                            // Every element writes the same two views, so with several entries the
                            // last one's values are what remain on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String totaltrip = jsonObject1.getString("TRIPS");
                                String totaldistance = jsonObject1.getString("DISTANCE");
                                String avgspeed = jsonObject1.getString("AVGDISTANCE");
                                String totalearn= jsonObject1.getString("COST");
                                tv_sdtotaltrip.setText(totaltrip);
                                // Two decimals in the default locale: DISTANCE 12.3 shows as 12.30
                                // and 7 as 7.00, and some locales use a comma as the separator.
                                tv_sdtotaldistance.setText(String.format("%.2f",Double.valueOf(totaldistance)));

                            }
                        }
                        // The header comes from the requested date, not from the reply: year-3-5
                        // is shown as 5 Mar year.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date gotDate = null;
                        try {
                            gotDate = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat mdf = new SimpleDateFormat("d MMM yyyy");
                        String currentDay= mdf.format(gotDate.getTime());
                        tv_staticDay.setText("Statistics for "+currentDay);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Same request and reply handling as GetDayStats, but with StatsType M, the month trip and
     * distance views, and a month-and-year header.
     */
    private class GetMonthStats extends AsyncTask<String, Void, Void> {
        String responseString;
        /**
         * Set in doInBackground so onPostExecute can turn the same date into the month header.
         */
        private String date = null;

        @Override
        protected void onPreExecute() {
            // Shares the HUD with the day task started alongside it in onCreateView; whichever
            // finishes first cancels it.
            if (!CommonAlertDialogUtils.hudProgressIsRunning()) {
                CommonAlertDialogUtils.hudProgressShow(context,"Fetching Data...");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            if(context == null) {
                return null;
            }

            // Read on each run, so a changed client URL or vehicle number in preferences applies
            // to the next month query.
            URL = sharedPreferences.getClientURL();
            String vehicleNum = sharedPreferences.getVehicleNumber();
            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("MyStatsDetails", "URL : " + URL + " vehicleNum : " + vehicleNum);
            }

            SoapObject request = new SoapObject("PROTMSWebService", "TMSVehStatistics");

            Hashtable<String, String> ht = new Hashtable<String, String>();
            PropertyInfo pi = new PropertyInfo();
            pi = new PropertyInfo();
            pi.setName("DemoMode");
            pi.setValue(DEMO_MODE);
            pi.setType(String.class);
            request.addProperty(pi);

            // Same four-digit SESSION_ID scheme as the day task, from the shared generator, so
            // each request carries its own number in both SESSION_ID and the signed text.
            String random =  (String.valueOf(RANDOM.nextInt(9000) + 1000));
            TrippleDes tp = null;
            try {
                tp = new TrippleDes();
            }catch (Exception e){
                e.printStackTrace();
            }

            String signature = tp.encrypt(vehicleNum+"|TMSVehStatistics|"+random);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SESSION_ID");
            pi1.setValue(random);
            pi1.setType(String.class);
            request.addProperty(pi1);

            pi1 = new PropertyInfo();
            pi1.setName("SIGNATURE_KEY");
            pi1.setValue(signature);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("VehicleNumber");
            pi3.setValue(vehicleNum);
            pi3.setType(String.class);
            request.addProperty(pi3);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("StatsType");
            // M asks for month figures; the date sent is today's from onCreateView or the first of
            // the picked month from onMonth.
            pi5.setValue("M");
            pi5.setType(String.class);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("StatsDate");
            date=params[0];
            pi6.setValue(date);
            pi6.setType(String.class);
            request.addProperty(pi6);
            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("DriverApp", "MonthVehiclStatistics Request: " + request.toString());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The JSON reply text is kept for onPostExecute; it stays null if any of the
                // catches below runs.
                responseString = response.toString();
                if(ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("DriverApp", "MonthVehiclStatistics Response: " + response.toString());
                }
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }catch (SoapFault e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                String unresoveExce = "java.net.UnknownHostException: Unable to resolve host";
                if(e.toString().contains(unresoveExce)){
                    EventBus.getDefault().post(new NetworkMsg(true));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CommonAlertDialogUtils.hudProgressCancel();
            // Same three outcomes as in the day task: no reply, the exact Invalid Signature Key
            // text shown as a toast, or JSON to parse.
            if(responseString== null){
                responseString = " Server may be down or No Data available";
            }else if (responseString.equals("Invalid Signature Key")) {
                if(context != null) {
                    Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                }

            }else {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject mainObject = jsonObject.getJSONObject("VEHSTATISTICS");
                    String statusCode = mainObject.getString("STATUS_CODE");

                    if (statusCode.equals("200")) {
                        JSONArray jsonArray = mainObject.getJSONArray("STATISTICS");
                        if (jsonArray != null) {
                            // As in the day task, later entries overwrite earlier ones in the
                            // month views.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String totaltrip = jsonObject1.getString("TRIPS");
                                String totaldistance = jsonObject1.getString("DISTANCE");
                                String avgspeed = jsonObject1.getString("AVGDISTANCE");
                                String totalearn = jsonObject1.getString("COST");
                                tv_smtotaltrip.setText(totaltrip);
                                tv_smtotaldistance.setText(String.format("%.2f",Double.valueOf(totaldistance)));
                            }
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date gotDate = null;
                        try {
                            gotDate = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only month and year are shown, so the day part of the queried date does
                        // not change the header.
                        SimpleDateFormat mdf = new SimpleDateFormat("MMM yyyy");
                        String currentmonth= mdf.format(gotDate.getTime());
                        tv_staticMonth.setText("Statistics for "+currentmonth);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Sends the signed request without StatsType or StatsDate and, on a 200 status, fills both the
     * month and day rows from one reply by array position.
     */
    private  class AsyncCallWS extends AsyncTask<String, Void, Void> {
        String responseString;
        /**
         * Dismissed in onPreExecute and onPostExecute only when it is non-null and showing.
         */
        private ProgressDialog dialog ;


        @Override
        protected void onPreExecute() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            if(context == null) {
                return null;
            }
            // Read on each run, so a changed client URL or vehicle number in preferences applies
            // to the next request.
            URL = sharedPreferences.getClientURL();
            String vehicleNum = sharedPreferences.getVehicleNumber();

            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("MyStatsDetails", "URL : " + URL + " vehicleNum : " + vehicleNum);
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            Hashtable<String, String> ht = new Hashtable<String, String>();
            PropertyInfo pi = new PropertyInfo();
            pi = new PropertyInfo();
            pi.setName("DemoMode");
            pi.setValue(DEMO_MODE);
            pi.setType(String.class);
            request.addProperty(pi);

            String random =  (String.valueOf(RANDOM.nextInt(9000) + 1000));
            TrippleDes tp = null;
            try {
                tp = new TrippleDes();
            }catch (Exception e){
                e.printStackTrace();
            }

            // METHOD_NAME equals the literal the other two tasks use, so all three sign the same
            // vehicle|TMSVehStatistics|number form.
            String signature = tp.encrypt(vehicleNum+"|"+METHOD_NAME+"|"+random);

            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SESSION_ID");
            pi1.setValue(random);
            pi1.setType(String.class);
            request.addProperty(pi1);

            pi1 = new PropertyInfo();
            pi1.setName("SIGNATURE_KEY");
            pi1.setValue(signature);
            pi1.setType(String.class);
            request.addProperty(pi1);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("VehicleNumber");
            pi3.setValue(vehicleNum);
            pi3.setType(String.class);
            request.addProperty(pi3);

            if(ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("DriverApp", "VehiclStatistics Request: " + request.toString());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The JSON reply text is kept for onPostExecute; it stays null if any of the
                // catches below runs.
                responseString = response.toString();
                if(ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("DriverApp", "VehiclStatistics Response: " + response.toString());
                }
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }catch (SoapFault e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                String unresoveExce = "java.net.UnknownHostException: Unable to resolve host";
                if(e.toString().contains(unresoveExce)){
                    EventBus.getDefault().post(new NetworkMsg(true));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Same three outcomes as the other tasks: no reply, the exact Invalid Signature Key
            // text shown as a toast, or JSON to parse.
            if(responseString== null){
                responseString = " Server may be down or No Data available";
            }else if (responseString.equals("Invalid Signature Key")) {
                if(context != null) {
                    Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
                }

            }
            else {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject mainObject = jsonObject.getJSONObject("VEHSTATISTICS");
                    String statusCode= mainObject.getString("STATUS_CODE");
                    // DRIVER_NAME and DRIVER_NUM are read before the status check, so a reply
                    // lacking either key throws JSONException and no statistics are shown.
                    String drivername=mainObject.getString("DRIVER_NAME");
                    String mobileno= mainObject.getString("DRIVER_NUM");

                    if(statusCode.equals("200")) {
                        JSONArray jsonArray = mainObject.getJSONArray("STATISTICS");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                String totaltrip = jsonObject1.getString("TRIPS");
                                String totaldistance = jsonObject1.getString("DISTANCE");
                                String avgspeed= jsonObject1.getString("AVGDISTANCE");
                                String totalearn= jsonObject1.getString("COST");
                                // Position decides the row: element 0 fills the month views,
                                // element 1 the day views, and further elements are read but not
                                // written to any view.
                                if(i==0){
                                    tv_smtotaltrip.setText(totaltrip);
                                    tv_smtotaldistance.setText(String.format("%.2f",Double.valueOf(totaldistance)));
                                }
                                else if(i==1){
                                    tv_sdtotaltrip.setText(totaltrip);
                                    tv_sdtotaldistance.setText(String.format("%.2f",Double.valueOf(totaldistance)));
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
