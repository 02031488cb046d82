/*
 * Builds the trips screen: a ViewPager filled by MyTripsAdapter, with a TabLayout bound to it.
 */
package com.obnovo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnovo.R;
import com.obnovo.views.adapters.MyTripsAdapter;

/**
 * My trips: the tabs of R.array.my_tabs (upcoming, completed) over MyTripsAdapter's pages.
 */
public class MyTrips extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_my_trips, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.new_my_trips_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        pager.setAdapter(new MyTripsAdapter(getChildFragmentManager(), getContext()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.new_my_trips_tabs);
        // Tab titles come from the adapter, so this has to run after setAdapter.
        tabLayout.setupWithViewPager(pager);
        return view;
    }
}
