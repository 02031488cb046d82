// Part of the stand-in back-end (stands in for the transport company's server): the menu screens'
// methods, as UpcomingTrips / CompletedTrips (TMSGetTrips), MyStats (TMSVehStatistics) and
// ToolDeveloper (TMSGetTripData) call them, all computed from the data's "trips" area.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MenuMethods {
    /** Rows of one TMSGetTripData page. */
    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    /** The fields of a trip-data row (ToolDeveloperModel), each with the key an event or a fix keeps it under. */
    private static final String[][] ROW_FIELDS = {{"TimeStamp", "time"}, {"EventType", "type"}, {"XVal", "lat"},
            {"YVal", "lng"}, {"VehicleSpeed", "speed"}, {"BatteryStatus", "battery"}, {"isCharging", "charging"},
            {"NetworkStatus", "signal"}};

    private MenuMethods() {
    }

    public static void register(Backend backend) {
        backend.register("TMSGetTrips", MenuMethods::getTrips);
        backend.register("TMSVehStatistics", MenuMethods::vehStatistics);
        backend.register("TMSGetTripData", MenuMethods::getTripData);
    }

    /**
     * VehicleNumber, TripType U (the trips ahead: after today, earliest first) or C (the ended
     * ones, latest first): {"TRIPINFO": {"TRIPCOUNT", "TRIP": [each trip as the route list sends
     * it, with PAX (its employee count) and IS_SECURITY (YES when one of them is the escort)]}}.
     */
    static String getTrips(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "TMSGetTrips");
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        boolean completed = "C".equalsIgnoreCase(p.get("TripType"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject trip : TripMethods.trips(backend, Backend.str(vehicle, "number"))) {
            boolean ended = "ended".equals(TripMethods.state(trip));
            if (completed ? ended : !ended && TripMethods.date(trip).isAfter(LocalDate.now())) {
                found.add(trip);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing(TripMethods::date)
                .thenComparing(t -> LocalTime.parse(Backend.str(t, "time"), TIME));
        Collections.sort(found, completed ? byTime.reversed() : byTime);
        boolean truck = "truck".equalsIgnoreCase(Backend.str(vehicle.getAsJsonObject("route_flags"), "VEH_TYPE"));
        JsonArray trips = new JsonArray();
        for (JsonObject trip : found) {
            JsonObject wire = TripMethods.wireTrip(trip, truck);
            JsonArray employees = trip.getAsJsonArray("employees");
            String security = "NO";
            for (JsonElement e : employees) {
                if ("YES".equalsIgnoreCase(Backend.str(e.getAsJsonObject(), "IS_SECURITY"))) {
                    security = "YES";
                }
            }
            wire.addProperty("PAX", String.valueOf(employees.size()));
            wire.addProperty("IS_SECURITY", security);
            trips.add(wire);
        }
        JsonObject info = new JsonObject();
        info.addProperty("TRIPCOUNT", String.valueOf(found.size()));
        info.add("TRIP", trips);
        JsonObject reply = new JsonObject();
        reply.add("TRIPINFO", info);
        return reply.toString();
    }

    /**
     * VehicleNumber, StatsType D (the day of StatsDate) or M (its month), StatsDate "yyyy-M-d":
     * {"VEHSTATISTICS": {STATUS_CODE, STATUS, DRIVER_NAME, DRIVER_NUM, "STATISTICS": [{TRIPS,
     * DISTANCE, AVGDISTANCE, COST}]}} counted from the vehicle's ended trips of that day or month.
     * Without a StatsType, today's month then today's day.
     */
    static String vehStatistics(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "TMSVehStatistics");
        return statisticsReply(backend, p);
    }

    /** The VEHSTATISTICS reply for VehicleNumber, StatsType and StatsDate (also the landing screen's TMSVehStats). */
    static String statisticsReply(Backend backend, Map<String, String> p) {
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return RegistrationMethods.NO_VEHICLE;
        }
        String type = p.get("StatsType");
        JsonArray statistics = new JsonArray();
        if ("D".equalsIgnoreCase(type) || "M".equalsIgnoreCase(type)) {
            String[] ymd = p.get("StatsDate").trim().split("-");
            LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            statistics.add(statistics(backend, vehicle, day, "M".equalsIgnoreCase(type)));
        } else {
            statistics.add(statistics(backend, vehicle, LocalDate.now(), true));
            statistics.add(statistics(backend, vehicle, LocalDate.now(), false));
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("STATUS_CODE", "200");
        stats.addProperty("STATUS", "SUCCESS");
        stats.addProperty("DRIVER_NAME", Backend.str(vehicle, "driver"));
        stats.addProperty("DRIVER_NUM", Backend.str(vehicle, "mobile"));
        stats.add("STATISTICS", statistics);
        JsonObject reply = new JsonObject();
        reply.add("VEHSTATISTICS", stats);
        return reply.toString();
    }

    private static JsonObject statistics(Backend backend, JsonObject vehicle, LocalDate day, boolean month) {
        int trips = 0;
        double distance = 0;
        double cost = 0;
        for (JsonObject trip : TripMethods.trips(backend, Backend.str(vehicle, "number"))) {
            LocalDate date = TripMethods.date(trip);
            boolean inPeriod = month ? date.getYear() == day.getYear() && date.getMonth() == day.getMonth()
                    : date.equals(day);
            if (inPeriod && "ended".equals(TripMethods.state(trip))) {
                trips++;
                distance += number(trip, "distance_km");
                cost += number(trip, "cost");
            }
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("TRIPS", String.valueOf(trips));
        figures.addProperty("DISTANCE", String.valueOf(distance));
        figures.addProperty("AVGDISTANCE", String.valueOf(trips == 0 ? 0 : distance / trips));
        figures.addProperty("COST", String.valueOf(cost));
        return figures;
    }

    private static double number(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /**
     * VehicleNumber, TRIPID, IndexVal (page from 1): {STATUS_CODE, STATUS, "TRIP_DATA": [rows]} of
     * that page of the trip's history (its events, then the fixes TMSTrackPolling kept on it while it
     * ran), PAGE_SIZE rows a page; "FALSE" past the last page.
     */
    static String getTripData(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "TMSGetTripData");
        JsonObject trip = backend.find("trips", "TRIPID", p.get("TRIPID"));
        boolean own = trip != null && Backend.str(trip, "vehicle").equalsIgnoreCase(p.get("VehicleNumber"));
        JsonArray rows = new JsonArray();
        if (own) {
            for (JsonElement e : list(trip, "events")) {
                rows.add(row(trip, e.getAsJsonObject()));
            }
            for (JsonElement e : list(trip, "fixes")) {
                rows.add(row(trip, e.getAsJsonObject()));
            }
        }
        int page = Integer.parseInt(p.get("IndexVal").trim());
        int from = (page - 1) * PAGE_SIZE;
        if (page > 1 && from >= rows.size()) {
            return "FALSE";
        }
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            data.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS_CODE", own ? "200" : "404");
        reply.addProperty("STATUS", own ? "SUCCESS" : "Trip Not Found");
        reply.add("TRIP_DATA", data);
        return reply.toString();
    }

    private static JsonArray list(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An event ({type, param, lat, lng, time}) or a fix ({lat, lng, speed, battery, charging, signal, time}) as a row. */
    private static JsonObject row(JsonObject trip, JsonObject record) {
        JsonObject row = new JsonObject();
        for (String[] field : ROW_FIELDS) {
            row.addProperty(field[0], Backend.str(record, field[1]));
        }
        String time = Backend.str(record, "time");
        if (time.length() <= 8) {
            // a seeded record keeps only its "hh:mm:ss": it happened on the trip's day
            row.addProperty("TimeStamp", TripMethods.date(trip).format(DAY) + " " + time);
        }
        if (!record.has("type")) {
            row.addProperty("EventType", "POLLING");
        }
        return row;
    }
}
