// Part of the stand-in back-end (stands in for the transport company's server): the client
// directory (getClientURL) and the phone's registration (RegNewDriverApp, ValidateOtpNumberDriverApp,
// ValidateTMSKey), as RegistrationActivity calls them.
package com.obnovo.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

public final class RegistrationMethods {
    static final String NO_VEHICLE = "Vehicle Not Found";
    static final String NO_MOBILE = "Mobile Number Not Registered For This Vehicle";
    static final String WRONG_OTP = "Invalid OTP";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RegistrationMethods() {
    }

    public static void register(Backend backend) {
        backend.register("getClientURL", RegistrationMethods::getClientURL);
        backend.register("RegNewDriverApp", RegistrationMethods::regNewDriverApp);
        backend.register("ValidateOtpNumberDriverApp", RegistrationMethods::validateOtp);
        backend.register("ValidateTMSKey", RegistrationMethods::validateTmsKey);
    }

    /** ClientCode: the client's address (this server) as JSON; an unknown code a non-200 STATUS_CODE. */
    static String getClientURL(Backend backend, Map<String, String> p) throws Exception {
        backend.checkDirectoryKey(p);
        JsonObject client = backend.client(p.get("ClientCode"));
        return clientReply(backend, client, client == null ? "Invalid Client Code" : null);
    }

    /** STATUS_CODE 404 with the refusal when there is one, else 200 with the client's code and addresses. */
    static String clientReply(Backend backend, JsonObject client, String refusal) {
        JsonObject reply = new JsonObject();
        if (refusal != null) {
            reply.addProperty("STATUS_CODE", "404");
            reply.addProperty("STATUS", refusal);
        } else {
            String code = Backend.str(client, "code");
            reply.addProperty("STATUS_CODE", "200");
            reply.addProperty("STATUS", "SUCCESS");
            reply.addProperty("CLIENT_CODE", code);
            reply.addProperty("CLIENT_URL", backend.clientUrl());
            reply.addProperty("CLIENT_IMG_URL", backend.clientImgUrl(code));
        }
        return reply.toString();
    }

    /**
     * VehicleNumber, DriverName, IMEI, MobileNumber: the vehicle's registration mode from the data
     * (SUCCESS, ST, MS; or OTP, issuing an OTP: the data's fixed "otp" or a new one).
     */
    static String regNewDriverApp(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNumber"), "RegNewDriverApp");
        JsonObject vehicle = backend.vehicle(p.get("VehicleNumber"));
        if (vehicle == null) {
            return NO_VEHICLE;
        }
        if (!mobileMatches(vehicle, p.get("MobileNumber"))) {
            return NO_MOBILE;
        }
        vehicle.addProperty("registered_driver", p.get("DriverName"));
        vehicle.addProperty("imei", p.get("IMEI"));
        String mode = Backend.str(vehicle, "registration");
        if ("OTP".equals(mode)) {
            String otp = Backend.str(vehicle, "otp");
            if (otp.isEmpty()) {
                otp = String.valueOf(1000 + RANDOM.nextInt(9000));
            }
            vehicle.addProperty("issued_otp", otp);
        } else {
            vehicle.addProperty("registered", true);
        }
        return mode;
    }

    /** VehNo, DriverNo, OtpNumber: SUCCESS for the OTP issued to that vehicle, else WRONG_OTP. */
    static String validateOtp(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehNo"), "ValidateOtpNumberDriverApp");
        JsonObject vehicle = backend.vehicle(p.get("VehNo"));
        if (vehicle == null) {
            return NO_VEHICLE;
        }
        if (!mobileMatches(vehicle, p.get("DriverNo"))) {
            return NO_MOBILE;
        }
        String issued = Backend.str(vehicle, "issued_otp");
        String given = p.get("OtpNumber") == null ? "" : p.get("OtpNumber").trim();
        if (issued.isEmpty() || !issued.equals(given)) {
            return WRONG_OTP;
        }
        vehicle.remove("issued_otp");
        vehicle.addProperty("registered", true);
        return "SUCCESS";
    }

    /** TMSKey (signed with VehicleNo "0"): "true" for a key of the data's tms_keys, else "false". */
    static String validateTmsKey(Backend backend, Map<String, String> p) throws Exception {
        backend.checkSignature(p, p.get("VehicleNo"), "ValidateTMSKey");
        String key = p.get("TMSKey") == null ? "" : p.get("TMSKey").trim();
        for (JsonElement known : backend.list("tms_keys")) {
            if (known.getAsString().equals(key)) {
                return "true";
            }
        }
        return "false";
    }

    private static boolean mobileMatches(JsonObject vehicle, String mobile) {
        return mobile != null && !mobile.trim().isEmpty() && mobile.trim().equals(Backend.str(vehicle, "mobile"));
    }
}
