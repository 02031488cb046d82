/*
 * Builds a vertical layout in code. It shows the saved vehicle number and driver name, or NOT
 * REGISTERED, and below that a REGISTER button that opens RegistrationActivity.
 */
package com.obnovo.views.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.activity.RegistrationActivity;

/**
 * The registered vehicle and driver, and a button that opens the registration.
 */
public class FragmentRegister extends Fragment {

    public static FragmentRegister newInstance() {
        return new FragmentRegister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        CommonSharedPreferences preferences = new CommonSharedPreferences(getActivity());
        // Only a null vehicle number counts as not registered; the driver name is read only when a
        // vehicle number exists.
        String vehicle = PreferenceUtils.getVehicleNumber(getActivity());

        TextView registered = new TextView(getActivity());
        // The text is set only when the view is created, so changes saved in RegistrationActivity
        // show only once this view is rebuilt.
        registered.setText(vehicle == null ? "NOT REGISTERED"
                : "Vehicle No  " + vehicle + "\nDriver Name  " + preferences.getDriverName());
        root.addView(registered);

        Button register = new Button(getActivity());
        register.setText("REGISTER");
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RegistrationActivity.class));
            }
        });
        // The button comes after the status text, so it sits below it in the vertical layout.
        root.addView(register);
        return root;
    }
}
