/*
 * Shows driver, vehicle and device figures on an inflated layout: driver name and mobile come from
 * CommonSharedPreferences, the vehicle number from PreferenceUtils, and location, time, battery,
 * charging, signal and speed from the static fields of Config. While resumed, the fragment is
 * registered on the default EventBus, and a DeviceInfoUpdate with refresh set redraws the figures
 * on the UI thread. onResume also redraws once, so figures that changed while paused appear.
 * displayData is the only method that writes the views.
 */
package com.obnovo.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovo.R;
import com.obnovo.model.DeviceInfoUpdate;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * Landing tab SYSTEM INFO: the device's figures from Config (location, time, battery, charging,
 * signal, speed), refreshed on DeviceInfoUpdate.
 */
public class FragmentSystemInfo extends Fragment {

    /**
     * Set in onCreateView and searched by setText. displayData returns early while this is null.
     */
    private View rootView;

    public static FragmentSystemInfo newInstance() {
        return new FragmentSystemInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_system_info2, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus refuses a second registration of the same subscriber, so the check keeps a
        // repeated onResume from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Updates posted while paused were not received, so the figures are read again on every
        // resume.
        displayData();
    }

    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    /**
     * EventBus finds this handler by its name and may call it off the main thread, so the redraw
     * is posted to the UI thread. Updates with refresh false, and any that arrive after the
     * fragment has left its activity, are dropped.
     */
    public void onEvent(DeviceInfoUpdate deviceInfoUpdate) {
        Activity activity = getActivity();
        if (deviceInfoUpdate != null && deviceInfoUpdate.isRefresh() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            });
        }
    }

    private void displayData() {
        // Before onCreateView there are no views to fill. After detach there is no context for the
        // preferences, so either case does nothing.
        if (rootView == null || getActivity() == null) {
            return;
        }
        CommonSharedPreferences preferences = new CommonSharedPreferences(getActivity());
        setText(R.id.tv_drivername, "Driver Name      " + preferences.getDriverName());
        setText(R.id.tv_mobileno, "Mobile No          " + preferences.getDriverMobileNumber());
        setText(R.id.text_vec_no, PreferenceUtils.getVehicleNumber(getActivity()));
        setText(R.id.latitudeID, "" + Config.latitude);
        setText(R.id.longitudeID, "" + Config.longitude);
        setText(R.id.timeStampID, Config.timeStamp);
        // The numeric fields are turned into text by string concatenation, e.g. a battery level of
        // 77 shows as "77".
        setText(R.id.batteryLevelID, "" + Config.battery_level);
        // 1 or 2 is charging (as DeviceInfo reads it), except at a full battery.
        boolean charging = (Config.battery_isCharging == 1 || Config.battery_isCharging == 2) && Config.battery_level != 100;
        setText(R.id.isChargingID, charging ? "YES" : "NO");
        setText(R.id.signalID, "" + Config.signal_strength);
        // Speeds under 1 show as "0"; others get one decimal, e.g. 12.36 becomes "12.4". The
        // default locale decides the decimal mark.
        setText(R.id.speedtView, Config.speed >= 1 ? String.format("%.1f", Config.speed) : "0");
    }

    /**
     * An id missing from the inflated layout is skipped, so a layout without one of these fields
     * still displays the rest.
     */
    private void setText(int id, String text) {
        TextView textView = (TextView) rootView.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
