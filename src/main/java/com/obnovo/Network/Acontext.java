package com.obnovo.Network;

import android.content.Context;

/**
 * Holds the context of the screen that set it last.
 */
public class Acontext {

    private static Context c;

    public static void setC(Context context) {
        c = context;
    }

    public static Context getC() {
        return c;
    }
}
