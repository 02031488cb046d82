/*
 * Shows device and vehicle status: location, time, battery, charging state, signal and speed, all
 * read from static Config fields, plus the driver's name and mobile number from preferences. The
 * fragment is registered with EventBus from onStart until onDestroy. A DeviceInfoUpdate event with
 * the refresh flag, or any onResume, redraws everything through displayData.
 */
package com.obnovo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obnovo.R;
import com.obnovo.model.DeviceInfoUpdate;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class DeviceInfo extends Fragment {
    final String TAG = "Commute DeviceInfo";
    private Context context;
    private EventBus bus = EventBus.getDefault();
    private CommonSharedPreferences preferenceManager;

    public static DeviceInfo newInstance() {
        return new DeviceInfo();
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        preferenceManager = new CommonSharedPreferences(this.context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_system_info2, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Publishes the activity's base context in the static Config.context.
        Config.context = getActivity().getBaseContext();
        // Views are found through the activity's hierarchy, which contains this fragment's
        // inflated layout once it is attached.
        tv_drivername = (TextView) getActivity().findViewById(R.id.tv_drivername);
        tv_mobileno = (TextView) getActivity().findViewById(R.id.tv_mobileno);
        vehicleNumber = (TextView) getActivity().findViewById(R.id.text_vec_no);
        latitude = (TextView) getActivity().findViewById(R.id.latitudeID);
        longitude = (TextView) getActivity().findViewById(R.id.longitudeID);
        timeStamp = (TextView) getActivity().findViewById(R.id.timeStampID);
        batteryLevel = (TextView) getActivity().findViewById(R.id.batteryLevelID);
        battery_isCharging = (TextView) getActivity().findViewById(R.id.isChargingID);
        signalStrength = (TextView) getActivity().findViewById(R.id.signalID);
        vehicleSpeed = (TextView) getActivity().findViewById(R.id.speedtView);
        vehicleNumber.setText(PreferenceUtils.getVehicleNumber(getActivity().getBaseContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart from registering the fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        displayData();
        Toast.makeText(getActivity(), "One Moment Please. Fetching Latest Data.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering only here keeps events arriving from onStart until the fragment is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    /**
     * EventBus 2 delivers events to methods named onEvent by their parameter type. Only events
     * with the refresh flag set trigger a redraw.
     */
    public void onEvent(DeviceInfoUpdate event) {
        if (event != null && event.isRefresh()) {
            displayData();
        }
    }
    private TextView tv_drivername, tv_mobileno, vehicleNumber, latitude, longitude, timeStamp, batteryLevel, signalStrength, battery_isCharging, vehicleSpeed;
    /**
     * Stamps Config.timeStamp with the current date-time before showing it, and resets
     * Config.timecount to now on every call.
     */
    public void displayData() {
        Config.timeStamp = DateUtil.getCurrentDateTime();
        latitude.setText("" + Config.latitude);
        longitude.setText("" + Config.longitude);
        long cTime = System.currentTimeMillis();
        long diff = (cTime - Config.timecount) / 1000;
        long t_diff = Config.timecount;
        timeStamp.setText(Config.timeStamp);
        Config.timecount = System.currentTimeMillis();
        batteryLevel.setText("" + Config.battery_level);
        String isCharging = "NO";
        // Charging states 1 and 2 count as charging, except at 100 percent, which is shown as
        // "NO".
        if (Config.battery_isCharging == 1 || Config.battery_isCharging == 2) {
            isCharging = "YES";
            if (Config.battery_level == 100) {
                isCharging = "NO";
            }
        } else {
            isCharging = "NO";
        }
        battery_isCharging.setText(isCharging);
        signalStrength.setText("" + Config.signal_strength);
        double speed = Config.speed;
        // Speeds below 1 show as "0", and others show one decimal place, so 12.34 becomes "12.3".
        if (speed < 1) {
            speed = 0;
        }
        String speedText = "0";
        if (speed >= 1) {
            speedText = String.format("%.1f", speed);
        } else {
            speedText = "0";
        }
        vehicleSpeed.setText(speedText);
        // The driver lines are set only when preferences exist, that is, after onAttach has run.
        if (preferenceManager != null) {
            tv_drivername.setText("Driver Name      " + preferenceManager.getDriverName());
            tv_mobileno.setText("Mobile No          " + preferenceManager.getDriverMobileNumber());
        }
    }
}
