/*
 * Shows an incoming trip offer and reports the driver's answer. Route number, date and time,
 * employee count, direction and the from and to places come from the fragment arguments into the
 * layout while a looping alert sound plays. The player is built in onAttach, started on each
 * onResume, and stopped and released by either button or by onDestroy. Accept posts
 * AcceptTripClick(true, false, route) and Not now posts AcceptTripClick(false, true, route) on the
 * default EventBus.
 */
package com.obnovo.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovo.R;
import com.obnovo.model.AcceptTripClick;

import de.greenrobot.event.EventBus;

public class AcceptTrip extends Fragment {

    private Context context;
    /**
     * Read from the "routeNo" argument and carried in both button events; it stays null when the
     * fragment had no arguments.
     */
    private String routeNumber;
    /**
     * Null after stopPlayer, which makes later startPlayer and stopPlayer calls do nothing.
     */
    private MediaPlayer mPlayer;

    public AcceptTrip() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        createPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accept_trip, container, false);
        TextView dateAndTime = (TextView) view.findViewById(R.id.date_and_time);
        TextView employeeCountTotal = (TextView) view.findViewById(R.id.emptotal);
        TextView area = (TextView) view.findViewById(R.id.area);
        TextView pickordropLabel = (TextView) view.findViewById(R.id.pickordropLabel);
        TextView pickordropAddress = (TextView) view.findViewById(R.id.pickordropAddress);
        Bundle args = getArguments();
        if(args != null) {
            routeNumber = args.getString("routeNo");
            dateAndTime.setText(args.getString("dateAndTime"));
            employeeCountTotal.setText(args.getString("empSize"));
            // A missing key gives null from getString, so the label then reads "DIRECTION : null";
            // the FROM and TO lines behave the same way.
            pickordropLabel.setText("DIRECTION : " + args.getString("pickordropLabel"));
            area.setText("FROM \n\n" + args.getString("fromLocation"));
            pickordropAddress.setText("TO \n\n" + args.getString("toLocation"));
        }
        Button btnAccept = (Button) view.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer();
                EventBus.getDefault().post(new AcceptTripClick(true,false,routeNumber));
            }
        });

        Button btnNot = (Button) view.findViewById(R.id.btn_notnow);
        btnNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer();
                EventBus.getDefault().post(new AcceptTripClick(false,true,routeNumber));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but once a button or onDestroy has released the player, the sound
        // stays off.
        startPlayer();
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    private void createPlayer() {
        mPlayer = MediaPlayer.create(context, R.raw.newtrip);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mPlayer.prepare();
        }
        catch(Exception e) {

        }
        // Looping keeps the alert sounding until a button press or onDestroy stops it.
        mPlayer.setLooping(true);
    }

    private void startPlayer() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.start();
    }

    /**
     * The player is released after stop, and nulling it makes a repeat call, such as a button
     * press followed by onDestroy, return early.
     */
    private void stopPlayer() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

}
