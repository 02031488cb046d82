/*
 * Lists employees waiting for the driver to confirm a QR-code boarding or de-boarding, each with
 * accept and reject buttons. A tap records the row and runs an AsyncTask. In the background, the
 * task sends the client URL, vehicle number, trip id, employee id, action code and current
 * location to DriverApi.driverQRVerificationData. The reply is handled on the main thread:
 * "SUCCESS" removes the answered row, or posts a DriverAuthorizationEvent when it is the last one,
 * and every other outcome is shown as a toast. The list is shared with the caller by reference, so
 * removals here change the caller's list too.
 */
package com.obnovo.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.DriverAuthorizationEvent;
import com.obnovo.model.DriverAuthorizationModel;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.webservice.DriverApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DriverAuthorizationAdapter extends RecyclerView.Adapter<DriverAuthorizationAdapter.ViewHolder> {

    private ArrayList<DriverAuthorizationModel> tripData;
    private Context context;
    /**
     * The row just tapped; its request's task keeps that row, so each reply drops its own row.
     */
    private int itemPosition;
    private CommonSharedPreferences preferenceManager;

    public DriverAuthorizationAdapter(Context context, ArrayList<DriverAuthorizationModel> tripData) {
        this.context = context;
        this.tripData = tripData;
        preferenceManager = new CommonSharedPreferences(this.context);
    }

    @NonNull
    @Override
    public DriverAuthorizationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dialog_authorization_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int index) {

        holder.tripId.setText(tripData.get(index).getTRIPID());
        holder.empId.setText(tripData.get(index).getEMPLOYEE_ID());
        String empName = tripData.get(index).getEMPLOYEE_NAME();
        String direction = tripData.get(index).getRDIRECTION();
        String msg = "has scanned QR Code, please confirm ";
        // RDIRECTION "D" or "drop", in any case, asks to confirm de-boarding; anything else, null
        // included, asks for boarding. For example, name "N" with "drop" reads "N has scanned QR
        // Code, please confirm de-boarding of the Employee".
        if ("D".equalsIgnoreCase(direction) || "drop".equalsIgnoreCase(direction)) {
            msg = msg + "de-boarding";
        } else {
            msg = msg + "boarding";
        }
        msg = msg + " of the Employee";
        // The name is drawn bold, black and at 0.95 of the text size, the message black at 0.85,
        // and a plain space joins the two.
        SpannableString spannableNameString = new SpannableString(empName);
        spannableNameString.setSpan(new RelativeSizeSpan(.95f), 0, empName.length(), 0);
        spannableNameString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, empName.length(), 0);
        spannableNameString.setSpan(new StyleSpan(Typeface.BOLD), 0, empName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableMsgString = new SpannableString(msg);
        spannableMsgString.setSpan(new RelativeSizeSpan(.85f), 0, msg.length(), 0);
        spannableMsgString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, msg.length(), 0);
        holder.empName.setText(TextUtils.concat(spannableNameString, " ", spannableMsgString));

        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must be set before the request, because the request's task keeps the row
                // at this position as the row to remove.
                itemPosition = index;
                postDriverAuthorization(tripData.get(index).getTRIPID(), tripData.get(index).getEMPLOYEE_ID(), "APP");
            }
        });
        // Reject differs from accept only in sending action "REJ" instead of "APP".
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemPosition = index;
                postDriverAuthorization(tripData.get(index).getTRIPID(), tripData.get(index).getEMPLOYEE_ID(), "REJ");
            }
        });

    }


    @Override
    public int getItemCount() {
        return tripData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tripId;
        public TextView empId;
        public TextView empName;
        public TextView btnReject;
        public TextView btnAccept;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tripId = itemView.findViewById(R.id.tv_tripid);
            empId = itemView.findViewById(R.id.tv_empid);
            empName = itemView.findViewById(R.id.tv_empname);
            btnReject = itemView.findViewById(R.id.btn_reject);
            btnAccept = itemView.findViewById(R.id.btn_accept);

        }
    }

    /**
     * With two or more rows, the given row is removed and the list is redrawn. The last row is
     * never removed; a DriverAuthorizationEvent(true) is posted instead and the list is left as it
     * is.
     */
    private void removeDataItem(DriverAuthorizationModel item) {

        if (tripData != null) {
            if (tripData.size() > 1) {
                // ArrayList.remove(Object) drops the first element equal to the item, so the
                // answered row goes even if rows moved while the request ran. notifyDataSetChanged
                // then rebinds every row.
                tripData.remove(item);
                notifyDataSetChanged();
            } else {
                EventBus.getDefault().post(new DriverAuthorizationEvent(true));
            }
        }

    }

    private void postDriverAuthorization
            (String tripId, String employeeId, String action) {

        // A fresh preferences object is read here for the client URL and vehicle number sent with
        // the request.
        CommonSharedPreferences sharedPreferenceManager = new CommonSharedPreferences(context);

        // The static Config coordinates become strings by concatenation, because every task
        // argument is a String.
        String lat = "" + Config.latitude;
        String lng = "" + Config.longitude;

        // The arguments must stay in this order, because doInBackground passes params[0] to
        // params[6] to the API call by position: client URL, vehicle number, trip id, employee id,
        // action, latitude and longitude. The model object at itemPosition is handed to the task
        // here, before any reply can change the list.
        new AuthorizationTask(context, tripData.get(itemPosition)).execute(sharedPreferenceManager.getClientURL(),
                sharedPreferenceManager.getVehicleNumber(),
                tripId,
                employeeId,
                action,
                lat,
                lng);
    }

    /**
     * Each tap makes a new task. AsyncTask runs doInBackground off the main thread and
     * onPostExecute back on it, so the list and the adapter are only touched on the main thread.
     */
    class AuthorizationTask extends AsyncTask<String, Void, String> {

        private DriverAuthorizationModel item;

        public AuthorizationTask(Context context, DriverAuthorizationModel item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns the server's reply text or null, and onPostExecute treats null as a failed
            // call.
            return DriverApi.driverQRVerificationData
                    (params[0], params[1], params[2], params[3],
                            params[4], params[5], params[6]);
        }

        @Override
        protected void onPostExecute(String driverData) {
            super.onPostExecute(driverData);

            // There are three outcomes. Null shows a generic error toast and, in development mode,
            // logs it. "SUCCESS", in any case, toasts the reply and removes the row. Any other
            // reply is shown as it is, with an empty reply replaced by the generic error text.
            if (driverData == null) {
                if (context != null) {
                    CommonAlertDialogUtils.showToast(context, "DriverQRVerification Response Error");
                }
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("VerificationData", "DriverQRVerification Data Response Error");
                }
            } else if (driverData.length() > 0 && "SUCCESS".equalsIgnoreCase(driverData)) {
                if (context != null) {
                    CommonAlertDialogUtils.showToast(context, "" + driverData);
                }
                removeDataItem(item);
            } else {
                if (driverData.length() == 0) {
                    driverData = "DriverQRVerification Response Error";
                }
                if (context != null) {
                    CommonAlertDialogUtils.showToast(context, driverData);
                }
            }
        }
    }

    private void playApproveSound() {
        final MediaPlayer scanSound = MediaPlayer.create(context, R.raw.qrapprove);
        scanSound.start();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                if (scanSound != null) {
                    scanSound.reset();
                    scanSound.stop();
                }
                t.cancel();
            }
        }, 5000);
    }

}
