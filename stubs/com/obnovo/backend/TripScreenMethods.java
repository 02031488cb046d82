// Part of the stand-in back-end (stands in for the transport company's server): the trip screen's
// events START, END and TRAFFIC (TMSTrackEvents, as views/MapWithSlider sends them; a truck sends
// STARTTRIP / ENDTRIP with "ROUTENO~kms"), and Google Directions (an outside server, which can't be
// had here): GET /maps/api/directions/json, a route computed from the origin and the destination,
// as googlemapRouter/RoutesJsonParser reads it.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

public final class TripScreenMethods {
    static final String NOT_ACCEPTED = "Trip Not Accepted";
    static final String NOT_STARTED = "Trip Not Started";
    static final String BAD_TRAFFIC = "Invalid Traffic Status";

    /** The speed the Directions stand-in drives at, in km/h. */
    private static final double CITY_SPEED = 25;

    private TripScreenMethods() {
    }

    public static void register(Backend b) {
        b.registerEvent("START", TripScreenMethods::start);
        b.registerEvent("STARTTRIP", TripScreenMethods::start);
        b.registerEvent("END", TripScreenMethods::end);
        b.registerEvent("ENDTRIP", TripScreenMethods::end);
        b.registerEvent("TRAFFIC", TripScreenMethods::traffic);
        b.registerGet("/maps/api/directions/json", TripScreenMethods::directions);
    }

    /** Param1 = ROUTENO (a truck: ROUTENO~opening kms): the accepted trip starts. */
    static String start(Backend b, Map<String, String> p) {
        JsonObject trip = routeTrip(b, p);
        if (trip == null) {
            return TripMethods.NO_ROUTE;
        }
        String state = TripMethods.state(trip);
        if (!"accepted".equals(state)) {
            return "started".equals(state) ? TripMethods.ALREADY_STARTED : NOT_ACCEPTED;
        }
        trip.addProperty("state", "started");
        TripMethods.record(trip, p);
        return "SUCCESS";
    }

    /** Param1 = ROUTENO (a truck: ROUTENO~closing kms): the started trip ends and leaves the route list. */
    static String end(Backend b, Map<String, String> p) {
        JsonObject trip = routeTrip(b, p);
        if (trip == null) {
            return TripMethods.NO_ROUTE;
        }
        if (!"started".equals(TripMethods.state(trip))) {
            return NOT_STARTED;
        }
        trip.addProperty("state", "ended");
        TripMethods.record(trip, p);
        return "SUCCESS";
    }

    /** Param1 = H, M or L: the traffic met, recorded on the vehicle's started trip. */
    static String traffic(Backend b, Map<String, String> p) {
        JsonObject trip = TripMethods.openTrip(b, p.get("VehicleNumber"));
        if (trip == null || !"started".equals(TripMethods.state(trip))) {
            return NOT_STARTED;
        }
        if (!"H".equals(p.get("Param1")) && !"M".equals(p.get("Param1")) && !"L".equals(p.get("Param1"))) {
            return BAD_TRAFFIC;
        }
        TripMethods.record(trip, p);
        return "SUCCESS";
    }

    /** The vehicle's open trip named by Param1 (before any "~kms"), or null. */
    private static JsonObject routeTrip(Backend b, Map<String, String> p) {
        String param = p.get("Param1") == null ? "" : p.get("Param1");
        JsonObject trip = TripMethods.tripByRoute(b, param.split("~")[0]);
        if (trip == null || !Backend.str(trip, "vehicle").equalsIgnoreCase(p.get("VehicleNumber"))
                || "ended".equals(TripMethods.state(trip))) {
            return null;
        }
        return trip;
    }

    /**
     * origin, destination ("lat,lng"): one route of one leg along the street grid, first along the
     * origin's latitude to the destination's longitude, then to the destination (two steps, each
     * with its encoded polyline), with distances and durations; status INVALID_REQUEST otherwise.
     */
    static String directions(Backend b, Map<String, String> q) {
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        reply.add("routes", routes);
        double[] from = point(q.get("origin"));
        double[] to = point(q.get("destination"));
        if (from == null || to == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply.toString();
        }
        double[] corner = {from[0], to[1]};
        JsonArray steps = new JsonArray();
        steps.add(step(from, corner));
        steps.add(step(corner, to));
        JsonObject leg = span(from, to, metres(from, corner) + metres(corner, to));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        routes.add(route);
        reply.addProperty("status", "OK");
        return reply.toString();
    }

    private static JsonObject step(double[] from, double[] to) {
        JsonObject step = span(from, to, metres(from, to));
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(from) + encodeFrom(from, to));
        step.add("polyline", polyline);
        return step;
    }

    /** start_location, end_location, distance and duration ({text, value}) of a stretch. */
    private static JsonObject span(double[] from, double[] to, double metres) {
        JsonObject span = new JsonObject();
        span.add("start_location", location(from));
        span.add("end_location", location(to));
        long m = Math.round(metres);
        long s = Math.round(metres / (CITY_SPEED / 3.6));
        span.add("distance", textValue(String.format(Locale.US, "%.1f km", m / 1000.0), m));
        span.add("duration", textValue(Math.max(1, Math.round(s / 60.0)) + " mins", s));
        return span;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject location(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The encoded polyline algorithm: the first point from 0,0. */
    private static String encode(double[] p) {
        return encodeFrom(new double[] {0, 0}, p);
    }

    /** The next point of an encoded polyline: its offset from the previous one, in 1e-5 degrees. */
    private static String encodeFrom(double[] previous, double[] p) {
        return encodeValue(Math.round(p[0] * 1e5) - Math.round(previous[0] * 1e5))
                + encodeValue(Math.round(p[1] * 1e5) - Math.round(previous[1] * 1e5));
    }

    private static String encodeValue(long v) {
        StringBuilder out = new StringBuilder();
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        return out.append((char) (v + 63)).toString();
    }
}
