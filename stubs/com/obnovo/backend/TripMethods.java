// Part of the stand-in back-end (stands in for the transport company's server): the vehicle's office
// (GetVehCampus), the trip directory (CheckTrips), the route list the main screen polls
// (GetTMSRouteList) and the trip events ACCEPT and PANIC (TMSTrackEvents), as LoginActivity,
// ViewsContainer and BaseActivity call them. The trips are the data's "trips" area; the helpers
// below let the other areas find a trip, change its state and record its events.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TripMethods {
    static final String NO_ROUTE = "Route Not Found";
    static final String ALREADY_STARTED = "Trip Already Started";

    /**
     * The dates the app reads (TRIP_TIME: "MM/dd/yyyy hh:mm a"; PICKUP_TIME with seconds, "MM/dd/yyyy
     * hh:mm:ss a": ChatActivity turns it into the chat's route time by DateUtil.convert12To24).
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter TIME_SECONDS = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);

    private TripMethods() {
    }

    public static void register(Backend backend) {
        backend.register("GetVehCampus", TripMethods::getVehCampus);
        backend.register("CheckTrips", TripMethods::checkTrips);
        backend.register("GetTMSRouteList", TripMethods::getRouteList);
        backend.registerEvent("ACCEPT", TripMethods::accept);
        backend.registerEvent("PANIC", TripMethods::panic);
    }

    /** VehicleNo: the vehicle's office as "lng,lat". */
    static String getVehCampus(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNo"), "GetVehCampus");
        JsonObject vehicle = backend.vehicle(p.get("VehicleNo"));
        return vehicle == null ? RegistrationMethods.NO_VEHICLE : Backend.str(vehicle, "office");
    }

    /** VehicleNumber, ClientCode (directory key): the client's address for a vehicle of that client. */
    static String checkTrips(Backend backend, Map<String, String> p) throws Exception {
        backend.checkDirectoryKey(p);
        JsonObject client = backend.client(p.get("ClientCode"));
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        String refusal = null;
        if (client == null) {
            refusal = "Invalid Client Code";
        } else if (vehicle == null || !Backend.str(vehicle, "client").equalsIgnoreCase(Backend.str(client, "code"))) {
            refusal = RegistrationMethods.NO_VEHICLE;
        }
        return RegistrationMethods.clientReply(backend, client, refusal);
    }

    /**
     * VehicleNumber: {"TRIPINFO": {...the vehicle's route_flags, TRIPCOUNT, TRIP_STARTED, DRIVER_NAME,
     * DRIVER_NUMBER, "TRIP": [the open trips, earliest first; one empty object when there is none]}}.
     */
    static String getRouteList(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "GetTMSRouteList");
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        JsonObject info = new JsonObject();
        JsonObject flags = vehicle.getAsJsonObject("route_flags");
        if (flags != null) {
            for (Map.Entry<String, JsonElement> flag : flags.entrySet()) {
                info.add(flag.getKey(), flag.getValue().deepCopy());
            }
        }
        boolean truck = "truck".equalsIgnoreCase(Backend.str(flags, "VEH_TYPE"));
        List<JsonObject> open = openTrips(backend, Backend.str(vehicle, "number"));
        JsonArray trips = new JsonArray();
        for (JsonObject trip : open) {
            trips.add(wireTrip(trip, truck));
        }
        if (open.isEmpty()) {
            trips.add(new JsonObject());
        }
        info.addProperty("TRIPCOUNT", String.valueOf(open.size()));
        info.addProperty("TRIP_STARTED", !open.isEmpty() && "started".equals(state(open.get(0))) ? "YES" : "NO");
        info.addProperty("DRIVER_NAME", Backend.str(vehicle, "driver"));
        info.addProperty("DRIVER_NUMBER", Backend.str(vehicle, "mobile"));
        info.add("TRIP", trips);
        JsonObject reply = new JsonObject();
        reply.add("TRIPINFO", info);
        return reply.toString();
    }

    /** Param1 = ROUTENO: an open trip of the vehicle becomes accepted. */
    static String accept(Backend backend, Map<String, String> p) {
        JsonObject trip = tripByRoute(backend, p.get("Param1"));
        if (trip == null || !Backend.str(trip, "vehicle").equalsIgnoreCase(p.get("VehicleNumber"))
                || "ended".equals(state(trip))) {
            return NO_ROUTE;
        }
        if ("started".equals(state(trip))) {
            return ALREADY_STARTED;
        }
        trip.addProperty("state", "accepted");
        record(trip, p);
        return "SUCCESS";
    }

    /** Recorded against the vehicle's open trip, or the vehicle when it has none. */
    static String panic(Backend backend, Map<String, String> p) {
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        JsonObject trip = openTrip(backend, Backend.str(vehicle, "number"));
        record(trip != null ? trip : vehicle, p);
        return "SUCCESS";
    }

    // ---- helpers for every area that works on trips ----

    /** The trip's state: new, accepted, started or ended. */
    public static String state(JsonObject trip) {
        return Backend.str(trip, "state");
    }

    /** Every trip of the vehicle, in the data's order. */
    public static List<JsonObject> trips(Backend backend, String vehicle) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.list("trips")) {
            if (Backend.str(e.getAsJsonObject(), "vehicle").equalsIgnoreCase(vehicle == null ? "" : vehicle.trim())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The vehicle's route list: its trips of today or before that have not ended, earliest first. */
    public static List<JsonObject> openTrips(Backend backend, String vehicle) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject trip : trips(backend, vehicle)) {
            if (!"ended".equals(state(trip)) && !date(trip).isAfter(LocalDate.now())) {
                open.add(trip);
            }
        }
        Collections.sort(open, Comparator.comparing(TripMethods::date).thenComparing(TripMethods::time));
        return open;
    }

    /** The trip GetTMSRouteList shows the vehicle (TRIP[0]), or null. */
    public static JsonObject openTrip(Backend backend, String vehicle) {
        List<JsonObject> open = openTrips(backend, vehicle);
        return open.isEmpty() ? null : open.get(0);
    }

    public static JsonObject tripByRoute(Backend backend, String routeNo) {
        return backend.find("trips", "ROUTENO", routeNo);
    }

    public static JsonObject employee(JsonObject trip, String empId) {
        for (JsonElement e : trip.getAsJsonArray("employees")) {
            if (Backend.str(e.getAsJsonObject(), "EMP_ID").equalsIgnoreCase(empId == null ? "" : empId.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Appends {type, param, lat, lng, time} from a TMSTrackEvents call to the record's "events". */
    public static void record(JsonObject record, Map<String, String> p) {
        if (!record.has("events")) {
            record.add("events", new JsonArray());
        }
        String time = p.get("timeStamp");
        JsonObject event = new JsonObject();
        event.addProperty("type", p.get("EventType"));
        event.addProperty("param", p.get("Param1"));
        event.addProperty("lat", p.get("XVal"));
        event.addProperty("lng", p.get("YVal"));
        event.addProperty("time", time != null && !time.isEmpty() ? time
                : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
        record.getAsJsonArray("events").add(event);
    }

    /** The trip's date: "day" days from the server's today. */
    public static LocalDate date(JsonObject trip) {
        JsonElement day = trip.get("day");
        return LocalDate.now().plusDays(day == null ? 0 : day.getAsLong());
    }

    private static LocalTime time(JsonObject trip) {
        return LocalTime.parse(Backend.str(trip, "time"), TIME);
    }

    /** "MM/dd/yyyy" of the trip's date, then the given "hh:mm a". */
    public static String dateTime(JsonObject trip, String time) {
        return date(trip).format(DAY) + " " + time;
    }

    /**
     * TRIPSTATUS: ST (to start) until the trip starts; once started, EN (to end) when no employee
     * waits any more (STATUS 1 done or 2 no-show), else "".
     */
    public static String tripStatus(JsonObject trip) {
        String state = state(trip);
        if (!"started".equals(state) && !"ended".equals(state)) {
            return "ST";
        }
        for (JsonElement e : trip.getAsJsonArray("employees")) {
            String status = Backend.str(e.getAsJsonObject(), "STATUS");
            if (!"1".equals(status) && !"2".equals(status)) {
                return "";
            }
        }
        return "EN";
    }

    /**
     * A trip as the app reads it: its UPPER-CASE fields as they are, TRIP_TIME, TRIPSTATUS and
     * ACCEPTED_TRIP from its state, and each employee as EMP_n (POINT_n for a truck) with its
     * UPPER-CASE fields and PICKUP_TIME.
     */
    public static JsonObject wireTrip(JsonObject trip, boolean truck) {
        JsonObject wire = upperCaseFields(trip);
        wire.addProperty("TRIP_TIME", dateTime(trip, Backend.str(trip, "time")));
        wire.addProperty("TRIPSTATUS", tripStatus(trip));
        String state = state(trip);
        wire.addProperty("ACCEPTED_TRIP", "accepted".equals(state) || "started".equals(state) ? "YES" : "NO");
        int n = 0;
        for (JsonElement e : trip.getAsJsonArray("employees")) {
            JsonObject employee = upperCaseFields(e.getAsJsonObject());
            employee.addProperty("PICKUP_TIME", dateTime(trip,
                    LocalTime.parse(Backend.str(e.getAsJsonObject(), "pickup"), TIME).format(TIME_SECONDS)));
            wire.add((truck ? "POINT_" : "EMP_") + (++n), employee);
        }
        return wire;
    }

    private static JsonObject upperCaseFields(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            if (field.getKey().equals(field.getKey().toUpperCase(Locale.ROOT))) {
                copy.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return copy;
    }
}
