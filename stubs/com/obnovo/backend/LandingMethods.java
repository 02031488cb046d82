// Part of the stand-in back-end (stands in for the transport company's server): the methods of the
// landing screen and of the public parts no screen uses: TMSVehStats (FragmentTripdetails),
// LogNetworkDataUsage (LandingActivity, DriverApi), SaveAssessment, DriverQRVerification and
// DriverDeviceDetails (DriverApi), and the TMSTrackEvents event APPKILL (LandingActivity.onDestroy).
// Data and state: the "landing" block of the data file.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LandingMethods {
    static final String SUCCESS = "SUCCESS";
    static final String NO_REQUEST = "No Pending Request";
    static final String INVALID_ASSESSMENT = "Invalid Assessment";

    private static final Pattern ANSWER = Pattern.compile("([^\\s,\\[\\]~]+)~([^\\s,\\[\\]~]+)");

    private LandingMethods() {
    }

    public static void register(Backend backend) {
        backend.register("TMSVehStats", LandingMethods::vehStats);
        backend.register("LogNetworkDataUsage", LandingMethods::logNetworkDataUsage);
        backend.register("SaveAssessment", LandingMethods::saveAssessment);
        backend.register("DriverQRVerification", LandingMethods::qrVerification);
        backend.register("DriverDeviceDetails", LandingMethods::deviceDetails);
        backend.registerEvent("APPKILL", LandingMethods::appKill);
    }

    /** One array of the data's "landing" block, created empty when absent. */
    static JsonArray landing(Backend backend, String key) {
        JsonObject block = backend.data().getAsJsonObject("landing");
        if (block == null) {
            block = new JsonObject();
            backend.data().add("landing", block);
        }
        if (!block.has(key)) {
            block.add(key, new JsonArray());
        }
        return block.getAsJsonArray(key);
    }

    /** VehicleNumber: the month's and the day's figures (STATISTICS[0], [1]), counted as My stats counts them. */
    static String vehStats(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "TMSVehStats");
        return MenuMethods.statisticsReply(backend, p);
    }

    /** VehicleNo, DataUsage (KB), LogDate: the day's usage kept per vehicle and day (the latest report wins). */
    static String logNetworkDataUsage(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNo"), "LogNetworkDataUsage");
        if (backend.vehicle(p.get("VehicleNo")) == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        double usage = Double.parseDouble(p.get("DataUsage"));
        JsonArray log = landing(backend, "data_usage");
        for (JsonElement e : log) {
            JsonObject day = e.getAsJsonObject();
            if (Backend.str(day, "vehicle").equalsIgnoreCase(p.get("VehicleNo")) && Backend.str(day, "date").equals(p.get("LogDate"))) {
                day.addProperty("usage", usage);
                return SUCCESS;
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("vehicle", p.get("VehicleNo"));
        day.addProperty("date", p.get("LogDate"));
        day.addProperty("usage", usage);
        log.add(day);
        return SUCCESS;
    }

    /**
     * VehNo, DriverNo, TESTOPTIONS ("questionId~optionId" keys): kept when every question of the
     * data's assessment has an answer and every key names one of its options.
     */
    static String saveAssessment(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehNo"), "SaveAssessment");
        if (backend.vehicle(p.get("VehNo")) == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        Set<String> answered = new HashSet<>();
        JsonArray answers = new JsonArray();
        Matcher m = ANSWER.matcher(p.get("TESTOPTIONS") == null ? "" : p.get("TESTOPTIONS"));
        while (m.find()) {
            if (!isOption(backend, m.group(1), m.group(2))) {
                return INVALID_ASSESSMENT;
            }
            answered.add(m.group(1));
            answers.add(m.group(0));
        }
        for (JsonElement q : landing(backend, "assessment")) {
            if (!answered.contains(Backend.str(q.getAsJsonObject(), "A_ID"))) {
                return INVALID_ASSESSMENT;
            }
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("vehicle", p.get("VehNo"));
        saved.addProperty("driver", p.get("DriverNo"));
        saved.add("answers", answers);
        landing(backend, "assessments").add(saved);
        return SUCCESS;
    }

    private static boolean isOption(Backend backend, String questionId, String optionId) {
        for (JsonElement q : landing(backend, "assessment")) {
            if (Backend.str(q.getAsJsonObject(), "A_ID").equals(questionId)) {
                for (JsonElement o : q.getAsJsonObject().getAsJsonArray("A_OPTIONS")) {
                    if (Backend.str(o.getAsJsonObject(), "ID").equals(optionId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * VehNo, TripID, EmpID, ApprType (APP or REJ): the driver's decision on an employee's QR scan
     * that waits for it; the scan is then decided (APPROVED or REJECTED) and waits no more.
     */
    static String qrVerification(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehNo"), "DriverQRVerification");
        String type = p.get("ApprType");
        if (!"APP".equals(type) && !"REJ".equals(type)) {
            return "Invalid Approval Type";
        }
        for (JsonElement e : landing(backend, "qr_scans")) {
            JsonObject scan = e.getAsJsonObject();
            if (Backend.str(scan, "vehicle").equalsIgnoreCase(p.get("VehNo")) && Backend.str(scan, "trip").equals(p.get("TripID"))
                    && Backend.str(scan, "employee").equals(p.get("EmpID")) && Backend.str(scan, "status").isEmpty()) {
                scan.addProperty("status", "APP".equals(type) ? "APPROVED" : "REJECTED");
                scan.addProperty("at", p.get("XVal") + "," + p.get("YVal"));
                return SUCCESS;
            }
        }
        return NO_REQUEST;
    }

    /** VehNo, DriverNo, InputString: the device's details kept against the vehicle. */
    static String deviceDetails(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehNo"), "DriverDeviceDetails");
        JsonObject vehicle = backend.vehicle(p.get("VehNo"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        JsonObject device = new JsonObject();
        device.addProperty("driver", p.get("DriverNo"));
        device.addProperty("details", p.get("InputString"));
        vehicle.add("device", device);
        return SUCCESS;
    }

    /** TMSTrackEvents APPKILL (Param1 the IMEI, timeStamp): the vehicle's app noted as closed. */
    static String appKill(Backend backend, Map<String, String> p) {
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        vehicle.addProperty("app_closed", p.get("timeStamp"));
        return SUCCESS;
    }
}
