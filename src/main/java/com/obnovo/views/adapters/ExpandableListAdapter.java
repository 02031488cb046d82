/*
 * Builds a two-level list of trip stops, where each group is a HeaderModel and its rows are
 * SectionsModel entries, and wires each row's buttons to server actions for OTP boarding, no-show,
 * reached, employee rating and calling. Click handlers and the public on*Click methods start
 * AsyncTasks. Each task's doInBackground sends a ksoap2 request carrying a random session number
 * and a TrippleDes-encrypted signature. Its onPostExecute then updates the models, plays a sound,
 * calls notifyDataSetChanged and posts EventBus events. Replies pass from the background thread to
 * the UI thread through adapter fields such as resultOTP, isOTPValid and statusCode.
 */
package com.obnovo.views.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.DisableBtnsOperation;
import com.obnovo.model.DismissInfoWindow;
import com.obnovo.model.HeaderModel;
import com.obnovo.model.MapDirectionEvent;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.PanicShowEvent;
import com.obnovo.model.RefreshClick;
import com.obnovo.model.SectionsModel;
import com.obnovo.model.TripStatusMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.ViewsContainer;
import com.obnovo.views.customviews.MyToast;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The adapter holds the caller's list itself rather than a copy. Status changes from server
 * replies are written straight into its HeaderModel and SectionsModel objects, and
 * notifyDataSetChanged redraws the rows from them.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups in display order; getListSection() on each group gives its child rows. The public
     * on*Click methods act on child 0 of the chosen group.
     */
    private ArrayList<HeaderModel> listModel = null;
    /**
     * Assigned only in getGroupView, from the parent view's context, and never by a constructor.
     * getChildView, showToast, the permission checks and the location lookups all read it, and
     * several of them cast it to Activity.
     */
    private Context mContext = null;
    /**
     * Log tag for the developer-mode logging that runs only when ConstVariableIC.modeofdev equals
     * "Y".
     */
    private String TAG = "COMMUTE";
    /**
     * Service endpoint, read from preferences once in each constructor. The no-show, OTP, call and
     * reached request methods return before building a request when it is empty, so their result
     * fields stay empty.
     */
    private String URL = "";
    /**
     * Namespace of every SoapObject built here. Each full SOAP action below is this namespace, a
     * slash and the service method name.
     */
    private final String NAMESPACE = "PROTMSWebService";
    /**
     * Full SOAP actions passed to HttpTransportSE.call. The no-show request builds its action from
     * NAMESPACE and its local method name instead of reading SOAP_ACTION_NOSHOW.
     */
    private final String SOAP_ACTION_OTP = "PROTMSWebService/TMSValidateOTP";
    private final String SOAP_ACTION_SEC_OTP = "PROTMSWebService/TMSValidateSecOTP";
    private final String SOAP_ACTION_NOSHOW = "PROTMSWebService/TMSCaptureNS";
    private final String SOAP_ACTION_CALL = "PROTMSWebService/CallEmployee";
    private final String SOAP_ACTION_RATING = "PROTMSWebService/TMSDriverRating";
    private final String SOAP_ACTION_REACHED = "PROTMSWebService/TMSCaptureEmpReach";
    private final String METHOD_NAME = "TMSTrackEvents";
    private boolean isSoapLoad = false;
    /**
     * Written by validateOTP on the background thread and read by AsyncCallOTP and PostOTP in
     * onPostExecute. statusCode becomes 1 for a SUCCESS reply and 3 for SUCCESS1, and it is then
     * stored as the group's employee status.
     */
    private boolean isOTPValid = false;
    private int statusCode = 0;

    /**
     * Listener given to the three-argument constructor; it stays null when either of the other
     * constructors is used.
     */
    private OnExpandableListListener mCallBack = null;
    /**
     * Preference access created in every constructor. It supplies the client URL and the vehicle
     * type that switches rows to truck mode.
     */
    private CommonSharedPreferences preferenceManager = null;
    /**
     * Reply text of the most recent request of each kind. The background method writes it and the
     * matching onPostExecute reads it. Each request method clears its field to "" first, so a
     * skipped or failed call leaves it empty and showToast then shows nothing for it.
     */
    private String resultOTP = "";
    private String resultNoshow = "";
    private String resultCall = "";
    private String resultReached = "";
    /**
     * Mobile number of the row whose call action ran last. make_calltoemployee dials whatever this
     * field holds, since it takes no number as an argument.
     */
    private String phnum = "";
    /**
     * Adapter-wide flag, set while rows are bound and in onOTPClick: true for NOOTP mode, false
     * for OTP or blank mode. The OTP tasks read it to choose the boarded sound instead of an OTP
     * sound, so it holds whatever the last bound row or onOTPClick set.
     */
    private boolean isNoOTP = false;
    /**
     * Shared generator for request session numbers. nextInt(9000) + 1000 yields 1000 through 9999:
     * a draw of 0 gives "1000" and a draw of 8999 gives "9999".
     */
    private static final SecureRandom sessionRandom = new SecureRandom();

    /**
     * Keeps the given list as listModel and reads the client URL once. A URL changed in
     * preferences later is not seen by this adapter instance.
     */
    public ExpandableListAdapter(Context context, ArrayList<HeaderModel> list) {
        this.listModel = list;
        this.preferenceManager = new CommonSharedPreferences(context);
        this.URL = preferenceManager.getClientURL();
    }


    /**
     * Same as the two-argument constructor, but also keeps the listener in mCallBack.
     */
    public ExpandableListAdapter(Context context, ArrayList<HeaderModel> list, OnExpandableListListener callBack) {
        this.listModel = list;
        this.mCallBack = callBack;
        this.preferenceManager = new CommonSharedPreferences(context);
        this.URL = preferenceManager.getClientURL();
    }

    /**
     * Leaves listModel null. This instance can therefore serve only methods that do not touch the
     * list; the count, view and on*Click methods would fail on it.
     */
    public ExpandableListAdapter(Context context) {
        this.preferenceManager = new CommonSharedPreferences(context);
        this.URL = preferenceManager.getClientURL();
    }

    /**
     * One group per HeaderModel in the list.
     */
    @Override
    public int getGroupCount() {
        return listModel.size();
    }

    /**
     * Child count of a group is the size of its section list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return listModel.get(groupPosition).getListSection().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listModel.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listModel.get(groupPosition).getListSection().get(childPosition);
    }

    /**
     * Group and child ids are simply their positions; a child id does not include its group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Reuses convertView through the HeaderHolder kept in its tag, inflating and looking up views
     * only when no view is passed. Every branch below sets visibility explicitly, so a recycled
     * header shows the current group's flags.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderModel group = listModel.get(groupPosition);
        // This is the only assignment of mContext. getChildView reads it without setting it, so it
        // relies on this method having run first.
        mContext = parent.getContext();
        HeaderHolder holder = null;

        if (convertView == null) {
            holder = new HeaderHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_heading_layout, null);
            holder.tripID = (TextView) convertView.findViewById(R.id.txt_tripid);
            holder.iv_medicalstatus = (ImageView) convertView.findViewById(R.id.iv_medicalstatus);
            holder.iv_securitystatus = (ImageView) convertView.findViewById(R.id.iv_securitystatus);
            holder.iv_employeeotpstatus = (ImageView) convertView.findViewById(R.id.iv_employeeotpstatus);
            holder.driverNameID = (TextView) convertView.findViewById(R.id.txt_drivername);
            holder.tripArea = (TextView) convertView.findViewById(R.id.txt_area);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.tripID.setText(group.getHeader());

        // Shift type "A" rows get a header of up to five lines at 13sp, centred in its
        // RelativeLayout. The blocks that follow also hide the driver name, the area and the
        // status icon for them.
        if (group.getsShift_Type().equalsIgnoreCase("A")) {
            holder.tripID.setMaxLines(5);
            holder.tripID.setTextSize(13);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tripID.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.tripID.setLayoutParams(layoutParams);
        }

        if (group.getsShift_Type().equalsIgnoreCase("A")) {
            holder.driverNameID.setVisibility(View.INVISIBLE);
            holder.tripArea.setVisibility(View.INVISIBLE);
        } else {
            holder.driverNameID.setVisibility(View.VISIBLE);
            holder.tripArea.setVisibility(View.VISIBLE);
        }

        // The security and medical icons show only for a value of "yes", in any case. Any other
        // value, including an empty one, hides them but keeps their space (INVISIBLE).
        if (group.getIsSecurityStatus().equalsIgnoreCase("yes")) {
            holder.iv_securitystatus.setVisibility(View.VISIBLE);
            holder.iv_securitystatus.setImageResource(R.drawable.ic_security_man);
        } else {
            holder.iv_securitystatus.setVisibility(View.INVISIBLE);
        }

        if (group.getMedicalimageStatus().equalsIgnoreCase("yes")) {
            holder.iv_medicalstatus.setVisibility(View.VISIBLE);
            holder.iv_medicalstatus.setImageResource(R.drawable.ic_medical);
        } else {
            holder.iv_medicalstatus.setVisibility(View.INVISIBLE);
        }

        // The driver field packs name and area around a "~". For example "N~Z" splits into ["N",
        // "Z"], so the name is N and the area Z. A plain "N" gives area "-".
        final String dname = group.getDriverName();
        String[] splitStr = dname.split("~");
        holder.driverNameID.setText("" + splitStr[0]);
        String area = "";
        // The area is shown only when the split gives exactly two parts. "N~Z~Q" has three parts,
        // so the name is N and the area falls back to "-".
        if (splitStr.length == 2) {
            area = "" + splitStr[1];
        } else {
            area = "-";
        }
        holder.tripArea.setText("" + area);

        // Employee status codes: "1" shows the boarded icon, "2" the no-show icon, and "0" and "3"
        // hide it. Any other value leaves the icon as the recycled view last had it.
        if (group.getEmployeestatus().equals("1")) {
            holder.iv_employeeotpstatus.setVisibility(View.VISIBLE);
            holder.iv_employeeotpstatus.setImageResource(R.drawable.ic_empboarded);
        } else if (group.getEmployeestatus().equals("2")) {
            holder.iv_employeeotpstatus.setVisibility(View.VISIBLE);
            holder.iv_employeeotpstatus.setImageResource(R.drawable.ic_empnoshow);
        } else if (group.getEmployeestatus().equals("0")) {
            holder.iv_employeeotpstatus.setVisibility(View.INVISIBLE);
        } else if (group.getEmployeestatus().equals("3")) {
            holder.iv_employeeotpstatus.setVisibility(View.INVISIBLE);
        }


        // This runs after the status chain, so for shift "A" the icon is hidden even when the
        // status is 1 or 2.
        if (group.getsShift_Type().equalsIgnoreCase("A")) {
            holder.iv_employeeotpstatus.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so the holder only bundles this
     * row's views. Buttons also carry the holder as their tag, which lets the click handlers read
     * the employee ID back from txtEmpId.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        final HeaderModel group = listModel.get(groupPosition);
        // The same SectionsModel object is captured by every click listener below. Changes made by
        // the tasks to it, for example setIsOTPValidated, show up on the next redraw.
        final SectionsModel sectionsModel = listModel.get(groupPosition).getListSection().get(childPosition);
        SectionHolder holder = new SectionHolder();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.section_item1, null);

        holder.txtEmpname = (TextView) convertView.findViewById(R.id.txt_empname);
        holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
        holder.txtEmpId = (TextView) convertView.findViewById(R.id.txt_empid);
        holder.txtPickUptime = (TextView) convertView.findViewById(R.id.txt_pickuptime);
        holder.btnOTP = (Button) convertView.findViewById(R.id.btn_otp);
        holder.btnNavigate = (Button) convertView.findViewById(R.id.btn_navigate);
        holder.btnNotBoarded = (Button) convertView.findViewById(R.id.btn_notboarded);
        holder.btnCall = (Button) convertView.findViewById(R.id.btn_call);
        holder.layoutSection = (LinearLayout) convertView.findViewById(R.id.layout_section);
        holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        holder.layoutRating = (RelativeLayout) convertView.findViewById(R.id.employeeRating);
        holder.empRatingBar = (RatingBar) convertView.findViewById(R.id.eRatingBar);
        holder.layoutBtnReached = (RelativeLayout) convertView.findViewById(R.id.layout_reached);
        holder.btnReached = (Button) convertView.findViewById(R.id.btn_reached);

        convertView.setTag(holder);

        // The background starts transparent and is then set to white. disableOperation and
        // disableOTPOperation later turn it grey for finished rows.
        holder.layoutSection.setBackgroundColor(Color.TRANSPARENT);
        if (group.getGender().equalsIgnoreCase("F")) {
            holder.layoutSection.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.layoutSection.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }

        // Shift "A" rows keep only the Navigate button and hide the text details and the icon. A
        // row status of 1 or 2 also posts DisableBtnsOperation(true) on EventBus, once per bind of
        // such a row.
        if (group.getsShift_Type().equalsIgnoreCase("A")) {
            holder.btnOTP.setVisibility(View.GONE);
            holder.btnNotBoarded.setVisibility(View.GONE);
            holder.btnCall.setVisibility(View.GONE);
            holder.txtAddress.setVisibility(View.INVISIBLE);
            holder.txtPickUptime.setVisibility(View.INVISIBLE);
            holder.imgIcon.setVisibility(View.GONE);
            holder.btnNavigate.setVisibility(View.VISIBLE);

            if (sectionsModel.getEmp_status().equals("1")) {
                EventBus.getDefault().post(new DisableBtnsOperation(true));
            }

            if (sectionsModel.getEmp_status().equals("2")) {
                EventBus.getDefault().post(new DisableBtnsOperation(true));
            }
        } else {
            // For other shifts the row text and icon are filled first, and then the status rules
            // below run in order. A later rule can override an earlier one because
            // disableOperation and disableOTPOperation change the same buttons.
            holder.btnNotBoarded.setVisibility(View.VISIBLE);
            holder.txtPickUptime.setText(sectionsModel.getPickupTime());
            holder.txtPickUptime.setVisibility(View.INVISIBLE);
            String isDisplay = "";
            // With the display flag "YES" and ID 42, the label becomes name + " " + " ( 42 )",
            // i.e. "NAME  ( 42 )" with two spaces before the bracket. Any other flag shows the
            // name followed by a single space.
            if ("YES".equalsIgnoreCase(sectionsModel.getDisplayEmpId())) {
                isDisplay = " ( " + sectionsModel.getEmployeeID() + " )";
            }
            holder.txtEmpname.setText(sectionsModel.getName() + " " + isDisplay);
            // txtEmpId always holds the bare employee ID. The OTP, no-show and API-call handlers
            // take the ID from here through the button tag, not from the model.
            holder.txtEmpId.setText(sectionsModel.getEmployeeID());
            holder.txtAddress.setText(sectionsModel.getAddress());
            // Truck vehicles use one fixed icon. Other vehicles use the drawable resource id
            // stored on the group.
            if (preferenceManager != null && "truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {
                holder.imgIcon.setImageResource(R.drawable.im_m00);
            } else {
                holder.imgIcon.setImageResource(group.getLogoId());
            }
            // The call button shows for call status "yes" (dial the stored number) or "api" (ask
            // the server to place the call). Any other status hides it but keeps its space.
            if (sectionsModel.getsCall_Status().equalsIgnoreCase("yes") || sectionsModel.getsCall_Status().equalsIgnoreCase("api")) {
                holder.btnCall.setVisibility(View.VISIBLE);
            } else {
                holder.btnCall.setVisibility(View.INVISIBLE);
            }

            // A boarded row is greyed and its buttons are disabled. Only rows not yet boarded get
            // the holder set as the tag of their buttons, and Navigate gets the employee ID as its
            // tag instead.
            if (sectionsModel.isBoarded()) {
                if (!group.getsShift_Type().equalsIgnoreCase("A")) {
                    disableOperation(holder);
                }
            } else {
                holder.btnNavigate.setTag(sectionsModel.getEmployeeID());
                holder.btnNotBoarded.setTag(holder);
                holder.btnCall.setTag(holder);
                holder.btnOTP.setTag(holder);
                holder.btnReached.setTag(holder);
            }

            String rateMode = sectionsModel.getRateMode();
            if (!group.getsShift_Type().equalsIgnoreCase("A")) {
                // A row already validated by OTP is greyed, and its Navigate and No Show buttons
                // are disabled. Its OTP button stays enabled unless the group status is 1 or 2,
                // which leaves status 3 able to take the deboarding OTP.
                if (sectionsModel.isOTPValidated()) {
                    disableOTPOperation(holder, rateMode, group.getEmployeestatus());
                }
            }

            // The rating bar appears only after boarding (status "1") or OTP validation, and only
            // when the rate mode is "YES".
            if (sectionsModel.getEmp_status().equals("1") || sectionsModel.isOTPValidated()) {
                if ("YES".equalsIgnoreCase(sectionsModel.getRateMode())) {
                    holder.layoutRating.setVisibility(View.VISIBLE);
                    // getRatingValue must be an integer string such as "4"; Integer.valueOf throws
                    // NumberFormatException on anything else.
                    holder.empRatingBar.setRating(Integer.valueOf(sectionsModel.getRatingValue()));
                } else {
                    holder.layoutRating.setVisibility(View.GONE);
                }
            } else {
                holder.layoutRating.setVisibility(View.GONE);
            }

            // Status 1 applies the OTP-done styling even when the local validated flag is false,
            // for example after the list is reloaded from the server.
            if (sectionsModel.getEmp_status().equals("1")) {
                if (!group.getsShift_Type().equalsIgnoreCase("A")) {
                    disableOTPOperation(holder, rateMode, group.getEmployeestatus());
                }
            }

            // Status 2 (no-show) greys the row and disables Navigate, OTP, No Show and Call,
            // because disableOperation switches off all four.
            if (sectionsModel.getEmp_status().equals("2")) {
                if (!group.getsShift_Type().equalsIgnoreCase("A")) {
                    disableOperation(holder);
                }
            }

            // NOOTP rows relabel the OTP button BOARDED; pressing it later submits an empty OTP
            // instead of opening the dialog.
            if (("NOOTP".equalsIgnoreCase(sectionsModel.getOtpMode()))) {
                isNoOTP = true;
                holder.btnOTP.setText("BOARDED");
            }
            // For OTP or blank mode the label depends on is2Otp and the shift. With is2Otp "N",
            // shift "P" reads BOARDING OTP and shift "D" reads DEBOARDING OTP. With is2Otp "Y" and
            // shift "D", status "0" reads BOARDING OTP and status "3" reads DEBOARDING OTP. Any
            // other combination keeps the layout's default text.
            if (("OTP".equalsIgnoreCase(sectionsModel.getOtpMode())) || "".equalsIgnoreCase(sectionsModel.getOtpMode())) {
                isNoOTP = false;
                String shiftType = sectionsModel.getShiftType();
                String is2Otp = sectionsModel.getIs2Otp();
                String emp_status = sectionsModel.getEmp_status();
                if ((is2Otp != null && "N".equalsIgnoreCase(is2Otp))) {
                    if (shiftType != null && shiftType.length() > 0) {
                        if ("P".equalsIgnoreCase(shiftType)) {
                            holder.btnOTP.setText("BOARDING \n OTP");
                        }
                    }
                    if (shiftType != null && shiftType.length() > 0) {
                        if ("D".equalsIgnoreCase(shiftType)) {
                            holder.btnOTP.setText("DEBOARDING \n OTP");
                        }
                    }
                }

                if ((is2Otp != null && "Y".equalsIgnoreCase(is2Otp)) && "D".equalsIgnoreCase(shiftType)) {
                    if ("0".equalsIgnoreCase(emp_status)) {
                        holder.btnOTP.setText("BOARDING \n OTP");
                    }
                    if ("3".equalsIgnoreCase(emp_status)) {
                        holder.btnOTP.setText("DEBOARDING \n OTP");
                    }
                }
            }

            // Navigate is made visible first, so every bind starts from a known state. Group
            // status 1 or 2 then removes it.
            holder.btnNavigate.setVisibility(View.VISIBLE);
            if ("1".equals(group.getEmployeestatus()) || "2".equals(group.getEmployeestatus())) {
                //Remove Navigate button
                holder.btnNavigate.setVisibility(View.GONE);
                // Width 0 with weight 1 lets the address fill the space the Navigate button used.
                // The margins are given in pixels, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                params.setMargins(15, 5, 15, 5);
                holder.txtAddress.setLayoutParams(params);
            }
        }

        // The OTP click checks three things in order: the network, whether the trip has started,
        // and the OTP mode. NOOTP rows submit at once with an empty OTP, and the other rows open
        // the OTP entry dialog.
        holder.btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "OTP Btn Click");
                }

                if (checkNetworkConnection(parent.getContext())) {
                    if (!ViewsContainer.isTripStarted) {
                        if ("NOOTP".equalsIgnoreCase(sectionsModel.getOtpMode())) {
                            showToast("START TRIP BEFORE BOARDED PUNCH");
                        } else {
                            showToast("START TRIP BEFORE OTP PUNCH");
                        }
                    } else {
                        if ("NOOTP".equalsIgnoreCase(sectionsModel.getOtpMode())) {
                            submitOtp(parent.getContext(), view, sectionsModel, group, groupPosition, childPosition);
                        } else {
                            showOtpDialog(parent.getContext(), view, sectionsModel, group, groupPosition, childPosition);
                        }

                    }
                } else {
                    showToast("Enable Internet before this operation.");
                }
            }
        });


        // The call click first shows a short wait toast. Call status "api" asks the server to
        // place the call for this employee. Status "yes" dials the stored number itself after the
        // CALL_PHONE permission check.
        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mContext != null) {
                    CommonAlertDialogUtils.showToast(mContext, "Wait A Moment..");
                }

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "Call Btn Click");
                }

                if (sectionsModel.getsCall_Status().equalsIgnoreCase("api")) {
                    // view is the call button, whose tag is the row holder set during binding; the
                    // employee ID comes from its txtEmpId.
                    SectionHolder holder = (SectionHolder) view.getTag();
                    String empId = holder.txtEmpId.getText().toString();
                    // Arguments are vehicle number, then employee ID, matching the order
                    // AsyncCallMakeCall reads them in doInBackground.
                    new AsyncCallMakeCall(parent.getContext()).execute(PreferenceUtils.getVehicleNumber(mContext), empId);
                } else if (sectionsModel.getsCall_Status().equalsIgnoreCase("yes")) {
                    // Stored on the adapter because make_calltoemployee reads the number from this
                    // field rather than taking it as a parameter.
                    phnum = sectionsModel.getSempMobnumber();
                    if (!phnum.equals("")) {
                        // Without CALL_PHONE, either a rationale dialog is shown before asking or
                        // the permission is requested directly. In both cases no call is placed
                        // here.
                        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CALL_PHONE)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("Permission to make call which is required for this app.")
                                        .setTitle("Permission Require");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The result of this request is delivered to the
                                        // Activity's onRequestPermissionsResult with request code
                                        // MY_PERMISSIONS_REQUEST_MAKECALL, not to this adapter.
                                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE},
                                                MY_PERMISSIONS_REQUEST_MAKECALL);
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_MAKECALL);
                            }
                        } else {
                            // The permission is already granted, so the number saved in phnum is
                            // dialled at once.
                            make_calltoemployee(parent.getContext());
                        }
                    } else {
                        showToast("No Data To Call");
                    }
                }
            }
        });

        // The no-show click needs the network and a started trip, then asks for confirmation. Only
        // "Yes" sends the NOSHOW request; "No" just closes the dialog.
        holder.btnNotBoarded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection(parent.getContext())) {
                    if (!ViewsContainer.isTripStarted) {
                        showToast("START TRIP BEFORE NO SHOW PUNCH");
                    } else {

                        SectionHolder holder = (SectionHolder) view.getTag();
                        final String empID = holder.txtEmpId.getText().toString();
                        String shiftType = sectionsModel.getShiftType();

                        AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext());
                        builder.setTitle("Confirm");
                        // Shift type "A" here comes from the row's model and changes only the
                        // wording of the question.
                        if ("A".equalsIgnoreCase(shiftType)) {
                            builder.setMessage("Are you sure, You want to mark the Drop Location as No Show?");
                        } else {
                            builder.setMessage("Are you sure, You want to mark the employee as No Show?");
                        }


                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Argument order is vehicle, command, employee ID and OTP. The
                                // null in the OTP slot is read in doInBackground and passed on,
                                // but the no-show request never sends it.
                                new AsyncCallNOShow(mContext, group, sectionsModel).execute(PreferenceUtils.getVehicleNumber(mContext), "NOSHOW", empID, null);
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        final AlertDialog alertDialog = builder.create();
                        // Showing and recolouring are done in one posted runnable because
                        // AlertDialog.getButton returns null until the dialog has been shown.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                alertDialog.show();
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF0000"));
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4b9900"));
                            }
                        });
                    }

                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e(TAG, "NoShow Btn Click");
                    }
                } else {
                    showToast("Enable Internet before this operation.");
                }

            }


        });

        // Navigate reads coordinates from the row model and posts a MapDirectionEvent for the map
        // screen to act on.
        holder.btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String empID = (String) view.getTag();
                final String coordinates = sectionsModel.getPhonenumber();
                // The field getPhonenumber holds "lat,lng", for example "12.9, 77.6", which gives
                // "12.9" and "77.6" after trimming. A value without a comma leaves a one-element
                // array, and latLng[1] then throws.
                final String latLng[] = coordinates.split(",");

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("TripList", "Navigate Btn Click " + empID + " " + latLng[0] + " " + latLng[1]);
                }

                String latitude = latLng[0].trim();
                String longitude = latLng[1].trim();


                // Only a non-empty latitude and longitude post the event. For example " ,77.6"
                // trims to an empty latitude and posts nothing.
                if (latitude != null && latitude.length()>0 &&
                        longitude != null && longitude.length()>0) {
                    EventBus.getDefault().post(new MapDirectionEvent(latitude, longitude));
                }

            }
        });

        // A stored rating of 0 means the employee is not rated yet. The value must parse as an
        // integer, as in the rating bar setup above.
        int emprating = Integer.valueOf(listModel.get(groupPosition).getListSection().get(childPosition).getRatingValue());

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "Rating enable/disable Emp Rated Value: " + emprating);
        }

        // An unrated row gets an editable bar whose change listener submits the rating at once. A
        // rated row gets an indicator-only bar that cannot be changed.
        if (emprating == 0) {
            holder.empRatingBar.setClickable(true);
            holder.empRatingBar.setIsIndicator(false);
            holder.empRatingBar.setFocusable(true);
            holder.empRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {


                    // The float rating is truncated, so 3.5 stars is sent as 3.
                    int ratedStar = (int) rating;

                    if (ConstVariableIC.modeofdev.equals("Y")) {
                        Log.e(TAG, "Emp Rated: " + ratedStar);
                    }

                    // The positions captured at bind time let SaveEmployeeRating write the
                    // confirmed value back into the same child row.
                    submitEmployeeRating(sectionsModel.getEmployeeID(), "" + ratedStar, groupPosition, childPosition);
                }
            });
        } else {
            holder.empRatingBar.setClickable(false);
            holder.empRatingBar.setIsIndicator(true);
            holder.empRatingBar.setFocusable(false);
        }

        // An empty display flag counts as "N", so the Reached button shows only for an explicit
        // "Y" in any case.
        String displayReached = sectionsModel.getDisplayReached();
        if (displayReached.length() == 0) {
            displayReached = "N";
        }
        if ("Y".equalsIgnoreCase(displayReached)) {
            holder.layoutBtnReached.setVisibility(View.VISIBLE);
            holder.btnReached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reached needs the network and a started trip. The dev log runs whenever the
                    // network is present, even when the trip has not started.
                    if (checkNetworkConnection(parent.getContext())) {
                        if (!ViewsContainer.isTripStarted) {
                            showToast("START TRIP BEFORE REACHED PUNCH");
                        } else {

                            String empID = sectionsModel.getEmployeeID();
                            new AsyncReached(mContext, group, sectionsModel).execute(PreferenceUtils.getVehicleNumber(mContext), "REACHED", empID);
                        }
                        if (ConstVariableIC.modeofdev.equals("Y")) {
                            Log.e(TAG, "Reached Btn Click");
                        }
                    } else {
                        showToast("Enable Internet before this operation.");
                    }


                }


            });
        } else {
            holder.layoutBtnReached.setVisibility(View.GONE);
        }

        //Hide OTP, No Show, Call and Reached buttons for trucks
        if (preferenceManager != null && preferenceManager.getVehicleType().length() > 0) {
            if ("truck".equalsIgnoreCase(preferenceManager.getVehicleType())) {
                holder.btnOTP.setVisibility(View.INVISIBLE);
                holder.btnNotBoarded.setVisibility(View.INVISIBLE);
                holder.btnCall.setVisibility(View.INVISIBLE);
                holder.layoutBtnReached.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Request code passed with the CALL_PHONE permission request, so the Activity can tell this
     * request's result apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_MAKECALL = 123;

    /**
     * Sends the rating with the stored vehicle number. The result is handled in
     * SaveEmployeeRating.onPostExecute.
     */
    private void submitEmployeeRating(String empID, String rate, int groupPosition, int childPosition) {
        String vehNo = PreferenceUtils.getVehicleNumber(mContext);
        new SaveEmployeeRating(groupPosition, childPosition).execute(vehNo, empID, rate);
    }


    /**
     * Used by NOOTP rows, so the OTP argument is the empty string. It checks the network again,
     * then stops with a "Data Error" toast when the row's employee ID or the stored vehicle number
     * is empty.
     */
    private void submitOtp(Context context, View view, SectionsModel sectionsModel, HeaderModel headerModel, int groupPosition, int childPosition) {

        if (checkNetworkConnection(context)) {
            SectionHolder holder = (SectionHolder) view.getTag();
            String empID = holder.txtEmpId.getText().toString();

            if (empID == null || empID.length() == 0) {
                new MyToast(mContext);
                if (mContext != null) {
                    MyToast.showToastMethod("Data Error Refresh the app");
                }
                return;
            }

            String veh_No = PreferenceUtils.getVehicleNumber(mContext);

            if (veh_No == null || veh_No.length() == 0) {
                new MyToast(mContext);
                if (mContext != null) {
                    MyToast.showToastMethod("Data Error Refresh the app");
                }
                return;
            }

            // The row's OTP button is passed as the view, so AsyncCallOTP can read the holder from
            // its tag and disable the row's buttons on success.
            new AsyncCallOTP(mContext, view, sectionsModel, headerModel, groupPosition, childPosition).execute(veh_No, "OTP", empID, "");
        } else {
            showToast("Enable Internet before this operation.");
        }
    }

    /**
     * Shows the OTP entry dialog for one row. Submit validates the input and starts AsyncCallOTP;
     * Cancel clears the row's validated flag and closes the dialog.
     */
    void showOtpDialog(final Context context, final View view, final SectionsModel sectionsModel, final HeaderModel headerModel, final int groupPosition, final int childPosition) {

        final Dialog otpDialog = new Dialog(context, R.style.otp_dialog);
        otpDialog.setContentView(R.layout.otp_dialog_layout);
        final Button btnSubmit = (Button) otpDialog.findViewById(R.id.btn_submit);
        final Button btnCancel = (Button) otpDialog.findViewById(R.id.btn_cancel);
        final EditText mEditText = (EditText) otpDialog.findViewById(R.id.editOTP);

        // Inside the submit handler, view is the submit button rather than the row's OTP button,
        // so it carries the row holder as its tag. AsyncCallOTP later reads the same holder back
        // from this button.
        btnSubmit.setTag((SectionHolder) view.getTag());
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection(context)) {

                    String edittextVal = mEditText.getText().toString();

                    // An empty entry keeps the dialog open and only shows a toast. The employee ID
                    // and vehicle checks after it follow the same early-return pattern.
                    if (edittextVal == null || edittextVal.equals("") || edittextVal.length() == 0) {
                        new MyToast(mContext);
                        if (mContext != null) {
                            MyToast.showToastMethod("Enter OTP and click Submit");
                        }
                        return;
                    }

                    SectionHolder holder = (SectionHolder) view.getTag();
                    String empID = holder.txtEmpId.getText().toString();

                    if (empID == null || empID.length() == 0) {
                        new MyToast(mContext);
                        if (mContext != null) {
                            MyToast.showToastMethod("Data Error Refresh the app");
                        }
                        return;
                    }

                    String veh_No = PreferenceUtils.getVehicleNumber(mContext);
                    if (veh_No == null || veh_No.length() == 0) {
                        new MyToast(mContext);
                        if (mContext != null) {
                            MyToast.showToastMethod("Data Error Refresh the app");
                        }
                        return;
                    }

                    // The dialog is closed right after the task starts; the task's own progress
                    // display covers the wait.
                    new AsyncCallOTP(context, view, sectionsModel, headerModel, groupPosition, childPosition).execute(veh_No, "OTP", empID, edittextVal);
                    otpDialog.dismiss();
                } else {
                    showToast("Enable Internet before this operation.");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling marks the row as not validated, so a row that was not yet validated
                // keeps its OTP button on the next redraw.
                sectionsModel.setIsOTPValidated(false);
                otpDialog.dismiss();
            }
        });

        // Showing is posted to the main looper so the dialog opens on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                otpDialog.show();
            }
        });
    }


    /**
     * Focuses the view and then toggles the soft keyboard with SHOW_IMPLICIT. Being a toggle, it
     * hides the keyboard when it is already visible.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    /**
     * Greys the row and turns off Navigate, OTP, No Show and Call. OTP, No Show and Call also get
     * the disabled background drawable. Used for boarded and no-show rows.
     */
    public void disableOperation(SectionHolder holder) {
        holder.layoutSection.setBackgroundColor(mContext.getResources().getColor(R.color.color_grey));
        holder.btnNavigate.setClickable(false);
        holder.btnNavigate.setEnabled(false);
        holder.btnOTP.setClickable(false);
        holder.btnOTP.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_disabled));
        holder.btnNotBoarded.setClickable(false);
        holder.btnNotBoarded.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_disabled));
        holder.btnCall.setClickable(false);
        holder.btnOTP.setEnabled(false);
        holder.btnNotBoarded.setEnabled(false);
        holder.btnCall.setEnabled(false);
        holder.btnCall.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_disabled));
    }

    /**
     * Greys the row and disables Navigate and No Show. OTP is disabled only for status "1" or "2",
     * so a row at status "3" can still take the deboarding OTP. The mode argument is not read.
     */
    public void disableOTPOperation(SectionHolder holder, String mode, String employeeStatus) {
        holder.layoutSection.setBackgroundColor(mContext.getResources().getColor(R.color.color_grey));
        holder.btnNavigate.setEnabled(false);
        if (employeeStatus.equalsIgnoreCase("1") || employeeStatus.equalsIgnoreCase("2")) {
            holder.btnOTP.setEnabled(false);
            holder.btnOTP.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_disabled));
        }
        holder.btnNotBoarded.setEnabled(false);
        holder.btnNotBoarded.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_disabled));
        notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached header views, stored as the tag of a recycled group view.
     */
    static class HeaderHolder {
        TextView tripID;
        ImageView iv_medicalstatus;
        ImageView iv_securitystatus;
        ImageView iv_employeeotpstatus;
        TextView tripEndTime;
        TextView driverNameID;
        TextView tripArea;
    }


    /**
     * Views of one child row. It is also stored as the tag of the row's buttons and of the OTP
     * dialog's submit button, so handlers can reach the row's employee ID text and buttons.
     */
    static class SectionHolder {
        TextView txtEmpname;
        TextView txtAddress;
        TextView txtEmpId;
        TextView txtPickUptime;
        Button btnOTP;
        Button btnNotBoarded;
        Button btnNavigate;
        Button btnCall;
        Button btnReached;
        LinearLayout layoutSection;
        ImageView imgIcon;
        RelativeLayout layoutRating, layoutBtnReached;
        RatingBar empRatingBar;
    }


    /**
     * Callbacks an owner can pass to the three-argument constructor, which stores them in
     * mCallBack.
     */
    public interface OnExpandableListListener {
        void onNavigateButtonClick();

        void onOtpButtonClick();

        void onExpandableNotify();
    }

    /**
     * Entry point for an OTP action chosen outside the row, by group position; it always acts on
     * the group's first child. Position -1 does nothing.
     */
    public void onOTPClick(int groupPosition) {
        if (groupPosition == -1) {
            return;
        }

        final HeaderModel group = listModel.get(groupPosition);
        final SectionsModel sectionsModel = listModel.get(groupPosition).getListSection().get(0);

        if(!ViewsContainer.isTripStarted) {
            if ("NOOTP".equalsIgnoreCase(sectionsModel.getOtpMode())) {
                showToast("START TRIP BEFORE BOARDED PUNCH");
            } else {
                showToast("START TRIP BEFORE OTP PUNCH");
            }
        } else {
            // Status 1 and 2 are final states and only produce a toast. Status 0, not boarded, and
            // status 3, boarded with the deboarding OTP still due, allow the OTP step. Any other
            // status does nothing.
            if (group.getEmployeestatus().equals("1") || group.getEmployeestatus().equals("2")) {
                if (group.getEmployeestatus().equals("1")) {
                    showToast("ALREADY OTP VALIDATED");
                } else {
                    showToast("ALREADY NO SHOW VALIDATED");
                }
            } else if (group.getEmployeestatus().toString().equals("0") || group.getEmployeestatus().toString().equals("3")) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "OTP Btn Click");
                }

                // This path sets isNoOTP itself before submitting, because the sound choice in
                // PostOTP reads that shared flag.
                if ("NOOTP".equalsIgnoreCase(sectionsModel.getOtpMode())) {
                    isNoOTP = true;
                    sbmtOtp(sectionsModel, group, groupPosition, 0);
                } else {
                    shwOtpDialog(sectionsModel, group, groupPosition, 0);
                }
            }
        }
    }

    /**
     * Takes the employee ID from the model instead of a row view and posts an empty OTP through
     * PostOTP. Unlike submitOtp, it does not check for an empty ID or vehicle number.
     */
    private void sbmtOtp(SectionsModel secModel, HeaderModel headermodel, int groupPosition, int childPosition) {
        if (checkNetworkConnection(mContext)) {
            String empID = secModel.getEmployeeID();
            new PostOTP(mContext, secModel, headermodel, groupPosition, childPosition).execute(PreferenceUtils.getVehicleNumber(mContext), "OTP", empID, "");
        } else {
            showToast("Enable Internet before this operation.");
        }
    }

    /**
     * Dialog twin of showOtpDialog for the on*Click path. It needs no row view: it uses mContext,
     * takes the ID from the model and runs PostOTP, which does not touch row buttons.
     */
    void shwOtpDialog(final SectionsModel secModel, final HeaderModel headermodel, final int groupPosition, final int childPosition) {

        final Dialog otpDialog = new Dialog(mContext, R.style.otp_dialog);
        otpDialog.setContentView(R.layout.otp_dialog_layout);
        final Button btnSubmit = (Button) otpDialog.findViewById(R.id.btn_submit);
        final Button btnCancel = (Button) otpDialog.findViewById(R.id.btn_cancel);
        final EditText mEditText = (EditText) otpDialog.findViewById(R.id.editOTP);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection(mContext)) {

                    String edittextVal = mEditText.getText().toString();

                    // An empty entry keeps the dialog open. The toast here is shown without the
                    // null-context check that showOtpDialog makes.
                    if (edittextVal == null || edittextVal.equals("") || edittextVal.length() == 0) {
                        new MyToast(mContext);
                        MyToast.showToastMethod("Enter OTP and click Submit");
                        return;
                    }

                    String empID = secModel.getEmployeeID();
                    new PostOTP(mContext, secModel, headermodel, groupPosition, childPosition).execute(PreferenceUtils.getVehicleNumber(mContext), "OTP", empID, edittextVal);
                    otpDialog.dismiss();
                } else {
                    showToast("Enable Internet before this operation.");
                }

            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secModel.setIsOTPValidated(false);
                otpDialog.dismiss();
            }
        });

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                otpDialog.show();
            }
        });
    }

    /**
     * Entry point for a no-show chosen outside the row, acting on the group's first child.
     * Statuses 1 and 2 only toast; a confirmation opens only for status "0", so status "3" does
     * nothing here.
     */
    public void onNoShowClick(int groupPosition) {
        if (groupPosition == -1) {
            return;
        }

        if (!ViewsContainer.isTripStarted) {
            showToast("START TRIP BEFORE NO SHOW PUNCH");

        } else {
            final HeaderModel group = listModel.get(groupPosition);
            final SectionsModel sectionsModel = listModel.get(groupPosition).getListSection().get(0);
            // Unlike the row handler, the shift type for the dialog wording comes from the group
            // rather than the row.
            final String shiftType = group.getsShift_Type();

            if (group.getEmployeestatus().toString().equals("1") || group.getEmployeestatus().toString().equals("2")) {
                if (group.getEmployeestatus().toString().equals("1")) {
                    showToast("ALREADY OTP VALIDATED");
                } else {
                    showToast("ALREADY NO SHOW MARKED");
                }
            } else if (group.getEmployeestatus().equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Confirm");
                if ("A".equalsIgnoreCase(shiftType)) {
                    builder.setMessage("Are you sure, You want to mark the Drop Location as No Show?");
                } else {
                    builder.setMessage("Are you sure, You want to mark the employee as No Show?");
                }


                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same command and argument order as the row handler, but the employee ID
                        // is taken from the model.
                        new AsyncCallNOShow(mContext, group, sectionsModel).execute(PreferenceUtils.getVehicleNumber(mContext), "NOSHOW", sectionsModel.getEmployeeID(), null);
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                final AlertDialog alertDialog = builder.create();
                // Posted as a whole so that getButton is called after show and returns the real
                // buttons for recolouring.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF0000"));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4b9900"));
                    }
                });

                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e(TAG, "NoShow Btn Click");
                }
            }
        }
    }

    /**
     * Entry point for calling the first child of a group. It follows the row call logic: "api"
     * asks the server, and "yes" dials after the CALL_PHONE permission check. An empty number does
     * nothing here.
     */
    public void onCallClick(int groupPosition) {
        if (groupPosition == -1) {
            return;
        }

        final HeaderModel group = listModel.get(groupPosition);
        final SectionsModel sectionsModel = listModel.get(groupPosition).getListSection().get(0);

        if (sectionsModel.getsCall_Status().equalsIgnoreCase("yes") || sectionsModel.getsCall_Status().equalsIgnoreCase("api")) {
            if (sectionsModel.getsCall_Status().equalsIgnoreCase("api")) {
                new AsyncCallMakeCall(mContext).execute(PreferenceUtils.getVehicleNumber(mContext), sectionsModel.getEmployeeID());
            } else if (sectionsModel.getsCall_Status().equalsIgnoreCase("yes")) {
                phnum = sectionsModel.getSempMobnumber();
                if (!phnum.equals("")) {
                    int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CALL_PHONE)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("Permission to make call which is required for this app .")
                                    .setTitle("Permission Requires");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE},
                                            MY_PERMISSIONS_REQUEST_MAKECALL);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        } else {
                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS_REQUEST_MAKECALL);
                        }
                    } else {
                        make_calltoemployee(mContext);
                    }
                }
            }
        }
    }

    /**
     * Entry point for the Reached action on the group's first child. It needs a started trip; the
     * reply is handled by AsyncReached.
     */
    public void onReachedClick(int groupPosition) {
        if (groupPosition == -1) {
            return;
        }

        if (!ViewsContainer.isTripStarted) {
            showToast("START TRIP BEFORE REACHED PUNCH");
        } else {

            HeaderModel group = listModel.get(groupPosition);
            SectionsModel sectionsModel = listModel.get(groupPosition).getListSection().get(0);
            String empID = sectionsModel.getEmployeeID();
            new AsyncReached(mContext, group, sectionsModel).execute(PreferenceUtils.getVehicleNumber(mContext), "REACHED", empID);
        }

    }


    /**
     * Sends the NOSHOW event for one employee. On success it marks the row boarded and the group
     * as status 2, then refreshes the list and the trip state.
     */
    private class AsyncCallNOShow extends AsyncTask<String, Void, Void> {
        Context con;
        final HeaderModel headermodel;
        final SectionsModel sectionsModel;

        public AsyncCallNOShow(Context context, HeaderModel headermodel, SectionsModel sectionsModel) {
            this.con = context;
            this.headermodel = headermodel;
            this.sectionsModel = sectionsModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (con != null) {
                // The shared progress HUD is shown before the request and cancelled first thing in
                // onPostExecute.
                CommonAlertDialogUtils.hudProgressShow(con, "Wait A Moment..");
            }

        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Arguments arrive as vehicle, command, employee ID and OTP, in the order the callers
            // pass them.
            String vehNo = arg0[0];
            String cmd = arg0[1];
            String empId = arg0[2];
            String otp = arg0[3];
            upDateNOSHOWTMSTrackEvents(vehNo, cmd, empId, otp);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CommonAlertDialogUtils.hudProgressCancel();


            // Only a reply equal to "success", in any case, counts as done. Any other text is
            // shown as a toast in the else branch.
            if (resultNoshow != null && resultNoshow.equalsIgnoreCase("success")) {

                EventBus.getDefault().post(new RefreshClick(true));

                if (sectionsModel != null) {
                    // Setting boarded makes getChildView grey the row and disable its buttons
                    // through disableOperation on the next redraw.
                    sectionsModel.setIsBoarded(true);
                }

                // Status "2" makes the header show the no-show icon and hides Navigate for the
                // row.
                headermodel.setEmployeestatus("2");

                if (con != null && resultNoshow != null) {
                    showToast("  Sucessfully updated  NOSHOW ");
                }

                // The confirmation sound is started, and a one-shot Timer resets and stops the
                // player 5000 ms later, then cancels itself.
                MediaPlayer mp = MediaPlayer.create(con, R.raw.noshow);
                mp.start();

                final Timer hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (mp != null) {
                            mp.reset();
                            mp.stop();
                        }
                        hideTimer.cancel();
                    }
                }, 5000);

                notifyDataSetChanged();
                showPanicBtn();
                // Posts TripStatusMsg("-1") after each no-show. When the list has exactly one
                // group it also posts TripStatusMsg("EN"), so a single-stop trip gets that extra
                // message.
                EventBus.getDefault().post(new TripStatusMsg("-1"));
                EventBus.getDefault().post(new DismissInfoWindow(true));

                if (listModel.size() == 1) {
                    EventBus.getDefault().post(new TripStatusMsg("EN"));
                }
            } else {

                // After an exception resultNoshow is still "", and showToast ignores empty text,
                // so only the exception toast from the background method appears.
                if (con != null && resultNoshow != null) {
                    showToast("" + resultNoshow);
                }

                if (con != null && resultNoshow == null) {
                    showToast("No Show Response Null Error");
                }
            }

        }
    }

    /**
     * Marks the trip as started in the shared ViewsContainer flag and asks EventBus subscribers to
     * show the panic button. It runs after every successful OTP or no-show.
     */
    private void showPanicBtn() {
        ViewsContainer.isTripStarted = true;
        EventBus.getDefault().post(new PanicShowEvent(true));
    }

    /**
     * Validates an OTP for a row and, on success, disables that row's buttons through the holder
     * stored on the view it was given. Used by the row buttons and the row OTP dialog.
     */
    private class AsyncCallOTP extends AsyncTask<String, Void, Void> {
        View otpView;
        SectionsModel seModel;
        HeaderModel headermodel;
        Context aContext;
        int groupPosition;
        int childPosition;

        public AsyncCallOTP(Context context, View otpView, SectionsModel seModel, HeaderModel headermodel, int groupPosition, int childPosition) {
            this.otpView = otpView;
            this.seModel = seModel;
            this.headermodel = headermodel;
            aContext = context;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onPreExecute() {
            // With no context, or with a finishing Activity, no HUD is shown; the request itself
            // still runs.
            if (aContext == null) {
                return;
            }

            if (aContext != null) {

                if (((Activity) aContext).isFinishing()) {
                    return;
                }

                CommonAlertDialogUtils.hudProgressShow(aContext, "Wait A Moment..");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String vehNo = arg0[0];
            String cmd = arg0[1];
            String empId = arg0[2];
            String otp = arg0[3];

            String strSOAP_ACTION = "";

            // Groups with security status "yes" use the security OTP service, and all others the
            // plain one. The same name is later used for the SoapObject and for choosing the full
            // SOAP action.
            if (headermodel.getIsSecurityStatus().equalsIgnoreCase("yes")) {
                strSOAP_ACTION = "TMSValidateSecOTP";
            } else {
                strSOAP_ACTION = "TMSValidateOTP";
            }

            validateOTP(vehNo, cmd, empId, otp, strSOAP_ACTION);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CommonAlertDialogUtils.hudProgressCancel();

            // isOTPValid and statusCode were set by validateOTP during doInBackground. A SUCCESS
            // reply gives status 1 and SUCCESS1 gives status 3.
            if (isOTPValid) {
                EventBus.getDefault().post(new RefreshClick(true));

                // Group status becomes "1" or "3", which drives the header icon and the OTP label
                // on the next redraw.
                headermodel.setEmployeestatus("" + statusCode);
                seModel.setIsOTPValidated(true);
                // otpView is either the row's OTP button or the dialog's submit button, and both
                // carry the row holder as their tag.
                SectionHolder holder = (SectionHolder) otpView.getTag();
                holder.btnNotBoarded.setEnabled(false);
                holder.btnNotBoarded.setClickable(false);
                // Status 1 closes the OTP step for the row. Status 3 keeps the OTP button active,
                // and the toast asks for the OTP again at deboarding.
                if (statusCode == 1) {
                    holder.btnOTP.setClickable(false);
                    holder.btnOTP.setEnabled(false);
                }
                if (statusCode == 3) {
                    showToast(" OTP validated Successfully,"
                            + " Please ask Employee to Enter OTP again during Deboarding.");
                } else {
                    showToast(" OTP validated Successfully ");
                }

                // Sound choice: isNoOTP plays the boarded sound, shift "P" the seat-belt OTP
                // sound, and anything else the plain OTP success sound. A Timer resets and stops
                // the player after 5000 ms.
                MediaPlayer mp = null;
                if (aContext != null) {
                    if (isNoOTP) {
                        mp = MediaPlayer.create(aContext, R.raw.boarded);
                    } else {
                        if ("P".equalsIgnoreCase(headermodel.getsShift_Type())) {
                            mp = MediaPlayer.create(aContext, R.raw.otpseatbelt);
                        } else {
                            mp = MediaPlayer.create(aContext, R.raw.otpsucess);
                        }
                    }
                    mp.start();
                    final MediaPlayer finalMp1 = mp;
                    final Timer hideTimer = new Timer();
                    hideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (finalMp1 != null) {
                                finalMp1.reset();
                                finalMp1.stop();
                            }
                            hideTimer.cancel();
                        }
                    }, 5000);
                }

                // After the refresh the trip is marked started and the map info window is
                // dismissed. Shift "A" also posts DisableBtnsOperation.
                notifyDataSetChanged();
                showPanicBtn();
                EventBus.getDefault().post(new DismissInfoWindow(true));

                if ("A".equalsIgnoreCase(headermodel.getsShift_Type())) {
                    EventBus.getDefault().post(new DisableBtnsOperation(true));
                }

            } else {
                // On failure the reply text is shown. Only "Wrong OTP", in any case, also plays
                // the invalid-OTP sound, stopped after 5000 ms.
                if (resultOTP == null) {
                    showToast("ValidateOTP Response Null Error");
                }

                if (resultOTP != null && resultOTP.length() > 0) {
                    showToast("" + resultOTP);
                }

                if (aContext != null && resultOTP != null && resultOTP.equalsIgnoreCase("Wrong OTP")) {

                    MediaPlayer mp = MediaPlayer.create(aContext, R.raw.invalidotp);
                    mp.start();

                    final Timer hideTimer = new Timer();
                    hideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mp != null) {
                                mp.reset();
                                mp.stop();
                            }
                            hideTimer.cancel();
                        }
                    }, 5000);
                }
            }

        }

    }

    /**
     * OTP validation for the on*Click path. It shares validateOTP and the success handling with
     * AsyncCallOTP but has no row view, so it changes only the models and leaves buttons to the
     * redraw.
     */
    private class PostOTP extends AsyncTask<String, Void, Void> {
        ProgressDialog progressBar;
        SectionsModel seModel;
        HeaderModel headermodel;
        Context aContext;
        int groupPosition;
        int childPosition;

        public PostOTP(Context context, SectionsModel seModel, HeaderModel headermodel, int groupPosition, int childPosition) {
            this.seModel = seModel;
            this.headermodel = headermodel;
            aContext = context;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void onPreExecute() {


            progressBar = new ProgressDialog(aContext);
            progressBar.setCancelable(true);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setProgress(30);
            progressBar.setMax(100);
            progressBar.setMessage("Please wait ...");

            // The HUD appears only while the Activity is not finishing; aContext must be an
            // Activity for this cast.
            if (!((Activity) aContext).isFinishing()) {
                CommonAlertDialogUtils.hudProgressShow(aContext, "Wait A Moment..");
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String vehNo = arg0[0];
            String cmd = arg0[1];
            String empId = arg0[2];
            String otp = arg0[3];

            String strSOAP_ACTION = "";

            if (headermodel.getIsSecurityStatus().equalsIgnoreCase("yes")) {
                strSOAP_ACTION = "TMSValidateSecOTP";
            } else {
                strSOAP_ACTION = "TMSValidateOTP";
            }

            validateOTP(vehNo, cmd, empId, otp, strSOAP_ACTION);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                progressBar = null;
            }

            progressBar = null;
            CommonAlertDialogUtils.hudProgressCancel();

            // Success updates the group status and the validated flag, shows the toast for status
            // 1 or 3, plays the sound chosen by isNoOTP and the shift type, then refreshes and
            // posts the same events as AsyncCallOTP.
            if (isOTPValid) {
                EventBus.getDefault().post(new RefreshClick(true));

                headermodel.setEmployeestatus("" + statusCode);
                seModel.setIsOTPValidated(true);
                if (statusCode == 3) {
                    showToast(" OTP validated Successfully,"
                            + " Please ask Employee to Enter OTP again during Deboarding.");
                } else {
                    showToast(" OTP validated Successfully ");
                }

                MediaPlayer mp = null;

                if (isNoOTP) {
                    mp = MediaPlayer.create(aContext, R.raw.boarded);
                } else {
                    if ("P".equalsIgnoreCase(headermodel.getsShift_Type())) {
                        mp = MediaPlayer.create(aContext, R.raw.otpseatbelt);
                    } else {
                        mp = MediaPlayer.create(aContext, R.raw.otpsucess);
                    }
                }

                mp.start();
                final MediaPlayer finalMp1 = mp;
                final Timer hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (finalMp1 != null) {
                            finalMp1.reset();
                            finalMp1.stop();
                        }
                        hideTimer.cancel();
                    }
                }, 5000);

                notifyDataSetChanged();
                showPanicBtn();
                EventBus.getDefault().post(new DismissInfoWindow(true));
                if ("A".equalsIgnoreCase(headermodel.getsShift_Type())) {
                    EventBus.getDefault().post(new DisableBtnsOperation(true));
                }

            } else {

                // Only non-empty reply text is shown. A "Wrong OTP" reply, in any case, also plays
                // the invalid-OTP sound.
                if (resultOTP != null && resultOTP.length() > 0) {
                    showToast("" + resultOTP);
                }

                if (resultOTP != null && resultOTP.equalsIgnoreCase("Wrong OTP")) {

                    MediaPlayer mp = MediaPlayer.create(aContext, R.raw.invalidotp);
                    mp.start();

                    final Timer hideTimer = new Timer();
                    hideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mp != null) {
                                mp.reset();
                                mp.stop();
                            }
                            hideTimer.cancel();
                        }
                    }, 5000);
                }

            }
        }
    }

    /**
     * Asks the server to call the employee, with vehicle number and employee ID as the two
     * arguments, and toasts the reply.
     */
    private class AsyncCallMakeCall extends AsyncTask<String, Void, Void> {

        Context con;

        public AsyncCallMakeCall(Context context) {
            this.con = context;

        }

        @Override
        protected Void doInBackground(String... arg0) {
            String vehNo = arg0[0];
            String empId = arg0[1];
            MakingCall(vehNo, empId);
            return null;
        }

        protected void onPreExecute() {


        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        protected void onPostExecute(Void Result) {


            // The reply text is shown whether or not it is "success". An empty resultCall, left
            // when URL is empty or after an exception, shows nothing.
            if (resultCall.equalsIgnoreCase("success")) {
                showToast(resultCall);
            } else {
                showToast(resultCall);
            }

        }

    }

    /**
     * Saves a star rating for one row. doInBackground returns the reply text, or the exception
     * text on failure.
     */
    private class SaveEmployeeRating extends AsyncTask<String, Void, String> {

        int groupIndex;
        int childIndex;
        String ratingValue;

        public SaveEmployeeRating(int groupPosition, int childPosition) {
            this.groupIndex = groupPosition;
            this.childIndex = childPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... arg0) {
            String vehNo = arg0[0];
            String empID = arg0[1];
            // Kept in a field so that onPostExecute can write the exact value sent back into the
            // model.
            ratingValue = arg0[2];
            return saveEmployeeRating(vehNo, empID, ratingValue);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result != null) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("Save Rating", "Response: " + result.toString());
                }

                // Only "success", in any case, stores the rating in the row model. The next redraw
                // then finds a non-zero value and locks the bar. Any other text is only shown as a
                // toast.
                if ("success".equalsIgnoreCase(result)) {
                    listModel.get(groupIndex).getListSection().get(childIndex).setRatingValue(ratingValue);
                    notifyDataSetChanged();
                }

                showToast("" + result);
            } else {
                showToast("Rating Not Saved, Try Again Later.");
            }
        }
    }

    /**
     * Sends the REACHED event for one employee and, on a reply, refreshes the list and dismisses
     * the map info window.
     */
    private class AsyncReached extends AsyncTask<String, Void, Void> {

        Context con;
        final HeaderModel headermodel;
        final SectionsModel sectionsModel;

        public AsyncReached(Context con, HeaderModel headermodel, SectionsModel sectionsModel) {
            this.con = con;
            this.headermodel = headermodel;
            this.sectionsModel = sectionsModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (con != null) {
                CommonAlertDialogUtils.hudProgressShow(con, "Wait A Moment..");
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String vehNo = arg0[0];
            String cmd = arg0[1];
            String empId = arg0[2];
            postReachedLocationEvent(vehNo, cmd, empId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            CommonAlertDialogUtils.hudProgressCancel();
            // Any non-empty reply counts as done here, whatever it says, and the reply text is
            // shown as the toast.
            if (resultReached != null && resultReached.length() > 0) {
                EventBus.getDefault().post(new RefreshClick(true));

                MediaPlayer mp = MediaPlayer.create(con, R.raw.noshow);
                final Timer hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mp != null) {
                            mp.reset();
                        }
                        hideTimer.cancel();
                    }
                }, 5000);

                EventBus.getDefault().post(new DismissInfoWindow(true));

                notifyDataSetChanged();

                showToast(resultReached);
            } else {
                // An empty reply shows nothing from this branch: resultReached is "" rather than
                // null, and showToast ignores empty text.
                if (con != null && resultReached != null) {
                    showToast("" + resultReached);
                }

                if (con != null && resultReached == null) {
                    showToast("Reached Save Response Null Error");
                }
            }
        }
    }

    /**
     * Builds and sends the no-show request. The properties are session, signature, vehicle, trip,
     * employee and the last known coordinates. The reply text goes to resultNoshow.
     */
    public void upDateNOSHOWTMSTrackEvents(String vehNo, String cmd, String empId, String otp) {
        String METHOD_NAME = "TMSCaptureNS";
        resultNoshow = "";

        if (URL != null && URL.length() == 0) {
            return;
        }

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

        // Four-digit session number in 1000..9999. It is sent in plain form and is also part of
        // the signed string.
        String sess = "" + (sessionRandom.nextInt(9000) + 1000);

        TrippleDes mdes = null;
        try {
            mdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signed string is vehicle, method and session joined by "|". For vehicle V1 and
        // session 4821 it reads "V1|TMSCaptureNS|4821" before encryption.
        String att = vehNo + "|" + METHOD_NAME + "|" + sess;

        // using triple des for integrating security into project
        String encryptedattstring = mdes.encrypt(att);

        // Properties are added in a fixed order, each as a String-typed PropertyInfo.
        PropertyInfo pi = new PropertyInfo();
        pi = new PropertyInfo();
        pi.setName("SESSION_ID");
        pi.setValue(sess);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("SIGNATURE_KEY");
        pi.setValue(encryptedattstring);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("VehNo");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("TripID");
        // TripID is the route number of the first trip in ViewsContainer.tripInfoList, so that
        // list must hold at least one trip when this runs.
        pi.setValue(ViewsContainer.tripInfoList.getTripInofList().get(0).getRouteNo());
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("EmpID");
        pi.setValue(empId);
        pi.setType(String.class);
        Request.addProperty(pi);

        // Location is looked up only while Config.longitude is still 0 and a fine or coarse
        // location permission is held. The last known GPS fix is preferred over the network fix.
        // The values are stored in the shared Config fields, so later requests reuse them.
        if (Config.longitude == 0 && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Location lastKnownLocationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastKnownLocationNW = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocationGPS != null) {
                Config.latitude = lastKnownLocationGPS.getLatitude();
                Config.longitude = lastKnownLocationGPS.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation gps Lat : " + lastKnownLocationGPS.getLatitude() + " Lng : " + lastKnownLocationGPS.getLongitude());
                }
            } else if (lastKnownLocationNW != null) {
                Config.latitude = lastKnownLocationNW.getLatitude();
                Config.longitude = lastKnownLocationNW.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation newtwork Lat : " + lastKnownLocationNW.getLatitude() + " Lng : " + lastKnownLocationNW.getLongitude());
                }
            } else {
                Log.e("GPS-TRACKER", "LastKnwnLocation Null");
            }
        }

        // XVal carries the latitude and YVal the longitude, both as decimal strings; they stay 0
        // when no fix was ever found.
        pi = new PropertyInfo();
        pi.setName("XVal");
        pi.setValue("" + Config.latitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("YVal");
        pi.setValue("" + Config.longitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        // Using simple serilization
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Tells ksoap2 to encode the request in the form .NET SOAP services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            // Invoking the webserive
            androidHttpTransport.debug = true;
            // The action is built as NAMESPACE + "/" + method name, which equals
            // SOAP_ACTION_NOSHOW.
            androidHttpTransport.call(NAMESPACE + "/" + METHOD_NAME, soapEnvelope);
            // The reply must be a simple value; any other reply type fails the cast and is handled
            // in the catch block.
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("No Show", "Input : " + Request.toString() + "\nResult : " + response.toString());
            }

            resultNoshow = response.toString();
        } catch (Exception exception) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("No Show Result", "No Show Exception" + exception.toString());
            }

            // A host-resolution failure posts NetworkMsg(true) for the network listener. Every
            // exception also produces a toast with its text.
            if (exception.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            showToast("Save NoShow Exception = " + exception.toString());
        }
    }

    /**
     * Builds and sends an OTP validation request and sets resultOTP, isOTPValid and statusCode for
     * the calling task. An empty vehicle or employee ID, or an empty URL, returns before any
     * request is sent.
     */
    public void validateOTP(String vehNo, String cmd, String empId, String otp, String SOAP_ACTION) {
        resultOTP = "";
        if (vehNo == null || vehNo.length() == 0) {
            return;
        }

        if (empId == null || empId.length() == 0) {
            return;
        }


        if (URL != null && URL.length() == 0) {
            return;
        }

        // The passed action name is used as the request's method name. The full SOAP action is
        // picked later from it.
        SoapObject Request = new SoapObject(NAMESPACE, SOAP_ACTION);

        isOTPValid = false;

        String sess = "" + (sessionRandom.nextInt(9000) + 1000);
        TrippleDes mdes = null;
        try {
            mdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same signed layout as the other requests, e.g. "V1|TMSValidateOTP|4821" for the plain
        // service.
        String att = vehNo + "|" + SOAP_ACTION + "|" + sess;

        // using triple des for integrating security into project
        String encryptedattstring = mdes.encrypt(att);

        PropertyInfo pi = new PropertyInfo();
        pi = new PropertyInfo();
        pi.setName("SESSION_ID");
        pi.setValue(sess);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("SIGNATURE_KEY");
        pi.setValue(encryptedattstring);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("VehNo");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("EmpID");
        pi.setValue(empId);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("TripID");
        // Unlike the no-show, reached and rating requests, TripID here is the first trip's
        // getTripID rather than its route number.
        pi.setValue(ViewsContainer.tripInfoList.getTripInofList().get(0).getTripID());
        pi.setType(String.class);
        Request.addProperty(pi);

        // The vehicle number is sent twice, as VehNo and as VehicleNumber.
        pi = new PropertyInfo();
        pi.setName("VehicleNumber");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("OTP");
        pi.setValue(otp);
        pi.setType(String.class);
        Request.addProperty(pi);

        if (Config.longitude == 0 && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Location lastKnownLocationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastKnownLocationNW = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocationGPS != null) {
                Config.latitude = lastKnownLocationGPS.getLatitude();
                Config.longitude = lastKnownLocationGPS.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation gps Lat : " + lastKnownLocationGPS.getLatitude() + " Lng : " + lastKnownLocationGPS.getLongitude());
                }
            } else if (lastKnownLocationNW != null) {
                Config.latitude = lastKnownLocationNW.getLatitude();
                Config.longitude = lastKnownLocationNW.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation newtwork Lat : " + lastKnownLocationNW.getLatitude() + " Lng : " + lastKnownLocationNW.getLongitude());
                }
            } else {
                Log.e("GPS-TRACKER", "LastKnwnLocation Null");
            }
        }

        pi = new PropertyInfo();
        pi.setName("XVal");
        pi.setValue("" + Config.latitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("YVal");
        pi.setValue("" + Config.longitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("validateOTP", "URL : " + URL + " PrefManager URL : " + preferenceManager.getClientURL() + " Input: " + Request.toString());
        }

        // Using simple serilization
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            // Invoking the webserive
            androidHttpTransport.debug = true;
            // TMSValidateSecOTP in any case uses the security action constant; any other name uses
            // SOAP_ACTION_OTP.
            if (SOAP_ACTION.equalsIgnoreCase("TMSValidateSecOTP")) {
                androidHttpTransport.call(SOAP_ACTION_SEC_OTP, soapEnvelope);
            }else{
                androidHttpTransport.call(SOAP_ACTION_OTP, soapEnvelope);
            }

            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y") && response != null) {
                Log.e("validateOTP", "URL : " + URL + " Input: " + Request.toString() + "\n Response: " + response.toString());
            }

            String responseText = response.toString();
            if (responseText == null) {
                responseText = "ValidateOTP \n Input : " + Request.toString() + "\n Output : Response Null Error";
            }
            resultOTP = responseText;

            // SUCCESS means boarded (status 1) and SUCCESS1 means the deboarding OTP is still due
            // (status 3); both are matched in any case. Any other reply keeps isOTPValid false,
            // and its text is shown by the task.
            if (resultOTP != null && resultOTP.equalsIgnoreCase("SUCCESS")) {
                isOTPValid = true;
                statusCode = 1;
            }

            if (resultOTP != null && resultOTP.equalsIgnoreCase("SUCCESS1")) {
                isOTPValid = true;
                statusCode = 3;
            }

        } catch (Exception exception) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("validateOTP Error", "Input: " + Request.toString() + "\n JsnError: " + exception.toString());
            }

            // A host-resolution failure posts NetworkMsg(true) without a toast. Other exceptions
            // show a toast with the request and the exception text.
            if (exception.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            } else {
                showToast("ValidateOTP \n Input: " + Request.toString() + " \n Exception = " + exception.toString());
            }
            isOTPValid = false;
        }

    }

    /**
     * Asks the server to call an employee. This request uses the property names SessionID,
     * Signature and VehicleNo and carries no trip or location, unlike the other requests here.
     */
    public void MakingCall(String vehNo, String empId) {
        String METHOD_NAME = "CallEmployee";
        resultCall = "";

        if (URL != null && URL.length() == 0) {
            return;
        }

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        String sess = "" + (sessionRandom.nextInt(9000) + 1000);

        TrippleDes mdes = null;
        try {
            mdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signed string for this request, e.g. "V1|CallEmployee|4821".
        String att = vehNo + "|" + METHOD_NAME + "|" + sess;

        // using triple des for integrating security into project
        String encryptedattstring = mdes.encrypt(att);

        PropertyInfo pi = new PropertyInfo();
        pi = new PropertyInfo();
        pi.setName("SessionID");
        pi.setValue(sess);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("Signature");
        pi.setValue(encryptedattstring);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("VehicleNo");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("EmpID");
        pi.setValue(empId);
        pi.setType(String.class);
        Request.addProperty(pi);

        // Using simple serilization
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            // Invoking the webserive
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION_CALL, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("encrypted", "encryptedstring" + vehNo + "|" + METHOD_NAME + "|" + sess);
                Log.e("encrypted", "encrypted" + encryptedattstring);
                Log.e("encrypted", "url" + URL);
                Log.e("encrypted", "vehicleNo EmpID" + vehNo + empId);
                Log.e("Calling Result", response.toString());
            }

            // The reply text is kept for AsyncCallMakeCall to show. On an exception it stays "",
            // and the exception toast appears instead.
            resultCall = response.toString();

        } catch (Exception exception) {
            if (exception.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            showToast("PhoneCall Exception : " + exception.toString());
        }

    }

    /**
     * Dials phnum directly with ACTION_CALL and a "tel:" URI, e.g. "tel:5551234". ACTION_CALL
     * needs the CALL_PHONE permission, which the callers check before calling this.
     */
    public void make_calltoemployee(Context con) {
        if (phnum != null && phnum.length() > 0) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phnum));
            int permissionCheck = ActivityCompat.checkSelfPermission(con, Manifest.permission.CALL_PHONE);
            con.startActivity(callIntent);
        } else {
            showToast("No Data To Call");
        }
    }

    /**
     * Builds and sends a rating request and returns the reply text, or "Save Rating Exception =
     * ..." on failure. It sends whatever coordinates Config already holds, without a fresh
     * location lookup.
     */
    private String saveEmployeeRating(String vehNo, String empID, String rate) {
        String METHOD_NAME = "TMSDriverRating";
        String result = "";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

        String sess = "" + (sessionRandom.nextInt(9000) + 1000);

        TrippleDes mdes = null;
        try {
            mdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signed string for this request, e.g. "V1|TMSDriverRating|4821".
        String att = vehNo + "|" + METHOD_NAME + "|" + sess;

        // using triple des for integrating security into project
        String encryptedattstring = mdes.encrypt(att);

        PropertyInfo pi = new PropertyInfo();
        pi = new PropertyInfo();
        pi.setName("SESSION_ID");
        pi.setValue(sess);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("SIGNATURE_KEY");
        pi.setValue(encryptedattstring);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("VehNo");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("EmpID");
        pi.setValue(empID);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("TripID");
        // TripID is the route number of the first trip in ViewsContainer.tripInfoList, as in the
        // no-show and reached requests.
        pi.setValue(ViewsContainer.tripInfoList.getTripInofList().get(0).getRouteNo());
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("RATING");
        pi.setValue(rate);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("XVal");
        pi.setValue("" + Config.latitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("YVal");
        pi.setValue("" + Config.longitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Save Rating", "\n Input: " + Request.toString());
        }

        // Using simple serilization
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Invoking the webserive
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION_RATING, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y") && response != null) {
                Log.e("Save Rating", "Input: " + Request.toString() + "\n Response: " + response.toString());
            }

            result = response.toString();


        } catch (Exception exception) {
            if (exception.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }

            result = "Save Rating Exception = " + exception.toString();
        }

        return result;

    }

    /**
     * Builds and sends the REACHED request with the same properties and location handling as the
     * no-show request. The reply text goes to resultReached.
     */
    public void postReachedLocationEvent(String vehNo, String cmd, String empId) {
        String METHOD_NAME = "TMSCaptureEmpReach";
        resultReached = "";

        if (URL != null && URL.length() == 0) {
            return;

        }

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        String sess = "" + (sessionRandom.nextInt(9000) + 1000);

        TrippleDes mdes = null;
        try {
            mdes = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signed string for this request, e.g. "V1|TMSCaptureEmpReach|4821".
        String att = vehNo + "|" + METHOD_NAME + "|" + sess;

        // using triple des for integrating security into project
        String encryptedattstring = mdes.encrypt(att);

        // In developer mode the plain and encrypted signature strings are logged, and the next
        // block logs the decrypted string as well.
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("TrippleDes", "encrypt string : " + vehNo + "|" + METHOD_NAME + "|" + sess + " to " + encryptedattstring);
        }

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("TrippleDes", "decrypt String : " + encryptedattstring + " to " + mdes.decrypt(encryptedattstring));
        }

        PropertyInfo pi = new PropertyInfo();
        pi = new PropertyInfo();
        pi.setName("SESSION_ID");
        pi.setValue(sess);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("SIGNATURE_KEY");
        pi.setValue(encryptedattstring);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("VehNo");
        pi.setValue(vehNo);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("TripID");
        pi.setValue(ViewsContainer.tripInfoList.getTripInofList().get(0).getRouteNo());
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("EmpID");
        pi.setValue(empId);
        pi.setType(String.class);
        Request.addProperty(pi);

        // Same location refresh as the other event requests: only while Config.longitude is 0 and
        // a location permission is held, with GPS preferred over the network provider.
        if (Config.longitude == 0 && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            Location lastKnownLocationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastKnownLocationNW = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocationGPS != null) {
                Config.latitude = lastKnownLocationGPS.getLatitude();
                Config.longitude = lastKnownLocationGPS.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation gps Lat : " + lastKnownLocationGPS.getLatitude() + " Lng : " + lastKnownLocationGPS.getLongitude());
                }
            } else if (lastKnownLocationNW != null) {
                Config.latitude = lastKnownLocationNW.getLatitude();
                Config.longitude = lastKnownLocationNW.getLongitude();
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("GPS-TRACKER", "LastKnwnLocation newtwork Lat : " + lastKnownLocationNW.getLatitude() + " Lng : " + lastKnownLocationNW.getLongitude());
                }
            } else {
                Log.e("GPS-TRACKER", "LastKnwnLocation Null");
            }
        }

        pi = new PropertyInfo();
        pi.setName("XVal");
        pi.setValue("" + Config.latitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("YVal");
        pi.setValue("" + Config.longitude);
        pi.setType(String.class);
        Request.addProperty(pi);

        // Using simple serilization
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            // Invoking the webserive
            androidHttpTransport.debug = true;
            // Uses the full reached action constant, which matches NAMESPACE + "/" +
            // TMSCaptureEmpReach.
            androidHttpTransport.call(SOAP_ACTION_REACHED, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Reached", "Input : " + Request + "\nResult : " + response.toString());
            }

            resultReached = response.toString();

        } catch (Exception exception) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Reached Result", "Exception" + exception);
            }
            // A host-resolution failure also posts NetworkMsg(true). The toast with the exception
            // text is shown in every failure case.
            if (exception.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
                EventBus.getDefault().post(new NetworkMsg(true));
            }
            showToast("Save Reached Exception = " + exception);
        }

    }

    /**
     * Safe to call from doInBackground because the toast is posted with runOnUiThread. It does
     * nothing when mContext is null or the message is empty, and it requires mContext to be an
     * Activity.
     */
    private void showToast(final String msg) {
        if (mContext == null) {
            return;
        }

        if (msg.length() == 0) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Thin wrapper over NetConnectionUtil.checkInternetConenction. Callers use it to stop before
     * starting a task or opening a dialog when there is no connection.
     */
    private boolean checkNetworkConnection(Context context) {
        boolean isConnected = false;
        if (NetConnectionUtil.checkInternetConenction(context)) {
            isConnected = true;
        }
        return isConnected;
    }
}
