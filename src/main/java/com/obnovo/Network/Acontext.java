package com.obnovo.Network;

import android.content.Context;

/**
 * Holds the context of the screen that set it last.
 */
public class Acontext {

    private static Context context;

    public static void setContext(Context context) {
        Acontext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
