// Part of the stand-in back-end (stands in for the transport company's server): the location poll
// (TMSTrackPolling) that DrawerActivity.bgPolling and the stored rows send through PollWebService.
// Each fix is kept in the vehicle's "fixes" list, and in its open trip's while that trip is started;
// the reply carries the vehicle's settings as PollWebService applies them.
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class PollingMethods {

    private PollingMethods() {
    }

    public static void register(Backend backend) {
        backend.register("TMSTrackPolling", PollingMethods::trackPolling);
    }

    /**
     * VehicleNumber ("vehicle~driver mobile"), XVal, YVal, VehicleSpeed, BatteryStatus, isCharging,
     * NetworkStatus, TimeStamp: {STATUS_CODE 200, VALID_USER, SPEEDLIMIT, POLLING_TIME, TRIP_STARTED,
     * POLL_RESTART}. A vehicle removed from the data or marked "registered": false gets VALID_USER NO;
     * "poll_restart": true is answered once with POLL_RESTART YES.
     */
    static String trackPolling(Backend backend, Map<String, String> p) throws Exception {
        String given = p.get("VehicleNumber");
        String number = given == null ? "" : given.split("~", 2)[0];
        backend.checkSignature(p, number, "TMSTrackPolling");
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS_CODE", "200");
        JsonObject vehicle = backend.vehicle(number);
        JsonElement registered = vehicle == null ? null : vehicle.get("registered");
        if (vehicle == null || (registered != null && !registered.getAsBoolean())) {
            reply.addProperty("STATUS", "Vehicle Not Registered");
            reply.addProperty("VALID_USER", "NO");
            return reply.toString();
        }
        JsonObject fix = new JsonObject();
        fix.addProperty("lat", p.get("XVal"));
        fix.addProperty("lng", p.get("YVal"));
        fix.addProperty("speed", p.get("VehicleSpeed"));
        fix.addProperty("battery", p.get("BatteryStatus"));
        fix.addProperty("charging", p.get("isCharging"));
        fix.addProperty("signal", p.get("NetworkStatus"));
        fix.addProperty("time", p.get("TimeStamp"));
        keep(vehicle, fix);
        JsonObject trip = TripMethods.openTrip(backend, number);
        boolean started = trip != null && "started".equals(TripMethods.state(trip));
        if (started) {
            keep(trip, fix.deepCopy());
        }

        reply.addProperty("STATUS", "SUCCESS");
        reply.addProperty("VALID_USER", "YES");
        if (vehicle.has("speed_limit")) {
            reply.addProperty("SPEEDLIMIT", Backend.str(vehicle, "speed_limit"));
        }
        if (vehicle.has("polling_time")) {
            reply.addProperty("POLLING_TIME", Backend.str(vehicle, "polling_time"));
        }
        reply.addProperty("TRIP_STARTED", started ? "YES" : "NO");
        JsonElement restart = vehicle.remove("poll_restart");
        if (restart != null && restart.getAsBoolean()) {
            reply.addProperty("POLL_RESTART", "YES");
        }
        return reply.toString();
    }

    private static void keep(JsonObject record, JsonObject fix) {
        if (!record.has("fixes")) {
            record.add("fixes", new JsonArray());
        }
        record.getAsJsonArray("fixes").add(fix);
    }
}
