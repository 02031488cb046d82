/*
 * Supplies the landing screen's pages as framework fragments, with the page count and titles both
 * taken from AppUtils.getTabs().
 */
package com.obnovo.views.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import com.obnovo.utils.AppUtils;
import com.obnovo.views.fragments.FragmentLogin;
import com.obnovo.views.fragments.FragmentNavigation;
import com.obnovo.views.fragments.FragmentRegister;
import com.obnovo.views.fragments.FragmentSystemInfo;
import com.obnovo.views.fragments.FragmentTripdetails;
import com.obnovo.views.fragments.FragmentTrips;

public class LandingPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public LandingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3, 5 and 6 each build a new fragment through its newInstance; position 4
        // and any other position return null.
        switch (position) {
            case 0:
                return FragmentTrips.newInstance();
            case 1:
                return FragmentNavigation.newInstance();
            case 2:
                return FragmentTripdetails.newInstance();
            case 3:
                return FragmentSystemInfo.newInstance();
            case 5:
                return FragmentRegister.newInstance();
            case 6:
                return FragmentLogin.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The page count and the titles come from the same tab list, so page i is titled with the
        // list's entry i and must be below its size.
        return AppUtils.getTabs().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtils.getTabs().get(position);
    }
}
