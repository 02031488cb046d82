package com.obnovo.systeminfo;

import android.content.Context;

/**
 * The device's current figures, written by the location services and read by the screens.
 */
public class Config {

    public static double latitude;
    public static double longitude;
    public static float speed;
    public static String timeStamp;

    public static int battery_level;
    public static int battery_scale;
    public static int battery_status;
    public static int battery_isCharging;
    public static int signal_strength;

    public static long timecount;

    public static String office_lat;
    public static String office_lng;

    public static boolean isAppStarted;
    public static Context context;
}
