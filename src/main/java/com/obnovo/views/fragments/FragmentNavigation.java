package com.obnovo.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obnovo.views.Map;

/**
 * Landing tab NAVIGATION: the car on the map where the device is, shown by views.Map (an
 * androidx fragment, so it is placed in this page's frame through the activity's manager).
 */
public class FragmentNavigation extends Fragment {

    private FrameLayout mapFrame;
    private String mapTag;

    public static FragmentNavigation newInstance() {
        return new FragmentNavigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapFrame = new FrameLayout(getActivity());
        mapFrame.setId(View.generateViewId());
        mapTag = "navigation_map_" + mapFrame.getId();
        return mapFrame;
    }

    @Override
    public void onStart() {
        super.onStart();
        // By now this page's view is in the pager, so the activity's manager can find the frame.
        FragmentManager manager = supportManager();
        if (manager != null && manager.findFragmentByTag(mapTag) == null) {
            manager.beginTransaction().replace(mapFrame.getId(), new Map(), mapTag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        FragmentManager manager = supportManager();
        if (manager != null && !manager.isDestroyed()) {
            androidx.fragment.app.Fragment map = manager.findFragmentByTag(mapTag);
            if (map != null) {
                manager.beginTransaction().remove(map).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }

    private FragmentManager supportManager() {
        Activity activity = getActivity();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }
}
