/*
 * Runs the driver's chat screen for one route: employee, route, time, vehicle and server URL come
 * from the arguments on attach, the predefined message list is fetched once, and the chat history
 * is polled while the fragment is started. onStart launches a short thread that calls createTimer,
 * and each createTimer call posts one fetch to the main thread and schedules a one-shot PollTask
 * that calls createTimer again, so fetches repeat about every pollingInterval seconds until onStop
 * calls stopTimer. Typed text, a chosen predefined message or the location from Config is sent
 * through the PostChatDetails AsyncTask. Every server call goes through DriverApi in an AsyncTask,
 * and results are parsed on the main thread.
 */
package com.obnovo.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.obnovo.R;
import com.obnovo.model.ChatMsgModel;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.PredefinedChatEvent;
import com.obnovo.model.PredefinedChatMsgs;
import com.obnovo.model.SendMapLocationEvent;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.views.adapters.ChatMsgsAdapter;
import com.obnovo.views.adapters.PredefinedChatListAdapter;
import com.obnovo.webservice.DriverApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends Fragment implements View.OnClickListener, PredefinedChatListAdapter.PredefinedChatDetailsListener{

    public Chat() {
    }
    private Bundle bundle;
    /**
     * URL is the server address passed to every DriverApi call; TAG only labels log lines.
     */
    private String employeeId, routeId, routeTime, vehicleNumber, campusId, versionNumber, URL, TAG = "Driver Chat Activity";
    private TextView  tvChatSend, tvChatAdd;
    private EditText etTextMsg;
    private RecyclerView recyclerView;
    private LinearLayout locationBtn;
    private Context context;
    private Timer timer;
    private Thread thread;
    /**
     * Timer and task are replaced on every poll cycle and touched only inside the synchronized
     * createTimer and stopTimer.
     */
    private PollTask task;
    /**
     * False once stopTimer has run, so a poll task or start thread still under way starts no new
     * cycle; doInBackGround sets it again.
     */
    private volatile boolean polling;
    /**
     * Seconds between fetches after the first one; PollTask treats 0 as 2.
     */
    private int pollingInterval = 2;
    private ArrayList<PredefinedChatMsgs> predefinedChatMsgsList = new ArrayList<>();
    /**
     * Public and static, so it outlives a single fragment instance and is reachable without one;
     * it is refilled wholesale on each successful fetch and cleared in onDestroy.
     */
    public static ArrayList<ChatMsgModel> chatMsgsList = new ArrayList<>();
    private ChatMsgsAdapter msgsAdapter;
    /**
     * Message count the list was last scrolled for; 0 means not yet set. Example: the first fetch
     * returns 5, so this becomes 5 and the new adapter scrolls to item 4; a later fetch of 6
     * differs from 5, so the posted runnable scrolls to item 5 and stores 6.
     */
    private int previousCount = 0;
    /**
     * Each field is non-null while its dialog is open, so a second tap during that time returns
     * early.
     */
    private Dialog msgsDialog = null, mapLocationSendDialog=null;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Arguments are required: with none, the getString calls below throw.
        bundle =  getArguments();
        employeeId = bundle.getString("empID");
        routeId = bundle.getString("routeID");
        routeTime = bundle.getString("routeTime");
        vehicleNumber = bundle.getString("vehNumber");
        URL = bundle.getString("url");
        // Fetched once per attach, before any view exists; the dialog shows whatever has arrived
        // by the time it opens.
        getChatPredefinedMsgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_chat, container, false);
        //Initialization of UI
        tvChatAdd= (TextView) view.findViewById(R.id.tv_chat_add);
        tvChatAdd.setOnClickListener(this);
        tvChatSend= (TextView) view.findViewById(R.id.tv_chat_send);
        tvChatSend.setOnClickListener(this);
        etTextMsg=(EditText)view.findViewById(R.id.et_chat_msg);
        recyclerView=(RecyclerView)view.findViewById(R.id.rv_chat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        locationBtn = (LinearLayout) view.findViewById(R.id.ll_location);
        // Keeps the location button drawn above the chat list it overlaps.
        locationBtn.bringToFront();
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapLocationSend(employeeId, vehicleNumber, routeId, routeTime);
            }
        });
        return  view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check stops a repeated onStart from registering twice; registration lets EventBus
        // reach the onEvent methods.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Polling starts here and stops in onStop, so fetches run only while the fragment is
        // started.
        doInBackGround();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        stopTimer();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
       super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        msgsAdapter = null;
        chatMsgsList.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_chat_add:
                showPredefinedChatMsgs();
                break;

            case R.id.tv_chat_send:
                // Offline, a NetworkMsg is posted and nothing is sent; the typed text stays in the
                // box.
                if(!checkNetworkConnection()){
                    EventBus.getDefault().post(new NetworkMsg(true));
                    break;
                }
                // Commas become spaces and runs of spaces collapse. Example: "hi,  there ,ok"
                // becomes "hi   there  ok" and then "hi there ok".
                String sendText= etTextMsg.getText().toString().trim().replace(",", " ").trim().replaceAll(" +", " ");
                // Text over 124 characters is cut to the first 124.
                if (sendText.length() > 124) {
                    sendText = sendText.substring(0, 124);
                }
                // Text made only of spaces and commas ends up empty and gets the toast instead of
                // a send.
                if(sendText.length()>0){
                    sendChatMsg(sendText);
                } else{
                    showToast("Enter Your Message");
                }
                break;
        }
    }

    @Override
    public void onPredefinedMsgSend(String predefinedId, String mText) {
        // The chosen text is posted as it is, without the cleanup and 124-character cap applied to
        // typed text.
        postChatDetails(mText);
        if(msgsDialog !=null)
            msgsDialog.cancel();
    }

    public void onEvent(PredefinedChatEvent event){
        if(event!=null){
            postChatDetails(event.msgText);
            if(msgsDialog !=null)
                msgsDialog.cancel();
        }
    }
    public void onEvent(SendMapLocationEvent event){

    }
    private void doInBackGround() {
        // Set before the thread starts so its createTimer call does not return early.
        polling = true;
        thread=null;
        // The thread only calls createTimer(1), which posts the first fetch right away and
        // schedules the next cycle one second later; the thread then ends.
        thread=new Thread(new Runnable() {
            @Override
            public void run() {

              createTimer(1);
            }
        });
        thread.setName("ChatThreadRunAlways");
        thread.start();
        Log.e(TAG, "doIn BackGround");
    }

    private synchronized void createTimer(int delay) {
        // Read under the same lock as stopTimer, so once stopTimer has run, no cycle still under
        // way can schedule another.
        if (!polling) {
            return;
        }
        if(timer !=null){
            // When PollTask calls this, it cancels the very timer running it; Timer allows that,
            // the current run completes and that timer's thread ends, so each cycle uses a new
            // Timer.
            timer.cancel();
            timer.purge();
        }
        timer=null;
        task = null;
        timer= new Timer();
        task = new PollTask();

        // The fetch is posted to the main looper because AsyncTask.execute and the view updates in
        // resultChatDetails belong on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "doIn BackGround Looper");
                getChatDetails();//Call for every 2 second
            }
        });

        // Example: a delay of 2 gives 2000 ms, so the next PollTask, and with it the next fetch,
        // runs two seconds after this one was posted.
        int delayMillis = delay * 1000;
        if (timer != null) {
            if (task != null) {
                timer.schedule(task, delayMillis);
            }
        }
    }
    private synchronized void stopTimer() {
        // Any PollTask that fires after this finds polling false in createTimer and ends the
        // cycle.
        polling = false;
        if(timer !=null){
            timer.cancel();
            timer.purge();
        }
        timer=null;
        if (task != null) {
            task.cancel();
        }
        task=null;
    }
    /**
     * One-shot task: each run starts the next cycle by calling createTimer, which replaces both
     * timer and task.
     */
    class PollTask extends TimerTask {
        public void run() {
            int pInterval = pollingInterval;
            // A 0 interval falls back to 2 seconds, so a cycle is never scheduled with no delay.
            if (pInterval == 0) {
                pInterval = 2;
            }
            createTimer(pInterval);
        }
    }

    private void showToast(String msg){
        if(context!=null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void showPredefinedChatMsgs() {
        if(msgsDialog !=null)
            return;
        msgsDialog = new Dialog(context);
        msgsDialog.setCancelable(true);
        msgsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgsDialog.setContentView(R.layout.dialog_predefined_msgs);
        msgsDialog.getWindow().setGravity(Gravity.CENTER);
        TextView tvText=(TextView) msgsDialog.findViewById(R.id.tv_heading);
        tvText.setText("Select Your Message");
        TextView tvClose = (TextView) msgsDialog.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgsDialog.dismiss();
                msgsDialog=null;
            }
        });
        RecyclerView recyclerView = (RecyclerView) msgsDialog.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same list object that resultChatPredefinedMsgs refills.
        recyclerView.setAdapter(new PredefinedChatListAdapter(context, predefinedChatMsgsList));
        msgsDialog.show();

        // Clears the field however the dialog closes, including back, an outside tap or cancel
        // after a chosen message, so it can be opened again.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                msgsDialog = null;
            }
        };
        msgsDialog.setOnDismissListener(dismissListener);
    }

    private void showPickLocationBtn(){
        if(locationBtn!=null){
            locationBtn.setVisibility(View.VISIBLE);
        }
    }
    private void hidePickLocationBtn(){
        if(locationBtn!=null){
            // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
            locationBtn.setVisibility(View.INVISIBLE);
        }
    }
    private void sendChatMsg(String msg)  {
        postChatDetails(msg);
    }

    private void getChatDetails()  {
        // The request names vehicle, route, route time and employee; the vehicle number is also
        // passed to DriverApi separately.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("VehNo", vehicleNumber);
            jsonObject.put("ROUTE_ID", routeId);
            jsonObject.put("R_TIME", routeTime);
            jsonObject.put("EMPID", employeeId);
            new GetChatDetails().execute(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private class GetChatDetails extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return DriverApi.getChatDetails(URL, vehicleNumber, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means the call failed, and the toast repeats on every failed poll.
            if(s!=null){
                resultChatDetails(s, context);
            } else{
                showToast("getChatDetails Result Error");
            }
        }
    }
    private void resultChatDetails(String result, Context context){
        if(result!=null && result.length()!=0){
            try {
                JSONObject jsonObject=new JSONObject(result);
                // Both keys must be present; if either is missing, getString throws and the catch
                // shows an exception toast.
                String status=jsonObject.getString("STATUS");
                String status_code=jsonObject.getString("STATUS_CODE");
                // Code "200" replaces the list, "916" shows the server's STATUS text, and any
                // other code is ignored.
                if("200".equalsIgnoreCase(status_code)){
                    JSONArray jsonArray=jsonObject.getJSONArray("CHAT");
                    // The list is cleared and refilled each time, so it always mirrors the
                    // server's latest full history.
                    chatMsgsList.clear();
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject data=jsonArray.getJSONObject(i);
                        ChatMsgModel chatMsgModel=new GsonBuilder().create().fromJson(data.toString(), ChatMsgModel.class);
                        chatMsgsList.add(chatMsgModel);
                    }
                    if(previousCount==0)
                        previousCount=chatMsgsList.size();
                    // With an empty CHAT array, no adapter or scroll work runs.
                    if(chatMsgsList.size()>0){
                        if(msgsAdapter ==null){
                            msgsAdapter=new ChatMsgsAdapter(context);
                            recyclerView.setAdapter(msgsAdapter);
                            recyclerView.smoothScrollToPosition(msgsAdapter.getItemCount()-1);
                        } else{
                            msgsAdapter.refreshData();
                        }
                        // Posted so the scroll runs after the RecyclerView has laid out the
                        // refreshed data, and it scrolls only when the message count has changed.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(msgsAdapter!=null){
                                    if (previousCount != chatMsgsList.size()){
                                        recyclerView.smoothScrollToPosition(msgsAdapter.getItemCount() - 1);
                                        previousCount = chatMsgsList.size();
                                    }
                                }
                            }
                        });

                        // Replaced on every fetch: the location button hides while the list is
                        // dragged or settling (states above 0) and shows again when it is idle.
                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                Log.e(TAG, "Recycler State : "+newState);
                                if(newState==RecyclerView.SCROLL_STATE_IDLE){ //idle state
                                    showPickLocationBtn();
                                }
                                if(newState>0){ //dragging or settling
                                    hidePickLocationBtn();
                                }
                            }
                        });
                    }
                } else if("916".equalsIgnoreCase(status_code)){
                    // An empty STATUS is replaced with a fixed message, so the toast is never
                    // blank.
                    if(status==null || status.length()==0){
                        status="getChatDetails Response Error";
                    }
                    showToast(status);
                }
            } catch (JSONException e) {
                showToast("getChatDetails Exception "+e.toString());
            }

        }
    }
    private void postChatDetails(String text)  {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("VehNo", vehicleNumber);
            jsonObject.put("ROUTE_ID", routeId);
            jsonObject.put("R_TIME", routeTime);
            jsonObject.put("EMPID", employeeId);
            jsonObject.put("TEXT_MSG", text);
            // Empty coordinates and NAVIGATION mark a plain text message;
            // postChatDetailsWithLatLng fills them from Config with NAVIGATION set to "YES".
            jsonObject.put("LATITUDE", "");
            jsonObject.put("LONGITUDE", "");
            jsonObject.put("NAVIGATION", "");
            new PostChatDetails().execute(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void postChatDetailsWithLatLng()  {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("VehNo", vehicleNumber);
            jsonObject.put("ROUTE_ID", routeId);
            jsonObject.put("R_TIME", routeTime);
            jsonObject.put("EMPID", employeeId);
            jsonObject.put("TEXT_MSG", "Map Location Point");
            jsonObject.put("LATITUDE", Config.latitude);
            jsonObject.put("LONGITUDE", Config.longitude);
            jsonObject.put("NAVIGATION", "YES");
            new PostChatDetails().execute(jsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    private class PostChatDetails extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return DriverApi.postChatDetails(URL, vehicleNumber, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                // Any casing of "success" clears the input box, even for a predefined or location
                // message; any other reply is shown as a toast.
                if(!"success".equalsIgnoreCase(s)){
                    showToast(s);
                } else{
                    etTextMsg.setText("");
                }
            }else{
                showToast("Chat Post Response Error");
            }
        }
    }
    private void getChatPredefinedMsgs()  {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("VehicleNumber", vehicleNumber);
            new GetChatPredefinedMsgs().execute(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private class GetChatPredefinedMsgs extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return DriverApi.predefinedChatMsgs(URL, vehicleNumber);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null response is dropped without notice, and the predefined list keeps its
            // previous contents.
            if(s!=null){
                resultChatPredefinedMsgs(s, context);
            }
        }
    }
    private void resultChatPredefinedMsgs(String result, Context context){
        Log.e(TAG, "ChatPredefinedMsgs : "+result);
        if(result!=null && result.length()!=0){
            try {
                JSONObject jsonObject=new JSONObject(result);
                JSONArray jsonArray=jsonObject.getJSONArray("MESSAGES");
                predefinedChatMsgsList.clear();
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject data=jsonArray.getJSONObject(i);
                    PredefinedChatMsgs predefinedChatMsgs=new GsonBuilder().create().
                            fromJson(data.toString(), PredefinedChatMsgs.class);
                    predefinedChatMsgsList.add(predefinedChatMsgs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private boolean checkNetworkConnection(){
        // With no context, the check reports connected, so the send is still attempted.
        if(context ==null)
            return true;
        if(NetConnectionUtil.checkInternetConenction(context)){
            return true;
        }
        return false;
    }

    private void showMapLocationSend(String employeeId, final String vehicleNumber, final String routeId, final String routeTime){
        if(mapLocationSendDialog !=null)
            return;
        mapLocationSendDialog = new Dialog(context);
        // Not cancelable, so the dialog closes only through its two buttons.
        mapLocationSendDialog.setCancelable(false);
        mapLocationSendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapLocationSendDialog.setContentView(R.layout.dialog_map_location);
        mapLocationSendDialog.getWindow().setGravity(Gravity.CENTER);
        TextView tvMsg = (TextView) mapLocationSendDialog.findViewById(R.id.tv_msg);
        TextView tvNo = (TextView) mapLocationSendDialog.findViewById(R.id.tv_no);
        TextView tvYes = (TextView) mapLocationSendDialog.findViewById(R.id.tv_yes);
        LinearLayout cancel, confirm;
        cancel = (LinearLayout) mapLocationSendDialog.findViewById(R.id.btn_cancel);
        confirm = (LinearLayout) mapLocationSendDialog.findViewById(R.id.btn_yes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapLocationSendDialog.cancel();
                mapLocationSendDialog = null;
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Latitude and longitude are read from Config at the moment of the tap.
                postChatDetailsWithLatLng();
                mapLocationSendDialog.cancel();
            }
        });

        // Clears the field once the dialog closes, so the location button can open it again.
        mapLocationSendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mapLocationSendDialog !=null)
                    mapLocationSendDialog.cancel();
                mapLocationSendDialog = null;
            }
        });

        if(context!=null)
            mapLocationSendDialog.show();
    }
}
