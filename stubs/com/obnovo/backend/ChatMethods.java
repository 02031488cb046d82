// Part of the stand-in back-end (stands in for the transport company's server): the chat between the
// driver and the employees of a route (TMSChatList, getChatDetails, PostDriverChatDetails,
// GetChatPredefinedMessages), as views/ChatList and views/Chat call them through webservice/DriverApi.
// Data: "chat" in backend-data.json: the predefined messages, the employees whose app is open, and
// the messages of each route and employee; a message the driver posts is kept there and comes back
// in the next read. As in the trips, UPPER-CASE keys of a message are wire fields, lower-case ones
// the server's own (route, emp, from: "driver" or "employee", r_time: the R_TIME it was sent with).
package com.obnovo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ChatMethods {
    static final String NO_ROUTE = "Route Not Found";
    static final String NO_EMPLOYEE = "Employee Not Found";
    static final String EMPTY = "Empty Message";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private ChatMethods() {
    }

    public static void register(Backend b) {
        b.register("TMSChatList", ChatMethods::chatList);
        b.register("getChatDetails", ChatMethods::chatDetails);
        b.register("PostDriverChatDetails", ChatMethods::post);
        b.register("GetChatPredefinedMessages", ChatMethods::predefined);
    }

    /** InputString {VehNo, ROUTE_ID}: each employee of the route, its app state and last message, in CHAT_LIST. */
    static String chatList(Backend b, Map<String, String> p) throws Exception {
        JsonObject in = input(p);
        b.checkSignature(p, Backend.str(in, "VehNo"), "TMSChatList");
        JsonObject trip = trip(b, in);
        if (trip == null) {
            return status("916", NO_ROUTE).toString();
        }
        JsonArray open = chat(b).getAsJsonArray("app_open");
        JsonArray list = new JsonArray();
        for (JsonElement e : trip.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            String id = Backend.str(employee, "EMP_ID");
            JsonObject last = null;
            for (JsonObject message : messages(b, trip, id)) {
                last = message;
            }
            JsonObject row = new JsonObject();
            row.addProperty("EMP_ID", id);
            row.addProperty("NAME", Backend.str(employee, "NAME"));
            row.addProperty("GENDER", Backend.str(employee, "GENDER"));
            row.addProperty("APP_STATE", open.contains(employee.get("EMP_ID")) ? "OPEN" : "CLOSED");
            row.addProperty("LAST_TEXT_MSG", Backend.str(last, "TEXT_MSG"));
            row.addProperty("LAST_TEXT_MSG_TIME", Backend.str(last, "TEXT_MSG_TIME"));
            list.add(row);
        }
        JsonObject reply = status("200", "SUCCESS");
        reply.add("CHAT_LIST", list);
        return reply.toString();
    }

    /** InputString {VehNo, ROUTE_ID, R_TIME, EMPID}: the messages with that employee, oldest first, in CHAT. */
    static String chatDetails(Backend b, Map<String, String> p) throws Exception {
        JsonObject in = input(p);
        b.checkSignature(p, Backend.str(in, "VehNo"), "getChatDetails");
        JsonObject trip = trip(b, in);
        JsonObject employee = trip == null ? null : TripMethods.employee(trip, Backend.str(in, "EMPID"));
        if (employee == null) {
            return status("916", trip == null ? NO_ROUTE : NO_EMPLOYEE).toString();
        }
        JsonArray chat = new JsonArray();
        for (JsonObject message : messages(b, trip, Backend.str(employee, "EMP_ID"))) {
            JsonObject row = new JsonObject();
            row.addProperty("USER", "driver".equals(Backend.str(message, "from")) ? "D" : Backend.str(employee, "GENDER"));
            for (String field : new String[] {"TEXT_MSG", "TEXT_MSG_TIME", "LATITUDE", "LONGITUDE", "NAVIGATION"}) {
                row.addProperty(field, Backend.str(message, field));
            }
            chat.add(row);
        }
        JsonObject reply = status("200", "SUCCESS");
        reply.add("CHAT", chat);
        return reply.toString();
    }

    /**
     * InputString {VehNo, ROUTE_ID, R_TIME, EMPID, TEXT_MSG, LATITUDE, LONGITUDE, NAVIGATION}: the
     * driver's message is kept ("SUCCESS"), with the server's time.
     */
    static String post(Backend b, Map<String, String> p) throws Exception {
        JsonObject in = input(p);
        b.checkSignature(p, Backend.str(in, "VehNo"), "PostDriverChatDetails");
        JsonObject trip = trip(b, in);
        JsonObject employee = trip == null ? null : TripMethods.employee(trip, Backend.str(in, "EMPID"));
        if (employee == null) {
            return trip == null ? NO_ROUTE : NO_EMPLOYEE;
        }
        if (Backend.str(in, "TEXT_MSG").trim().isEmpty()) {
            return EMPTY;
        }
        JsonObject message = new JsonObject();
        message.addProperty("route", Backend.str(trip, "ROUTENO"));
        message.addProperty("emp", Backend.str(employee, "EMP_ID"));
        message.addProperty("from", "driver");
        message.addProperty("r_time", Backend.str(in, "R_TIME"));
        message.addProperty("TEXT_MSG", Backend.str(in, "TEXT_MSG"));
        message.addProperty("TEXT_MSG_TIME", LocalTime.now().format(TIME));
        for (String field : new String[] {"LATITUDE", "LONGITUDE", "NAVIGATION"}) {
            message.addProperty(field, Backend.str(in, field));
        }
        chat(b).getAsJsonArray("messages").add(message);
        return "SUCCESS";
    }

    /** VehicleNumber: the predefined messages {MESSAGE_ID, MESSAGE} in MESSAGES. */
    static String predefined(Backend b, Map<String, String> p) throws Exception {
        b.checkSignature(p, p.get("VehicleNumber"), "GetChatPredefinedMessages");
        if (b.vehicle(p.get("VehicleNumber")) == null) {
            JsonObject reply = status("916", RegistrationMethods.NO_VEHICLE);
            reply.add("MESSAGES", new JsonArray());
            return reply.toString();
        }
        JsonObject reply = status("200", "SUCCESS");
        reply.add("MESSAGES", chat(b).getAsJsonArray("predefined").deepCopy());
        return reply.toString();
    }

    private static JsonObject input(Map<String, String> p) {
        String text = p.get("InputString");
        return JsonParser.parseString(text == null || text.isEmpty() ? "{}" : text).getAsJsonObject();
    }

    /** The route ROUTE_ID when it is the vehicle VehNo's, else null. */
    private static JsonObject trip(Backend b, JsonObject in) {
        JsonObject trip = TripMethods.tripByRoute(b, Backend.str(in, "ROUTE_ID"));
        return trip != null && Backend.str(trip, "vehicle").equalsIgnoreCase(Backend.str(in, "VehNo").trim()) ? trip : null;
    }

    /** The messages of the route with one employee, in the order they were kept. */
    private static List<JsonObject> messages(Backend b, JsonObject trip, String empId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : chat(b).getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject();
            if (Backend.str(trip, "ROUTENO").equals(Backend.str(message, "route"))
                    && empId.equalsIgnoreCase(Backend.str(message, "emp"))) {
                found.add(message);
            }
        }
        return found;
    }

    private static JsonObject chat(Backend b) {
        if (!b.data().has("chat")) {
            b.data().add("chat", new JsonObject());
        }
        JsonObject chat = b.data().getAsJsonObject("chat");
        for (String list : new String[] {"predefined", "app_open", "messages"}) {
            if (!chat.has(list)) {
                chat.add(list, new JsonArray());
            }
        }
        return chat;
    }

    private static JsonObject status(String code, String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS_CODE", code);
        reply.addProperty("STATUS", status);
        return reply;
    }
}
