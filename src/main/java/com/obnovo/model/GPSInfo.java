package com.obnovo.model;

import java.util.Date;

public class GPSInfo
{
    public static double CURRENT_LANGITUDE;
    public static double CURRENT_LATTITUDE;
    public static double CURRENT_SPEED;
    public static Date TIME_STAMP;
    public static double HEADING;
    public static String employeeID;
    public static String tripID;
}
