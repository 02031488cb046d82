/*
 * Supplies the two pages of a ViewPager, with position 0 giving UpcomingTrips and position 1
 * giving CompletedTrips, and takes the tab titles from the my_tabs string array.
 */
package com.obnovo.views.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obnovo.R;
import com.obnovo.views.CompletedTrips;
import com.obnovo.views.UpcomingTrips;

public class MyTripsAdapter extends FragmentStatePagerAdapter {

    private CharSequence[] tabs;
    private Context context;

    public MyTripsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Titles are read once here, and getPageTitle indexes this array, so my_tabs needs at
        // least getCount() entries.
        tabs = context.getResources().getStringArray(R.array.my_tabs);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return UpcomingTrips.getInstance();
            case 1:
                return CompletedTrips.getInstance();
            default:
                // Not reached while getCount stays at 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
