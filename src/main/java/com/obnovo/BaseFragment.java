package com.obnovo;

import android.app.Fragment;

/**
 * The base of the landing screen's pages (android.app fragments, as LandingPagerAdapter serves).
 */
public class BaseFragment extends Fragment {
}
