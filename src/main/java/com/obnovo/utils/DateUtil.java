/*
 * Static helpers that format the current moment, reformat server date strings, compare date or
 * month strings and convert 12-hour times to 24-hour times, all built on SimpleDateFormat. Every
 * formatter is created inside the method that uses it, so none is shared between calls or threads.
 * The current-time and server-string helpers are pinned to the Asia/Calcutta zone, while the
 * comparison helpers parse in the device's default zone. Most diagnostic output appears only when
 * ConstVariableIC.modeofdev equals "Y".
 */
package com.obnovo.utils;

import android.util.Log;

import com.obnovo.model.ConstVariableIC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    final String TAG = "Fleet-TMS";

    /**
     * Sample run: reformats "01/14/2016 07:00:00 AM" through getDateTime and, in dev mode, prints
     * "14/01/2016 07:00 AM".
     */
    public static void main(String args[]) {
        String date = getDateTime("01/14/2016 07:00:00 AM");
        if (ConstVariableIC.modeofdev.equals("Y")) {
            System.out.println(" output Date " + date);
        }
    }

    /**
     * Returns the present moment as dd-MM-yyyy with 24-hour time in the Asia/Calcutta zone,
     * whatever the device zone, e.g. "14-01-2016 19:05:09". If formatting throws, the empty string
     * is returned.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat df;
        String formattedDate = "";
        try {
            Date now = new Date();
            df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            formattedDate = df.format(now);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Current Date Time ISD", "" + formattedDate);
            }
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Current Date Time ISD", "Exception during timeZone  " + e.getMessage());
            }
        }
        return formattedDate;
    }

    /**
     * Same as getCurrentDateTime, but with 12-hour time, an AM/PM marker and no seconds, e.g.
     * "14-01-2016 07:05 PM". The marker text follows the device locale because no Locale is
     * passed.
     */
    public static String getCurrentDateTimeDMYAmPm() {
        SimpleDateFormat df;
        String formattedDate = "";
        try {
            Date now = new Date();
            df = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            formattedDate = df.format(now);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Current Time DMYAmPm", "" + formattedDate);
            }
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Current Time DMYAmPm", "Exception during timeZone  " + e.getMessage());
            }
        }
        return formattedDate;
    }

    /**
     * Keeps only the clock part. The full date-time string is split on whitespace and the second
     * token is kept, so "14-01-2016 19:05:09" yields "19:05:09". On failure the result is the
     * empty string.
     */
    public static String getCurrentTime() {
        SimpleDateFormat df;
        String formattedDate = "";
        try {
            Date now = new Date();
            df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            formattedDate = df.format(now);
            String[] timeOnly = formattedDate.split("\\s+");
            formattedDate = timeOnly[1];
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println("Current Time ISD  " + formattedDate);
            }
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println(" Exception during timeZone  " + e.getMessage());
            }
        }
        return formattedDate;
    }

    /**
     * Both strings must be HH:mm:ss. A ParseException is rethrown unchecked, so bad input reaches
     * the caller instead of giving 0. Both values parse onto the same epoch day in the default
     * zone, so only the clock times matter.
     */
    public static long get24HrFormat2TimeDifference(String time1, String time2) {
        long minutes = 0;
        SimpleDateFormat d = new SimpleDateFormat("HH:mm:ss");
        Date d1 = null;
        try {
            d1 = d.parse(time1);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        Date d2 = null;
        try {
            d2 = d.parse(time2);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        long difference = d2.getTime() - d1.getTime();
        // Whole minutes of the gap. 10:00:00 to 10:01:30 is 90000 ms, which gives 1. If time2 is
        // earlier, the result is negative.
        minutes = difference / (60 * 1000);
        return minutes;
    }

    /**
     * Converts a server string in MM/dd/yyyy hh:mm:ss a to dd/MM/yyyy hh:mm a, so "01/14/2016
     * 07:00:00 AM" becomes "14/01/2016 07:00 AM". The parser and the printer share one zone, so
     * the wall-clock time is kept, only the layout changes and the seconds are dropped.
     * Unparseable input returns the empty string.
     */
    public static String getDateTime(String dateTimeFromServer) {
        Date date = null;
        SimpleDateFormat sdf;
        TimeZone tz;
        String formattedDate = "";
        try {
            // Locale.ENGLISH lets the AM/PM marker parse as "AM" or "PM" whatever the device
            // language is.
            sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
            tz = TimeZone.getTimeZone("Asia/Calcutta");
            sdf.setTimeZone(tz);
            date = sdf.parse(dateTimeFromServer);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
            sdf2.setTimeZone(tz);
            formattedDate = sdf2.format(date);
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println("date output : " + formattedDate.toString());
            }
        } catch (Exception e) {
            if (ConstVariableIC.modeofdev.equals("Y")) {
                System.out.println(" Exception during timeZone  " + e.getMessage());
            }
        }
        return formattedDate;
    }


    /**
     * Today's date in the device default zone as MM/dd/yyyy, e.g. "01/14/2016".
     */
    public static String getTodayDateMDY() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        Calendar now = Calendar.getInstance();
        now = new GregorianCalendar();
        now.add(Calendar.DATE, 0);

        return sdf.format(now.getTime());
    }

    /**
     * True when the end date falls on or after the start date. Both are MM/dd/yyyy strings parsed
     * at midnight in the default zone, so the comparison is by calendar day. ("01/14/2016",
     * "01/14/2016") and ("01/14/2016", "01/15/2016") give true, and ("01/15/2016", "01/14/2016")
     * gives false.
     */
    public static boolean checkTwoDates(String sd, String ed) {
        String startDate = sd;
        String endDate = ed;
        // The formatter is lenient by default, so an out-of-range field rolls over: "13/01/2016"
        // parses as January 1, 2017.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date dobj = null;
        Date eobj = null;
        try {
            dobj = sdf.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec = dobj.getTime();
        Date sDate = new Date(dateInMilliSec);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        try {
            eobj = sdf1.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec1 = eobj.getTime();
        Date eDate = new Date(dateInMilliSec1);

        Log.e("checkTwoDates", "sD:" + startDate + "eD:" + endDate + " af:" + eDate.after(sDate) + " eq:" + eDate.equals(sDate));
        if (eDate.after(sDate) || eDate.equals(sDate)) {
            return true;
        } else
            return false;
    }

    /**
     * True only when both MM/dd/yyyy strings name the same calendar day. Date.equals compares
     * millisecond values, and these match because both dates parse to midnight.
     */
    public static boolean checkTwoDatesForSameDate(String sd, String ed) {
        String startDate = sd;
        String endDate = ed;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date dobj = null;
        Date eobj = null;
        try {
            dobj = sdf.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec = dobj.getTime();
        Date sDate = new Date(dateInMilliSec);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        try {
            eobj = sdf1.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec1 = eobj.getTime();
        Date eDate = new Date(dateInMilliSec1);

        Log.e("check2DatesForSameDate", "sD:" + startDate + "eD:" + endDate + " eq:" + eDate.equals(sDate));
        if (eDate.equals(sDate)) {
            return true;
        } else
            return false;
    }

    /**
     * Strictly later, so an end on the same day as the start returns false, unlike checkTwoDates.
     */
    public static boolean checkTwoDatesForAfterDate(String sd, String ed) {
        String startDate = sd;
        String endDate = ed;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date dobj = null;
        Date eobj = null;
        try {
            dobj = sdf.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec = dobj.getTime();
        Date sDate = new Date(dateInMilliSec);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        try {
            eobj = sdf1.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec1 = eobj.getTime();
        Date eDate = new Date(dateInMilliSec1);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("check2DatesForAfterDate", "sD:" + startDate + "eD:" + endDate + " af:" + eDate.after(sDate) + " eq:" + eDate.equals(sDate));
        }
        if (eDate.after(sDate)) {
            return true;
        } else
            return false;
    }

    /**
     * Compares months given as MM/yyyy, each parsed to the first day of that month. ("02/2016",
     * "03/2016") is true and the same month twice is false. A later year wins whatever the months
     * are, so ("12/2015", "01/2016") is true.
     */
    public static boolean checkTwoMonthsForFutureOrNot(String sd, String ed) {

        String startDate = sd;
        String endDate = ed;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
        Date dobj = null;
        Date eobj = null;
        try {
            dobj = sdf.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec = dobj.getTime();
        Date sDate = new Date(dateInMilliSec);

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/yyyy");
        try {
            eobj = sdf1.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long dateInMilliSec1 = eobj.getTime();
        Date eDate = new Date(dateInMilliSec1);

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Month", "sD:" + startDate + "eD:" + endDate + " af:" + eDate.after(sDate) + " eq:" + eDate.equals(sDate));
        }

        if (eDate.after(sDate)) {
            return true;
        } else
            return false;
    }

    /**
     * Maps a full English month name to 1 through 12. Matching is case-sensitive, so "january" or
     * "Jan" returns 0. A null name throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static int getMonthNumber(String startMonth) {
        int monthNumber = 0;
        switch (startMonth) {
            case "January":
                monthNumber = 1;
                break;
            case "February":
                monthNumber = 2;
                break;
            case "March":
                monthNumber = 3;
                break;
            case "April":
                monthNumber = 4;
                break;
            case "May":
                monthNumber = 5;
                break;
            case "June":
                monthNumber = 6;
                break;
            case "July":
                monthNumber = 7;
                break;
            case "August":
                monthNumber = 8;
                break;
            case "September":
                monthNumber = 9;
                break;
            case "October":
                monthNumber = 10;
                break;
            case "November":
                monthNumber = 11;
                break;
            case "December":
                monthNumber = 12;
                break;
        }
        return monthNumber;
    }

    /**
     * Turns "07:30:00 PM" into "19:30".
     */
    public static String convert12To24(String time){
        String inputPattern = "hh:mm:ss a";
        String outputPattern = "HH:mm";
        // Only the parser needs Locale.ENGLISH, so "PM" is recognised in any device language. The
        // HH:mm output has no locale-dependent text.
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        Date date=null;
        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.e("convert12To24", "Time: "+time+" ConvrtdTime: "+outputFormat.format(date));
        return outputFormat.format(date);
    }

}
