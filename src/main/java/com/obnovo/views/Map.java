/*
 * Shows a car marker on a Google map at the location held in Config's static latitude and
 * longitude, and keeps the camera on it. The map arrives later through onMapReady. New locations
 * arrive as CurrentMapLocation events on the default EventBus while the fragment is started.
 * onMapReady, those events and onStart all lead to showCar, which does nothing until the map
 * exists. The marker is made once per view and moved after that.
 */
package com.obnovo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnovo.R;
import com.obnovo.model.CurrentMapLocation;
import com.obnovo.systeminfo.Config;

import de.greenrobot.event.EventBus;

/**
 * "YOUR LOCATION": the map with the car where the device is, following each new location.
 * The title is posted by ViewsContainer when it shows this fragment.
 */
public class Map extends Fragment implements OnMapReadyCallback {

    /**
     * Passed with every camera move, so each location update resets the zoom to this level.
     */
    private static final float ZOOM_LEVEL = 14;

    private GoogleMap googleMap;
    private Marker carMarker;

    public Map() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_map, container, false);
        // The child manager is used because the map fragment sits inside this fragment's own
        // layout; getMapAsync later calls onMapReady on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.new_map);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check stops a second register call, which greenrobot EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Draws at once when the map is already ready, catching up on any location stored in
        // Config while the fragment was stopped.
        showCar();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing both makes showCar a no-op until the next onMapReady, and forces a new marker
        // because the old one belongs to the discarded map.
        googleMap = null;
        carMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        showCar();
    }

    public void onEvent(CurrentMapLocation currentMapLocation) {
        FragmentActivity activity = getActivity();
        // Events without createLocation are ignored, and so is any event that arrives once the
        // fragment has no activity.
        if (currentMapLocation != null && currentMapLocation.createLocation && activity != null) {
            // The event may come on the posting thread, but the map and marker must be changed on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCar();
                }
            });
        }
    }

    /** Puts the car at Config's location and the camera on it; nothing before the first fix. */
    private void showCar() {
        if (googleMap == null || (Config.latitude == 0 && Config.longitude == 0)) {
            return;
        }
        LatLng position = new LatLng(Config.latitude, Config.longitude);
        // First call per view adds a flat marker centred on the point, so the car image does not
        // sit above it.
        if (carMarker == null) {
            carMarker = googleMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_clr_car))
                    .anchor(0.5f, 0.5f)
                    .position(position));
        } else {
            carMarker.setPosition(position);
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
    }
}
