/*
 * Small helpers: showToast passes straight to CommonAlertDialogUtils, and getTabs builds the
 * landing tab titles.
 */
package com.obnovo.utils;

import android.content.Context;

import com.obnovo.AppConstants;

import java.util.Arrays;
import java.util.List;

public class AppUtils {

    public static void showToast(Context context, String msg) {
        CommonAlertDialogUtils.showToast(context, msg);
    }

    /**
     * The landing tab titles, each at the position of its fragment in AppConstants.
     */
    public static List<String> getTabs() {
        // Sized four, so the four AppConstants positions must be distinct values 0 to 3, or a slot
        // stays null or the index throws.
        String[] tabs = new String[4];
        tabs[AppConstants.FRAGMENT_TRIPS] = "TRIPS";
        tabs[AppConstants.FRAGMENT_NAVIGATION] = "NAVIGATION";
        tabs[AppConstants.FRAGMENT_MORE] = "MORE";
        tabs[AppConstants.FRAGMENT_SYSTEMINFO] = "SYSTEM INFO";
        return Arrays.asList(tabs);
    }
}
