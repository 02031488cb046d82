/*
 * Static fields hold the latest position, speed, heading, timestamp, and employee and trip IDs,
 * shared across the whole process.
 */
package com.obnovo.model;

import java.util.Date;

public class GPSInfo
{
    public static double CURRENT_LONGITUDE;
    public static double CURRENT_LATITUDE;
    public static double CURRENT_SPEED;
    public static Date TIME_STAMP;
    public static double HEADING;
    public static String employeeID;
    public static String tripID;
}
