/*
 * Builds its view in code as a single LOGIN button that starts LoginActivity, using the platform
 * android.app.Fragment instead of the androidx one.
 */
package com.obnovo.views.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnovo.views.activity.LoginActivity;

/**
 * A button that opens the login screen.
 */
public class FragmentLogin extends Fragment {

    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button is the whole view, so no layout resource is inflated.
        Button login = new Button(getActivity());
        login.setText("LOGIN");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built at click time from the activity the fragment is attached to
                // then.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return login;
    }
}
