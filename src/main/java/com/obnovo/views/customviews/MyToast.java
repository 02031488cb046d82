package com.obnovo.views.customviews;

import android.content.Context;

import com.obnovo.utils.CommonAlertDialogUtils;

/**
 * Shows a toast with the context given to the last constructed MyToast.
 */
public class MyToast {

    private static Context context;

    public MyToast(Context context) {
        MyToast.context = context;
    }

    public static void showToastMethod(String msg) {
        CommonAlertDialogUtils.showToast(context, msg);
    }
}
