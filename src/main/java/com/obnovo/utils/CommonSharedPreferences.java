/*
 * Stores the app's driver, vehicle, trip and shuttle settings in one private SharedPreferences
 * file. Each setter writes a single key with apply, and each getter reads it back with a default
 * when the key is absent. Most values are strings, including yes/no and on/off flags held as text
 * in differing vocabularies; two flags are booleans. Delivery points are kept as one
 * Gson-serialized JSON list that grows on each set until it is cleared. Every instance opens the
 * same file name, so all instances see the same data.
 */
package com.obnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnovo.model.DeliveryPoints;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommonSharedPreferences {

    /**
     * Kept only to open the preferences file in the constructor.
     */
    private Context context;
    /**
     * Changing this name would point every instance at a new, empty file and leave stored values
     * behind.
     */
    private static final String SPNAME = "PROFICIO-Driver-App";
    /**
     * The string values of these constants are the persisted key names; renaming the constants is
     * harmless, but changing their values loses data already saved under the old key.
     */
    private static final String KEY_CLIENT_IMG_URL = "IMG_URL";
    private static final String KEY_DRIVER_NUMBER = "DriverMobileNumber";

    // SharedPreferences Key for Security Image Flag
    private static final String KEY_NEED_SECURITY_IMG_YES_NO = "SecurityImageFlag";
    // SharedPreferences Key for Metro Shuttle
    private static final String KEY_MS_NEED_MS_NO_YES = "MetroShuttle";  // Value Y or N
    private static final String KEY_MS_NEED_PAX_ADD = "PaxAdd";  // Value Y or N
    private static final String KEY_MS_ON_DUTY = "MetroShuttleDuty";  // Value ON or OFF
    private static final String KEY_MS_CURRENT_BTN = "MetroShuttleCurrentBtn";  //START or END

    /**
     * Seat counts are kept as strings defaulting to "0"; callers parse them.
     */
    private static final String KEY_MS_SEAT_OCCUPIED = "MetroShuttleSeatOccupied";
    private static final String KEY_MS_TOTAL_SEAT = "MetroShuttleTotalSeat";
    private static final String KEY_MS_SOURCE_PREVIOUS = "MetroShuttleAtLocation";
    private static final String KEY_MS_SOURCE_PREVIOUS_ID = "MetroShuttleAtLocationId";
    private static final String KEY_MS_TRIPID = "MSTripID";

    private SharedPreferences preferences;
    private static final String KEY_clientCode = "clientCode";
    private static final String KEY_CLIENTURL = "clientURL";
    private static final String KEY_VEHICLETYPE = "VehicleType";
    private static final String KEY_VEHICLENUMBER = "VehicleNumber";
    private static final String KEY_IMEINUMBER = "ImeiNumber";
    private static final String KEY_FCMTOKENHERE = "setFcmToken";
    private static final String KEY_DELIVERYPOINTS = "deliveryPoints";
    private static final String KEY_TRIPACCEPTED = "TripAccepted";
    private static final String KEY_TRIPRESPONSE = "TripResponseStr";
    private static final String KEY_ROUTENUMBER = "RouteNoStr";
    private static final String KEY_DRIVERNAME = "DriverName";
    private static final String KEY_HELPDESKNUMBER = "HelpDeskNumber";
    private static final String KEY_NOTNOW = "NotNow";
    private static final String KEY_EMPLOYEE_ID_DISPLAY = "EmployeeIDDisplay";
    private static final String KEY_TOLL_DISPLAY = "TOllCaptureDisplay";
    private static final String KEY_ISAPP_INSTALLED = "AppInstalled";
    private static final String KEY_SPEED_ALERT_NEED = "SpeedAlertCapture";
    private static final String KEY_CAB_PHOTO_CAPTURE = "CabPhotoCapture";
    private static final String KEY_DEVICE_DETAILS= "DeviceDetails";

    private static final String KEY_TRIP_STARTED_TIME= "StartedTime";



    public CommonSharedPreferences(Context context) {
        this.context = context;
        // The constructor dereferences the context, so it must be non-null. MODE_PRIVATE keeps the
        // file readable only by this app.
        preferences = this.context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
    }

    public void setClientImgUrl(String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right afterwards already sees the new value.
        preferences.edit().putString(KEY_CLIENT_IMG_URL, value).apply();
    }

    public String getClientImgUrl() {
        // Absence is reported as "EMPTY", not "", so callers must test for that text; getFcmToken
        // uses the same sentinel.
        return preferences.getString(KEY_CLIENT_IMG_URL, "EMPTY");
    }

    public void setDriverMobileNumber(String value) {
        preferences.edit().putString(KEY_DRIVER_NUMBER, value).apply();
    }

    public String getDriverMobileNumber() {
        return preferences.getString(KEY_DRIVER_NUMBER, "");
    }

    public void setDriverName(String value) {
        preferences.edit().putString(KEY_DRIVERNAME, value).apply();
    }

    public String getDriverName() {
        return preferences.getString(KEY_DRIVERNAME, "");
    }


    public void setClientCode(String value) {
        preferences.edit().putString(KEY_clientCode, value).apply();
    }

    public String getClientCode() {
        return preferences.getString(KEY_clientCode, "");
    }

    public void setClientURL(String value) {
        preferences.edit().putString(KEY_CLIENTURL, value).apply();
    }

    public String getClientURL() {
        return preferences.getString(KEY_CLIENTURL, "");
    }

    public void setVehicleType(String value) {
        preferences.edit().putString(KEY_VEHICLETYPE, value).apply();
    }

    public String getVehicleType() {
        return preferences.getString(KEY_VEHICLETYPE, "");
    }

    public void setVehicleNumber(String value) {
        preferences.edit().putString(KEY_VEHICLENUMBER, value).apply();
    }

    public String getVehicleNumber() {
        return preferences.getString(KEY_VEHICLENUMBER, "");
    }

    public void setImeiNumber(String value) {
        preferences.edit().putString(KEY_IMEINUMBER, value).apply();
    }

    public String getImeiNumber() {
        return preferences.getString(KEY_IMEINUMBER, "");
    }

    /**
     * New points are appended to the stored list rather than replacing it. For example, 2 stored
     * plus 3 given leaves 5, and duplicates are kept. Call clearDeliveryPoints first to replace
     * the list.
     */
    public void setDeliveryPoints(ArrayList<DeliveryPoints> myList) {
        Gson gson = new Gson();
        ArrayList<DeliveryPoints> tempList = new ArrayList<>();
        ArrayList<DeliveryPoints> deliveryList = getDeliveryPoints();
        // The null check covers the list read back after clearDeliveryPoints.
        if (deliveryList != null && deliveryList.size() > 0) {
            tempList.addAll(deliveryList);
            tempList.addAll(myList);
        } else {
            tempList.addAll(myList);
        }
        // The whole merged list is re-serialized on every call, so each write grows with the
        // list's length.
        String json = gson.toJson(tempList);
        preferences.edit().putString(KEY_DELIVERYPOINTS, json).apply();
    }

    public ArrayList<DeliveryPoints> getDeliveryPoints() {
        ArrayList<DeliveryPoints> tempList;
        Gson gson = new Gson();
        // A missing key yields null, and an empty string is caught by the length check; both give
        // an empty list.
        String json = preferences.getString(KEY_DELIVERYPOINTS, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DeliveryPoints objects for each element.
        Type type = new TypeToken<List<DeliveryPoints>>() {
        }.getType();
        if (json != null && json.length() > 0) {
            tempList = gson.fromJson(json, type);
        } else {
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    public void clearDeliveryPoints() {
        Gson gson = new Gson();
        ArrayList<DeliveryPoints> tempList = null;
        // Gson serializes null as the text "null", which passes the length check in
        // getDeliveryPoints and parses back to null. After a clear, getDeliveryPoints therefore
        // returns null, and callers must allow for that, as setDeliveryPoints does.
        String json = gson.toJson(tempList);
        preferences.edit().putString(KEY_DELIVERYPOINTS, json).apply();
    }


    public void setNotNow(boolean isIt) {
        preferences.edit().putBoolean(KEY_NOTNOW, isIt).apply();
    }

    public boolean getNotNow() {
        // Defaults to false until setNotNow stores a value.
        return preferences.getBoolean(KEY_NOTNOW, false);
    }

    public void setTripAccepted(boolean isIt) {
        preferences.edit().putBoolean(KEY_TRIPACCEPTED, isIt).apply();
    }

    public boolean getTripAccepted() {
        return preferences.getBoolean(KEY_TRIPACCEPTED, false);
    }

    public void setHelpDeskNumber(String value) {
        preferences.edit().putString(KEY_HELPDESKNUMBER, value).apply();
    }

    public String getHelpDeskNumber() {
        return preferences.getString(KEY_HELPDESKNUMBER, "");
    }

    public void setFcmToken(String value) {
        preferences.edit().putString(KEY_FCMTOKENHERE, value).apply();
    }

    public String getFcmToken() {
        return preferences.getString(KEY_FCMTOKENHERE, "EMPTY");
    }


    public void setTripResponseStr(String value) {
        preferences.edit().putString(KEY_TRIPRESPONSE, value).apply();
    }

    public String getTripResponseStr() {
        // The default is a JSON object with a NoData key, so callers can parse it as JSON even
        // when no trip response was stored.
        return preferences.getString(KEY_TRIPRESPONSE, "{\"NoData\":\"NoData\"}");
    }


    public void setTripRouteId(String value) {
        preferences.edit().putString(KEY_ROUTENUMBER, value).apply();
    }

    public String getTripRouteId() {
        return preferences.getString(KEY_ROUTENUMBER, "");
    }

    public void setTripEmployeeIDDisplay(String value) {
        preferences.edit().putString(KEY_EMPLOYEE_ID_DISPLAY, value).apply();
    }

    public String getTripEmployeeIDDisplay() {
        // This flag defaults to "YES", while the toll, speed-alert and cab-photo flags default to
        // "NO". Callers must compare against the YES/NO vocabulary here, not Y/N.
        return preferences.getString(KEY_EMPLOYEE_ID_DISPLAY, "YES");
    }


    public void setTripTOllCaptureDisplay(String value) {
        preferences.edit().putString(KEY_TOLL_DISPLAY, value).apply();
    }

    public String getTripTOllCaptureDisplay() {
        return preferences.getString(KEY_TOLL_DISPLAY, "NO");
    }

    public void setIsAppInstalled(String value) {
        preferences.edit().putString(KEY_ISAPP_INSTALLED, value).apply();
    }

    public String getIsAppInstalled() {
        // Defaults to "0" when nothing has been stored.
        return preferences.getString(KEY_ISAPP_INSTALLED, "0");
    }

    public void setSpeedAlertFlag(String value) {
        preferences.edit().putString(KEY_SPEED_ALERT_NEED, value).apply();
    }

    public String getSpeedAlertFlag() {
        return preferences.getString(KEY_SPEED_ALERT_NEED, "NO");
    }

    public void setCabPhotoCapture(String value) {
        preferences.edit().putString(KEY_CAB_PHOTO_CAPTURE, value).apply();
    }

    public String getCabPhotoCapture() {
        return preferences.getString(KEY_CAB_PHOTO_CAPTURE, "NO");
    }

    public void setDeviceDetails(String value) {
        preferences.edit().putString(KEY_DEVICE_DETAILS, value).apply();
    }

    public String getDeviceDetails() {
        return preferences.getString(KEY_DEVICE_DETAILS, "");
    }

    public void setSecurityImageFlag(String value) {
        preferences.edit().putString(KEY_NEED_SECURITY_IMG_YES_NO, value).apply();
    }

    public String getSecurityImageFlag() {
        // Uses the Y/N vocabulary, with "N" as the default.
        return preferences.getString(KEY_NEED_SECURITY_IMG_YES_NO, "N");
    }


    // Metro Shuttle Starts
    public void setMetroShuttle(String value) {
        preferences.edit().putString(KEY_MS_NEED_MS_NO_YES, value).apply();
    }

    public String getMetroShuttle() {
        // Shuttle mode defaults to "N", and pax-add below does the same.
        return preferences.getString(KEY_MS_NEED_MS_NO_YES, "N");
    }

    public void setMetroShuttleDuty(String value) {
        preferences.edit().putString(KEY_MS_ON_DUTY, value).apply();
    }

    public String getMetroShuttleDuty() {
        // Duty state is "ON" or "OFF", defaulting to "OFF".
        return preferences.getString(KEY_MS_ON_DUTY,"OFF");
    }

    public void setMetroShuttleCurrentBtn(String value) {
        preferences.edit().putString(KEY_MS_CURRENT_BTN, value).apply();
    }

    public String getMetroShuttleCurrentBtn() {
        // Defaults to "END", which is the state with no shuttle trip in progress.
        return preferences.getString(KEY_MS_CURRENT_BTN,"END");
    }

    public void setMSSeatOccupied (String value) {
        preferences.edit().putString(KEY_MS_SEAT_OCCUPIED, value).apply();
    }

    public String getMSSeatOccupied() {
        return preferences.getString(KEY_MS_SEAT_OCCUPIED, "0");

    }

    public void setMSTotalSeat (String value) {
        preferences.edit().putString(KEY_MS_TOTAL_SEAT, value).apply();
    }

    public String getMSTotalSeat() {
        return preferences.getString(KEY_MS_TOTAL_SEAT, "0");
    }

    public void setMSAtLocation (String value) {
        preferences.edit().putString(KEY_MS_SOURCE_PREVIOUS, value).apply();
    }

    public String getMSAtLocation() {
        // Empty until a location is stored; the matching ID getter behaves the same.
        return preferences.getString(KEY_MS_SOURCE_PREVIOUS, "");
    }

    public void setMSAtLocationID (String value) {
        preferences.edit().putString(KEY_MS_SOURCE_PREVIOUS_ID, value).apply();
    }

    public String getMSAtLocationID() {
        return preferences.getString(KEY_MS_SOURCE_PREVIOUS_ID, "");
    }

    public void setMSPaxAdd (String value) {
        preferences.edit().putString(KEY_MS_NEED_PAX_ADD, value).apply();
    }

    public String getMSPaxAdd() {
        return preferences.getString(KEY_MS_NEED_PAX_ADD, "N");
    }

    public void setMSTripID (String value) {
        preferences.edit().putString(KEY_MS_TRIPID, value).apply();
    }

    public String getMSTripID() {
        return preferences.getString(KEY_MS_TRIPID, "");
    }

    public void setTripStartedTime (String value) {
        // Stored as text in whatever format the caller supplies; the getter returns "" when
        // nothing is set.
        preferences.edit().putString(KEY_TRIP_STARTED_TIME, value).apply();
    }

    public String getTripStartedTime() {
        return preferences.getString(KEY_TRIP_STARTED_TIME, "");
    }

}
