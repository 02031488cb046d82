// Part of the stand-in back-end (stands in for the transport company's server): the metro shuttle
// (TMSGetMetroStops, TMSTrackEvents MS_DUTY / MS_REACHED / MS_START / MS_END, TMSValidateMSOTP), as
// views/MetroShuttle calls them. Data: "metro" in backend-data.json (stops, offices and riders of a
// client); the state: each shuttle's duty and its metro trips (where reached, status, riders seated).
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class MetroMethods {
    static final String NO_VEHICLE = "Vehicle Not Found";
    static final String DUTY_OFF = "Duty Is OFF";
    static final String NO_STOP = "Invalid Stop ID";
    static final String NO_TRIP = "Invalid Trip ID";
    static final String WRONG_OTP = "Invalid OTP";
    static final String USED_OTP = "OTP Already Used";

    private MetroMethods() {
    }

    public static void register(Backend b) {
        b.register("TMSGetMetroStops", MetroMethods::getMetroStops);
        b.registerEvent("MS_DUTY", MetroMethods::duty);
        b.registerEvent("MS_REACHED", MetroMethods::reached);
        b.registerEvent("MS_START", (backend, p) -> move(backend, p, "REACHED", "STARTED"));
        b.registerEvent("MS_END", (backend, p) -> move(backend, p, "STARTED", "ENDED"));
        b.register("TMSValidateMSOTP", MetroMethods::validateOtp);
    }

    /** VehNo: the stops and offices of the vehicle's client, {"METROSTOPS":{STATUS_CODE, STOPLIST, OFFICE_LIST}}. */
    static String getMetroStops(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSGetMetroStops");
        JsonObject vehicle = b.vehicle(p.get("VehNo"));
        JsonObject stops = new JsonObject();
        if (vehicle == null) {
            stops.addProperty("STATUS_CODE", "916");
            stops.addProperty("STATUS", NO_VEHICLE);
        } else {
            String client = Backend.str(vehicle, "client");
            stops.addProperty("STATUS_CODE", "200");
            stops.add("STOPLIST", places(b, "stops", client, "STOPID", "STOPNAME"));
            stops.add("OFFICE_LIST", places(b, "offices", client, "ID", "NAME"));
        }
        JsonObject reply = new JsonObject();
        reply.add("METROSTOPS", stops);
        return reply.toString();
    }

    /** Param1 ON or OFF: the shuttle's duty. */
    static String duty(Backend b, Map<String, String> p) {
        JsonObject shuttle = shuttle(b, p.get("VehicleNumber"));
        String duty = p.get("Param1") == null ? "" : p.get("Param1").trim().toUpperCase();
        if (shuttle == null) {
            return NO_VEHICLE;
        }
        if (!duty.equals("ON") && !duty.equals("OFF")) {
            return "Invalid Duty Status";
        }
        shuttle.addProperty("duty", duty);
        return "SUCCESS";
    }

    /** Param1 a metro stop or an office of the client ("0": the office, none being listed): a new metro trip, its id. */
    static String reached(Backend b, Map<String, String> p) {
        JsonObject shuttle = shuttle(b, p.get("VehicleNumber"));
        if (shuttle == null) {
            return NO_VEHICLE;
        }
        if (!"ON".equals(Backend.str(shuttle, "duty"))) {
            return DUTY_OFF;
        }
        String client = Backend.str(b.vehicle(p.get("VehicleNumber")), "client");
        String at = p.get("Param1") == null ? "" : p.get("Param1").trim();
        String kind = place(b, "stops", client, at) != null ? "M" : place(b, "offices", client, at) != null ? "O" : null;
        if ("0".equals(at) && places(b, "offices", client, "ID", "NAME").size() == 0) {
            kind = "O";
        }
        if (kind == null) {
            return NO_STOP;
        }
        JsonArray trips = metro(b).getAsJsonArray("trips");
        JsonObject trip = new JsonObject();
        trip.addProperty("id", String.valueOf(9001 + trips.size()));
        trip.addProperty("vehicle", Backend.str(shuttle, "vehicle"));
        trip.addProperty("at", kind);
        trip.addProperty("stop", at);
        trip.addProperty("status", "REACHED");
        trip.add("seated", new JsonArray());
        trips.add(trip);
        shuttle.addProperty("trip", Backend.str(trip, "id"));
        return Backend.str(trip, "id");
    }

    /** Param1 the shuttle's metro trip: from one status to the next. */
    static String move(Backend b, Map<String, String> p, String from, String to) {
        JsonObject trip = trip(b, p.get("VehicleNumber"), p.get("Param1"));
        if (trip == null) {
            return NO_TRIP;
        }
        if (!from.equals(Backend.str(trip, "status"))) {
            return "Trip Is " + Backend.str(trip, "status");
        }
        trip.addProperty("status", to);
        return "SUCCESS";
    }

    /** VehNo, TripID, OTP (EmpID when given): a rider of the client with that OTP takes a seat on the trip. */
    static String validateOtp(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehNo"), "TMSValidateMSOTP");
        JsonObject trip = trip(b, p.get("VehNo"), p.get("TripID"));
        if (trip == null || "ENDED".equals(Backend.str(trip, "status"))) {
            return NO_TRIP;
        }
        String client = Backend.str(b.vehicle(p.get("VehNo")), "client");
        String otp = p.get("OTP") == null ? "" : p.get("OTP").trim();
        String empId = p.get("EmpID") == null ? "" : p.get("EmpID").trim();
        for (JsonElement e : metro(b).getAsJsonArray("riders")) {
            JsonObject rider = e.getAsJsonObject();
            if (client.equals(Backend.str(rider, "client")) && !otp.isEmpty() && otp.equals(Backend.str(rider, "otp"))
                    && (empId.isEmpty() || empId.equalsIgnoreCase(Backend.str(rider, "emp_id")))) {
                JsonArray seated = trip.getAsJsonArray("seated");
                if (seated.contains(rider.get("emp_id"))) {
                    return USED_OTP;
                }
                seated.add(rider.get("emp_id"));
                return "SUCCESS";
            }
        }
        return WRONG_OTP;
    }

    private static JsonObject metro(Backend b) {
        if (!b.data().has("metro")) {
            b.data().add("metro", new JsonObject());
        }
        JsonObject metro = b.data().getAsJsonObject("metro");
        for (String list : new String[] {"stops", "offices", "riders", "shuttles", "trips"}) {
            if (!metro.has(list)) {
                metro.add(list, new JsonArray());
            }
        }
        return metro;
    }

    /** The state of a registered vehicle as a shuttle (made on its first event), or null for an unknown vehicle. */
    private static JsonObject shuttle(Backend b, String number) {
        JsonObject vehicle = b.vehicle(number);
        if (vehicle == null) {
            return null;
        }
        String no = Backend.str(vehicle, "number");
        JsonArray shuttles = metro(b).getAsJsonArray("shuttles");
        for (JsonElement e : shuttles) {
            if (no.equals(Backend.str(e.getAsJsonObject(), "vehicle"))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject shuttle = new JsonObject();
        shuttle.addProperty("vehicle", no);
        shuttle.addProperty("duty", "OFF");
        shuttles.add(shuttle);
        return shuttle;
    }

    /** The vehicle's metro trip of that id, or null. */
    private static JsonObject trip(Backend b, String vehicle, String id) {
        for (JsonElement e : metro(b).getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            if (id != null && id.trim().equals(Backend.str(trip, "id")) && vehicle != null
                    && vehicle.trim().equalsIgnoreCase(Backend.str(trip, "vehicle"))) {
                return trip;
            }
        }
        return null;
    }

    private static JsonArray places(Backend b, String list, String client, String idField, String nameField) {
        JsonArray found = new JsonArray();
        for (JsonElement e : metro(b).getAsJsonArray(list)) {
            JsonObject place = e.getAsJsonObject();
            if (client.equals(Backend.str(place, "client"))) {
                JsonObject row = new JsonObject();
                row.addProperty(idField, Backend.str(place, "id"));
                row.addProperty(nameField, Backend.str(place, "name"));
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject place(Backend b, String list, String client, String id) {
        for (JsonElement e : metro(b).getAsJsonArray(list)) {
            JsonObject place = e.getAsJsonObject();
            if (client.equals(Backend.str(place, "client")) && id.equals(Backend.str(place, "id"))) {
                return place;
            }
        }
        return null;
    }
}
