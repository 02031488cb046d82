// Part of the stand-in back-end (stands in for the transport company's server): what the driver does
// for each employee of the started trip, as views/adapters/ExpandableListAdapter and views/MapWithSlider
// call it: the boarding OTP (TMSValidateOTP, TMSValidateSecOTP for the security escort), no-show
// (TMSCaptureNS), the call through the server (CallEmployee), the rating (TMSDriverRating), reached
// (TMSCaptureEmpReach), the security guard's id (TMSValidateSecurity) and the escort feedback
// (TMSSaveEscortFeedback). Each changes the employee or the trip (STATUS, RATING, SECURITY_VALIDATED,
// FEEDBACK_VALIDATED: the next GetTMSRouteList carries it) and is recorded in the trip's events.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public final class EmployeeMethods {
    static final String NO_EMPLOYEE = "Employee Not Found";
    static final String WRONG_OTP = "Wrong OTP";
    static final String DONE = "Employee Already Boarded Or No Show";
    static final String NOT_SECURITY = "Employee Is Not The Security Escort";
    static final String WRONG_GUARD = "Invalid Security ID";
    static final String GUARD_DONE = "Security ID Already Validated";

    private EmployeeMethods() {
    }

    public static void register(Backend b) {
        b.register("TMSValidateOTP", (backend, p) -> validateOtp(backend, p, "TMSValidateOTP", false));
        b.register("TMSValidateSecOTP", (backend, p) -> validateOtp(backend, p, "TMSValidateSecOTP", true));
        b.register("TMSCaptureNS", EmployeeMethods::noShow);
        b.register("CallEmployee", EmployeeMethods::callEmployee);
        b.register("TMSDriverRating", EmployeeMethods::rating);
        b.register("TMSCaptureEmpReach", EmployeeMethods::reached);
        b.register("TMSValidateSecurity", EmployeeMethods::validateSecurity);
        b.register("TMSSaveEscortFeedback", EmployeeMethods::escortFeedback);
    }

    /**
     * VehNo, TripID (TRIPID), EmpID, OTP: the employee's otp (drop_otp at the de-boarding of a 2OTP
     * drop; none asked in OTP_MODE NOOTP). SUCCESS boards (STATUS 1); at the boarding of a 2OTP drop,
     * SUCCESS1 (STATUS 3, the de-boarding OTP to come); Wrong OTP otherwise.
     */
    static String validateOtp(Backend b, Map<String, String> p, String method, boolean security) throws Exception {
        b.checkSignature(p, p.get("VehNo"), method);
        JsonObject trip = b.find("trips", "TRIPID", p.get("TripID"));
        String refused = startedTrip(trip, p.get("VehNo"));
        if (refused != null) {
            return refused;
        }
        JsonObject emp = TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null) {
            return NO_EMPLOYEE;
        }
        if (security != "YES".equalsIgnoreCase(Backend.str(emp, "IS_SECURITY"))) {
            return NOT_SECURITY;
        }
        String status = Backend.str(emp, "STATUS");
        if (!"0".equals(status) && !"3".equals(status)) {
            return DONE;
        }
        boolean twoOtpDrop = "Y".equalsIgnoreCase(Backend.str(trip, "2OTP")) && "D".equalsIgnoreCase(Backend.str(trip, "SHIFTTYPE"));
        JsonObject flags = b.vehicle(p.get("VehNo")).getAsJsonObject("route_flags");
        boolean noOtp = "NOOTP".equalsIgnoreCase(Backend.str(flags, "OTP_MODE"));
        String expected = Backend.str(emp, twoOtpDrop && "3".equals(status) ? "drop_otp" : "otp");
        if (!noOtp && !expected.equals(p.get("OTP"))) {
            return WRONG_OTP;
        }
        boolean boarding = twoOtpDrop && "0".equals(status);
        emp.addProperty("STATUS", boarding ? "3" : "1");
        record(trip, "OTP", p);
        return boarding ? "SUCCESS1" : "SUCCESS";
    }

    /** VehNo, TripID (ROUTENO), EmpID: a waiting employee of the started trip becomes a no-show (STATUS 2). */
    static String noShow(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSCaptureNS");
        JsonObject trip = TripMethods.tripByRoute(b, p.get("TripID"));
        String refused = startedTrip(trip, p.get("VehNo"));
        if (refused != null) {
            return refused;
        }
        JsonObject emp = TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null) {
            return NO_EMPLOYEE;
        }
        if (!"0".equals(Backend.str(emp, "STATUS"))) {
            return DONE;
        }
        emp.addProperty("STATUS", "2");
        record(trip, "NOSHOW", p);
        return "SUCCESS";
    }

    /** VehicleNo, EmpID (SessionID, Signature): the server calls an employee of the vehicle's open trip whose ALLOW_CALLEMP is API. */
    static String callEmployee(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehicleNo"), "CallEmployee");
        JsonObject trip = TripMethods.openTrip(b, p.get("VehicleNo"));
        JsonObject emp = trip == null ? null : TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null) {
            return NO_EMPLOYEE;
        }
        if (!"API".equalsIgnoreCase(Backend.str(emp, "ALLOW_CALLEMP"))) {
            return "Call Not Allowed";
        }
        record(trip, "CALL", p);
        return "Call Placed To " + Backend.str(emp, "NAME");
    }

    /** VehNo, TripID (ROUTENO), EmpID, RATING (1 to 5): the rating of a boarded employee, kept. */
    static String rating(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSDriverRating");
        JsonObject trip = TripMethods.tripByRoute(b, p.get("TripID"));
        String refused = startedTrip(trip, p.get("VehNo"));
        if (refused != null) {
            return refused;
        }
        JsonObject emp = TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null) {
            return NO_EMPLOYEE;
        }
        if (!"1".equals(Backend.str(emp, "STATUS")) && !"3".equals(Backend.str(emp, "STATUS"))) {
            return "Employee Not Boarded";
        }
        String rating = p.get("RATING") == null ? "" : p.get("RATING").trim();
        if (!rating.matches("[1-5]")) {
            return "Invalid Rating";
        }
        emp.addProperty("RATING", rating);
        record(trip, "RATING", p);
        return "SUCCESS";
    }

    /** VehNo, TripID (ROUTENO), EmpID, XVal, YVal: the driver has reached the employee (kept as the employee's "reached" point). */
    static String reached(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSCaptureEmpReach");
        JsonObject trip = TripMethods.tripByRoute(b, p.get("TripID"));
        String refused = startedTrip(trip, p.get("VehNo"));
        if (refused != null) {
            return refused;
        }
        JsonObject emp = TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null) {
            return NO_EMPLOYEE;
        }
        emp.addProperty("reached", p.get("XVal") + "," + p.get("YVal"));
        record(trip, "REACHED", p);
        return "Reached Updated For " + Backend.str(emp, "NAME");
    }

    /** VehNo, TripID (TRIPID), SecID: a guard id of the trip (guard_ids) validates its security (SECURITY_VALIDATED Y). */
    static String validateSecurity(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSValidateSecurity");
        JsonObject trip = b.find("trips", "TRIPID", p.get("TripID"));
        if (trip == null || !Backend.str(trip, "vehicle").equalsIgnoreCase(p.get("VehNo"))
                || "ended".equals(TripMethods.state(trip))) {
            return TripMethods.NO_ROUTE;
        }
        if ("Y".equalsIgnoreCase(Backend.str(trip, "SECURITY_VALIDATED"))) {
            return GUARD_DONE;
        }
        String guard = p.get("SecID") == null ? "" : p.get("SecID").trim();
        JsonArray guards = trip.getAsJsonArray("guard_ids");
        boolean known = false;
        for (JsonElement id : guards == null ? new JsonArray() : guards) {
            known |= id.getAsString().equalsIgnoreCase(guard);
        }
        if (!known) {
            return WRONG_GUARD;
        }
        trip.addProperty("SECURITY_VALIDATED", "Y");
        trip.addProperty("guard", guard);
        record(trip, "SECURITY", p);
        return "SUCCESS";
    }

    /**
     * VehNo, TripID (ROUTENO), EmpID (the boarded security escort), Feedback ([{ID, VALUE 1 or 0}],
     * every question of ESCORT_FEEDBACK answered): kept, FEEDBACK_VALIDATED Y. JSON STATUS_CODE / STATUS.
     */
    static String escortFeedback(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSSaveEscortFeedback");
        JsonObject trip = TripMethods.tripByRoute(b, p.get("TripID"));
        JsonObject emp = trip == null || !Backend.str(trip, "vehicle").equalsIgnoreCase(p.get("VehNo"))
                ? null : TripMethods.employee(trip, p.get("EmpID"));
        if (emp == null || !"YES".equalsIgnoreCase(Backend.str(emp, "IS_SECURITY"))) {
            return status("404", trip == null ? TripMethods.NO_ROUTE : NOT_SECURITY);
        }
        if ("Y".equalsIgnoreCase(Backend.str(trip, "FEEDBACK_VALIDATED"))) {
            return status("409", "Escort Feedback Already Saved");
        }
        Map<String, String> answers = new HashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(p.get("Feedback")).getAsJsonArray()) {
                answers.put(Backend.str(e.getAsJsonObject(), "ID"), Backend.str(e.getAsJsonObject(), "VALUE"));
            }
        } catch (RuntimeException e) {
            return status("400", "Invalid Feedback");
        }
        for (JsonElement question : trip.getAsJsonArray("ESCORT_FEEDBACK")) {
            String value = answers.get(Backend.str(question.getAsJsonObject(), "ID"));
            if (!"1".equals(value) && !"0".equals(value)) {
                return status("400", "Answer Every Feedback Question");
            }
        }
        trip.addProperty("FEEDBACK_VALIDATED", "Y");
        trip.addProperty("feedback", p.get("Feedback"));
        record(trip, "FEEDBACK", p);
        return status("200", "Escort Feedback Saved");
    }

    /** null when the trip is the vehicle's started trip, else the refusal. */
    private static String startedTrip(JsonObject trip, String vehicle) {
        if (trip == null || !Backend.str(trip, "vehicle").equalsIgnoreCase(vehicle) || "ended".equals(TripMethods.state(trip))) {
            return TripMethods.NO_ROUTE;
        }
        return "started".equals(TripMethods.state(trip)) ? null : TripScreenMethods.NOT_STARTED;
    }

    /** Keeps the action in the trip's events: its type, the employee as the param, the location. */
    private static void record(JsonObject trip, String type, Map<String, String> p) {
        Map<String, String> event = new HashMap<>(p);
        event.put("EventType", type);
        event.put("Param1", p.get("EmpID") != null ? p.get("EmpID") : p.get("SecID"));
        TripMethods.record(trip, event);
    }

    private static String status(String code, String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS_CODE", code);
        reply.addProperty("STATUS", status);
        return reply.toString();
    }
}
