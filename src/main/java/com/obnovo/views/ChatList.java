/*
 * Shows the chat list for the current route in a RecyclerView and keeps it fresh by polling a
 * server. onStart calls doInBackGround, which starts a thread that calls createTimer(1). Each
 * createTimer call posts getTripChatList to the main thread and schedules a one-shot PollTask, and
 * that task calls createTimer again, so fetches repeat every pollingInterval seconds. Each fetch
 * runs the GetTripChatList AsyncTask, whose result goes to resultChatList on the main thread to
 * refill the shared list and the adapter. stopTimer, called from onStop and onDestroyView, clears
 * polling and cancels the Timer so that no further cycle starts.
 */
package com.obnovo.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.obnovo.R;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.HeaderModel;
import com.obnovo.model.SectionsModel;
import com.obnovo.model.TripChatListModel;
import com.obnovo.model.TripInfo;
import com.obnovo.model.TripsModel;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.views.activity.ChatActivity;
import com.obnovo.views.adapters.ChatListAdapter;
import com.obnovo.webservice.DriverApi;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends Fragment {
    private String TAG = "Driver Chat List";
    private Context context;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private Timer timer;
    private PollTask task;
    // False once stopTimer has run, so a poll task or start thread still under way starts no new cycle.
    private volatile boolean polling;
    /**
     * Seconds between fetches. PollTask uses 5 when this is 0, and createTimer multiplies it by
     * 1000 before scheduling.
     */
    private int pollingInterval=5;
    private ArrayList<TripsModel> mListTripsModel = null;
    private  Bundle bundle;
    private Thread thread;
    /**
     * Raw list taken from ViewsContainer.tripInfoList when the fragment attaches; tripDataParse
     * casts each element to TripInfo.
     */
    private ArrayList tripInfoItems;
    private ChatListAdapter chatListAdapter;
    /**
     * The same instance is handed to ChatListAdapter on the first result and refilled in place
     * afterwards, so the adapter's refreshData sees new rows without a new adapter.
     */
    private ArrayList<TripChatListModel> tripChatListModel=null;
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context=ctx;
        mListTripsModel = new ArrayList<>();
        tripInfoItems= ViewsContainer.tripInfoList.getTripInofList();
        this.tripChatListModel = new ArrayList<>();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.fragment_chat_list, container, false);
        tvEmpty=(TextView)result.findViewById(R.id.tv_empty);
        this.recyclerView = result.findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Polling runs from each onStart to onStop, so the list refreshes again after the app returns.
        doInBackGround();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Polling is stopped before super.onStop so that no new fetch is queued once the fragment
        // is no longer visible.
        stopTimer();
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // Stops polling again when the view goes away; a second call after onStop only resets
        // fields that are already null.
        stopTimer();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Rebuilds mListTripsModel with one TripsModel per TripInfo, keyed by route number. Each
     * TripsModel holds one HeaderModel per employee, and each header wraps exactly one
     * SectionsModel. When the source list is empty the method returns and leaves the old contents
     * untouched.
     */
    private void tripDataParse() {
        int iSize=tripInfoItems.size();
        if((mListTripsModel==null)||(iSize==0)){
            return ;
        }
        mListTripsModel.clear();
        for (int iloop = 0; iloop < iSize; iloop++) {
            TripInfo dt = (TripInfo) tripInfoItems.get(iloop);
            String routeNo = dt.getRouteNo();
            ArrayList<HeaderModel> tripDataList = new ArrayList<>();
            ArrayList<EmplTripDetails> emplTripDetailsArrayList = dt.getEmplTripDetailsArrayList();
            int iChildSize = emplTripDetailsArrayList.size();
            for (int iChild = 0; iChild < iChildSize; iChild++) {
                EmplTripDetails etd = emplTripDetailsArrayList.get(iChild);
                String secEscort = "NO";
                if ("YES".equalsIgnoreCase(etd.getIsSecurity())) {
                    secEscort = "Yes";
                }
                HeaderModel headerModel = new HeaderModel();
                // Any gender value other than "F" (case-insensitive) is shown with the male logo.
                if (etd.getGender().equalsIgnoreCase("F")) {
                    headerModel.setGender("F");
                    headerModel.setLogoId(R.drawable.female); //female
                } else {
                    headerModel.setGender("M");
                    headerModel.setLogoId(R.drawable.male); //male
                }
                headerModel.setsShift_Type(dt.getShiftType());
                headerModel.setTripStartTime(dt.getTrip_start_time());
                headerModel.setTripEndTime(dt.getTrip_end_time());

                headerModel.setMedicalimageStatus(etd.getMED_EMP());
                headerModel.setIsSecurityStatus(etd.getIsSecurity());
                // Position is 1-based: the third employee gets a header such as "3. Name".
                int i = iChild + 1;
                String serEmpId = "";
                // The employee id is appended in parentheses only when DisplayEmpId is "YES", as
                // in "2. Name ( id )".
                if ("YES".equalsIgnoreCase(etd.getDisplayEmpId())) {
                    serEmpId = " ( " + etd.getEmp_ID() + " )";
                }
                headerModel.setHeader(i + ". " + etd.getName() + serEmpId);
                // For shift type "A" the header shows the address and replaces the name header set
                // just above.
                if ("A".equalsIgnoreCase(dt.getShiftType())) {

                    headerModel.setHeader(i + ".  " + etd.getAddress());

                    String status = etd.getEmp_Status();
                    if ("1".equals(status)) {

                    } else if ("2".equals(status)) {

                    }
                }
                headerModel.setEmployeestatus(etd.getEmp_Status());
                // The driver-name field carries the pickup time and the area joined by "~".
                headerModel.setDriverName(etd.getPickup_time() + "~" + etd.getArea());

                ArrayList<SectionsModel> listSectionsModel = new ArrayList<>();
                boolean isSecurity="YES".equalsIgnoreCase(etd.getIsSecurity());
                SectionsModel section = new SectionsModel(etd.getName(), etd.getAddress(), etd.getGps_co_ordinates(),
                        etd.getEmp_ID(), etd.getPickup_time(), etd.getEmp_Status(),
                        etd.getCalling_status(), etd.getSempmobnumber(), etd.getMED_EMP(),
                        etd.getOtpMode(), etd.getHideNavigateBtn(), etd.getRateMode(),
                        etd.getRating(), etd.getEscortFB(), "N",etd.getDisplayEmpId(),etd.getShiftType(),
                        etd.getIs2Otp(),etd.getDisplayReached());
                listSectionsModel.add(section);
                headerModel.setListSection(listSectionsModel);
                tripDataList.add(headerModel);
            }
            TripsModel dm = new TripsModel(routeNo, tripDataList);
            mListTripsModel.add(dm);
        }
    }
    /**
     * Returns true when there is no context, so only a confirmed lack of connectivity reports
     * false.
     */
    private boolean checkNetworkConnection(){
        if(context==null){
            return true;
        }
        if(!NetConnectionUtil.checkInternetConenction(context)){
            return false;
        }
        return true;
    }
    /**
     * The request carries VehNo and ROUTE_ID from ChatActivity's static fields. If building the
     * JSON fails, only this fetch is skipped, because the next PollTask is already scheduled.
     */
    private void getTripChatList(){
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("VehNo", ChatActivity.ROUTE_VEHICLE_NUMBER);
            requestObj.put("ROUTE_ID", ChatActivity.ROUTE_ID);
            new GetTripChatList().execute(requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread from onPostExecute, and a null or empty result leaves the screen
     * unchanged. STATUS is read first so that it can serve as the error text. A missing STATUS,
     * STATUS_CODE or CHAT_LIST key throws JSONException, which is shown as "Data Error".
     */
    private void resultChatList(String result, Context context) {
        if (result != null && result.length() != 0) {
            String errorMessage = "TripsDetails Response Error";
            try {
                JSONObject rspOBJ = new JSONObject(result);
                errorMessage = rspOBJ.getString("STATUS");
                String statusCode=rspOBJ.getString("STATUS_CODE");
                if("200".equalsIgnoreCase(statusCode)){
                    JSONArray chatArray = rspOBJ.getJSONArray("CHAT_LIST");
                    // The list is cleared in place rather than replaced because the adapter holds
                    // this same instance.
                    tripChatListModel.clear();
                    for (int i = 0; i < chatArray.length(); i++) {
                        JSONObject chatObj = chatArray.getJSONObject(i);
                        // Each array entry is mapped to a TripChatListModel by Gson from its JSON
                        // text.
                        TripChatListModel tripChatListModelitem = new GsonBuilder().create().fromJson(chatObj.toString(), TripChatListModel.class);
                        tripChatListModel.add(tripChatListModelitem);
                    }
                    if(tripChatListModel.size()>0){
                        if(tvEmpty!=null){
                            tvEmpty.setVisibility(View.GONE);
                        }
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // The adapter is created on the first non-empty result; later polls only
                        // call refreshData on it.
                        if(chatListAdapter==null){
                            chatListAdapter = new ChatListAdapter(context, tripChatListModel);
                            recyclerView.setAdapter(chatListAdapter);
                        }else{
                            chatListAdapter.refreshData();
                        }

                    }else{
                        if(recyclerView!=null){
                            recyclerView.setVisibility(View.GONE);
                        }
                        if(tvEmpty!=null){
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("No Data");
                        }
                    }

                }else{
                    // Falls back to a fixed message when the server sends a blank STATUS.
                    if ((errorMessage == null) || (errorMessage.length() == 0)) {
                        errorMessage = "TMSChatList Response Error";
                    }
                    showToast(errorMessage);
                    if(tvEmpty!=null){
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText("Data Error");
                    }
                }
            } catch (JSONException rspJSONException) {
                rspJSONException.printStackTrace();
                if(tvEmpty!=null){
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText("Data Error");
                }
            }
        }
    }

    /**
     * params[0] is the request JSON. doInBackground runs on a worker thread, and onPostExecute
     * turns a null reply into a toast.
     */
    private class GetTripChatList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            return DriverApi.getChatList(ChatActivity.ROUTE_URL, ChatActivity.ROUTE_VEHICLE_NUMBER, params[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null ) {
                resultChatList(result,context);
            } else {
                showToast("getChatDetails Result Error");
            }
        }
    }
    /**
     * Sets polling to true before the thread starts, so that the first createTimer call does not
     * return early.
     */
    private void doInBackGround(){
        polling = true;
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A delay of 1 means the first fetch is posted at once and the next cycle starts
                // one second later.
                createTimer(1);
            }
        });
        thread.setName("ChatListThreadRunAlways");
        thread.start();
        Log.e(TAG, "doIn BackGround");

    }
    /**
     * Synchronized with stopTimer so that a stop cannot interleave with the rescheduling. Each
     * call cancels the previous Timer, creates a new one, posts one fetch to the main thread and
     * schedules one PollTask after delay seconds; for example, delay 5 becomes 5000 ms. A delay of
     * 0 stays 0 and runs the task immediately.
     */
    private synchronized void createTimer(int delay) {
        // Returns without rescheduling once stopTimer has run, which ends the polling chain.
        if (!polling) {
            return;
        }
        int delayTime=delay;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        task = null;
        timer = new Timer();
        task = new PollTask();
        // The fetch is posted to the main looper because AsyncTask.execute and the view updates in
        // resultChatList belong on the UI thread, while createTimer is called from worker or Timer
        // threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "doIn BackGround Looper");
                getTripChatList();
            }
        });
        if (delayTime != 0) {
            delayTime = delayTime * 1000;
        }
        if (timer != null && task != null) {
            timer.schedule(task, delayTime);
        }
    }
    /**
     * Clears polling first, so a PollTask already running finds it false inside createTimer and
     * stops the chain.
     */
    private synchronized void stopTimer() {
        polling = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        if (task != null) {
            task.cancel();
        }
        task = null;
    }
    /**
     * Runs on the Timer's own thread. The createTimer call it makes cancels that same Timer;
     * Timer.cancel called from inside a task lets the running task finish.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            int interval = pollingInterval;
            if (interval == 0) {
                interval = 5;
            }
            createTimer(interval);
        }
    }
    /**
     * Drops the message when the fragment has no context.
     */
    private void showToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
