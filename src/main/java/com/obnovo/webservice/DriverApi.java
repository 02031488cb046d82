/*
 * Builds and sends signed SOAP 1.1 requests to the PROTMSWebService endpoint at a caller-supplied
 * URL and returns the server's reply as text. Every call follows the same path: draw a random
 * four-digit session number, encrypt "vehicleId|Operation|session" with TrippleDes to form a
 * signature, add the session, the signature and the operation's own fields as string properties,
 * wrap them in a .NET-style envelope and post it with HttpTransportSE. The only shared state is
 * the static SecureRandom, and each call builds its own envelope and transport. Failures are
 * caught: string-returning methods give back an empty string, and a failed host lookup is
 * broadcast on the default EventBus as NetworkMsg(true).
 */
package com.obnovo.webservice;

import android.content.Context;
import android.util.Log;

import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.TrippleDes;
import com.obnovo.views.options.LandingActivity;

import de.greenrobot.event.EventBus;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.security.SecureRandom;

/**
 * Holds only static methods that block on network I/O, so they must be called off the Android main
 * thread, where the platform rejects network access.
 */
public class DriverApi {

	/**
	 * One generator serves every request; SecureRandom allows concurrent use, so parallel calls
	 * can draw session numbers from it.
	 */
	private static final SecureRandom SESSION_RANDOM = new SecureRandom();
	
	/**
	 * Sends one TMSTrackPolling report and returns the server's primitive reply as a string, or ""
	 * if anything in the call threw. The caller gets the raw reply text and must parse it. On
	 * success it also posts NetworkMsg(false), so EventBus subscribers see the server as reachable
	 * again.
	 */
	public static String postPollingData(Context context, String vehicleId,
			String eventType, String URL, String mobileNumber, String batStatus, String XVal,
			String yVal, String networkStatus,String isCharging,String vehSpeed,String lastTs) {

		String ResponseString = "";
		SoapObject soapObject = new SoapObject("PROTMSWebService",
				"TMSTrackPolling");

		// nextInt(9000) yields 0 to 8999, so the session number is always between 1000 and 9999
		// and always four digits; a draw of 3821 gives 4821.
		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The signature binds vehicle, operation name and session, for example
		// "V1|TMSTrackPolling|4821", so the SESSION_ID property below must carry this same
		// SessionID string or the two values would disagree.
		signatureKey = objEncDec.encrypt(vehicleId + "|TMSTrackPolling"
				+ "|" + SessionID);

		// Properties are appended to the SoapObject in the order added here, each typed as String,
		// and are serialised in that order.
		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNumberProp = new PropertyInfo();
		vehicleNumberProp.setName("VehicleNumber");
		// Vehicle and mobile number travel in one field joined by a tilde: "V1" and "555" become
		// "V1~555". A tilde inside either value makes the boundary between them ambiguous.
		vehicleNumberProp.setValue(vehicleId + "~" + mobileNumber);
		vehicleNumberProp.setType(String.class);
		soapObject.addProperty(vehicleNumberProp);

		PropertyInfo batteryStatusProp = new PropertyInfo();
		batteryStatusProp.setName("BatteryStatus");
		// The "" prefix turns a null argument into the text "null" instead of a null property
		// value. The same holds for XVal, YVal, NetworkStatus, isCharging and VehicleSpeed below.
		batteryStatusProp.setValue("" + batStatus);
		batteryStatusProp.setType(String.class);
		soapObject.addProperty(batteryStatusProp);

		PropertyInfo XValProp = new PropertyInfo();
		XValProp.setName("XVal");
		XValProp.setValue("" + XVal);
		XValProp.setType(String.class);
		soapObject.addProperty(XValProp);

		PropertyInfo YValProp = new PropertyInfo();
		YValProp.setName("YVal");
		YValProp.setValue("" + yVal);
		YValProp.setType(String.class);
		soapObject.addProperty(YValProp);

		PropertyInfo networkStatusProp = new PropertyInfo();
		networkStatusProp.setName("NetworkStatus");
		networkStatusProp.setValue("" + networkStatus);
		networkStatusProp.setType(String.class);
		soapObject.addProperty(networkStatusProp);
		
		
		PropertyInfo isChargingProp = new PropertyInfo();
		isChargingProp.setName("isCharging");
		isChargingProp.setValue("" + isCharging);
		isChargingProp.setType(String.class);
		soapObject.addProperty(isChargingProp);
		
		PropertyInfo vehicleSpeedProp = new PropertyInfo();
		vehicleSpeedProp.setName("VehicleSpeed");
		vehicleSpeedProp.setValue("" + vehSpeed);
		vehicleSpeedProp.setType(String.class);
		soapObject.addProperty(vehicleSpeedProp);
		
		
		PropertyInfo appProp = new PropertyInfo();
		appProp.setName("App");
		// The App field is the fixed string COMMUTE on every poll, whatever the caller passes.
		appProp.setValue("COMMUTE");
		appProp.setType(String.class);
		soapObject.addProperty(appProp);

		// TimeStamp is optional: a null or empty lastTs leaves the element out entirely rather
		// than sending an empty value.
		if (lastTs != null && lastTs.length() > 0) {
			PropertyInfo lastTsProp = new PropertyInfo();
			lastTsProp.setName("TimeStamp");
			lastTsProp.setValue(lastTs);
			lastTsProp.setType(String.class);
			soapObject.addProperty(lastTsProp);
		}

		// SOAP 1.1 with dotNet set makes ksoap2 write the parameters in the namespace style that
		// .NET ASMX services read.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		// With debug on, the transport keeps the raw request and response text in its requestDump
		// and responseDump fields.
		transport.debug = true;

		try {
			// The SOAPAction is namespace plus operation and must match the SoapObject's namespace
			// and name. This call blocks until the server answers or the connection fails.
			transport.call("PROTMSWebService/TMSTrackPolling", envelope);
			// getResponse throws on a SOAP fault. A reply that is not a single primitive fails
			// this cast. Both cases land in the catch block and leave ResponseString empty.
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			// The request and reply are logged only when ConstVariableIC.modeofdev is exactly "Y".
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("PollService", "Poll API  RequestString: " + soapObject
						+ "\n Poll API ResponseString: "
						+ resultString.toString());
			ResponseString = resultString.toString();
			// Posted only after a reply has been read, so a false flag means a full round trip
			// succeeded.
			EventBus.getDefault().post(new NetworkMsg(false));
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("PollService", "Poll API Exception: " + e);
			// Host-resolution failure is detected by matching text in the exception's toString.
			// Only an UnknownHostException with that message raises NetworkMsg(true). Timeouts,
			// refused connections and faults post nothing and just return "".
			if (e.toString()
					.contains(
							"java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		// An empty string signals failure, so an empty reply from the server looks the same to the
		// caller.
		return ResponseString;
	}
	
	/**
	 * Logs a data-usage string against a date through LogNetworkDataUsage and returns nothing.
	 * Unlike the other calls, its session and signature elements are named SessionID and
	 * Signature, its envelope is configured differently, and success posts no NetworkMsg.
	 */
	public static void postNetworkDataUsage(String URL,String vehicleId, String networkUsageString,
			String fromDate) {
		
		SoapObject soapObject = new SoapObject("PROTMSWebService",
				"LogNetworkDataUsage");

		// The same four-digit range as the other calls, 1000 to 9999.
		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext here is, for example, "V1|LogNetworkDataUsage|4821". The operation name
		// inside it must match the SoapObject name.
		signatureKey = objEncDec.encrypt(vehicleId
				+ "|LogNetworkDataUsage" + "|" + SessionID);
		PropertyInfo sessionIdProp = new PropertyInfo();
		// This operation takes SessionID and Signature rather than SESSION_ID and SIGNATURE_KEY.
		// These element names are what go on the wire, so copying the other methods' names would
		// change the request.
		sessionIdProp.setName("SessionID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("Signature");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNoProp = new PropertyInfo();
		vehicleNoProp.setName("VehicleNo");
		vehicleNoProp.setValue(vehicleId);
		vehicleNoProp.setType(String.class);
		soapObject.addProperty(vehicleNoProp);

		PropertyInfo dataUsageProp = new PropertyInfo();
		dataUsageProp.setName("DataUsage");
		// networkUsageString and fromDate are sent exactly as given, with no "" prefix, so their
		// formats are set by the caller.
		dataUsageProp.setValue(networkUsageString);
		dataUsageProp.setType(String.class);
		soapObject.addProperty(dataUsageProp);

		PropertyInfo logDateProp = new PropertyInfo();
		logDateProp.setName("LogDate");
		logDateProp.setValue(fromDate);
		logDateProp.setType(String.class);
		soapObject.addProperty(logDateProp);

		// In debug mode the payload is logged before sending, so it appears even if the call later
		// fails.
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("UpDateNetworkDataUsage", vehicleId + " TodayData "
					+ networkUsageString + " LogDate " + fromDate);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		// implicitTypes stops ksoap2 from writing xsi:type attributes on each property.
		// encodingStyle replaces the envelope's default encoding-style attribute with the XML
		// Schema namespace.
		envelope.implicitTypes = true;
		envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

		// A Marshal is registered with the envelope. The registration must come before
		// transport.call, which serialises the envelope, or the mapping would not apply to this
		// request.
		LandingActivity.MarshalDouble md = new LandingActivity.MarshalDouble();

		md.register(envelope);
		// The output object is attached after the envelope is configured. The envelope is only
		// written when transport.call runs.
		envelope.setOutputSoapObject(soapObject);

		
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;
		try {

			transport.call("PROTMSWebService/LogNetworkDataUsage", envelope);
			// The reply is read only so it can be logged. If it is not a primitive, the cast
			// throws into the catch block.
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();

			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("UpDateNetworkDataUsage",
						" RESPONSEpollinnetworkdata ---- : "
								+ resultString.toString());
		} catch (Exception e) {
			// Every failure prints a stack trace here, regardless of modeofdev. Only the
			// host-lookup case also notifies EventBus subscribers.
			e.printStackTrace();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("UpDateNetworkDataUsage",
						" networkdataError  dump Polling response: "
								+ e.toString());
			if (e.toString()
					.contains(
							"java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}

	}
	
	/**
	 * Sends assessment data for a vehicle and driver through SaveAssessment. Like the polling
	 * call, it posts NetworkMsg(false) after a reply and returns the reply text or "".
	 */
	public static String postAssessmentData(String vehicleId,String URL, String driverNo, String assessmentData) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "SaveAssessment");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|SaveAssessment|session", for example
		// "V1|SaveAssessment|4821".
		signatureKey = objEncDec.encrypt(vehicleId + "|SaveAssessment|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNoProp = new PropertyInfo();
		vehicleNoProp.setName("VehNo");
		// The "" prefix turns a null vehicleId or driverNo into the text "null". The signature
		// above was built from the raw vehicleId.
		vehicleNoProp.setValue(""+vehicleId);
		vehicleNoProp.setType(String.class);
		soapObject.addProperty(vehicleNoProp);

		PropertyInfo driverNoProp = new PropertyInfo();
		driverNoProp.setName("DriverNo");
		driverNoProp.setValue("" + driverNo);
		driverNoProp.setType(String.class);
		soapObject.addProperty(driverNoProp);

		PropertyInfo testOptionsProp = new PropertyInfo();
		testOptionsProp.setName("TESTOPTIONS");
		// assessmentData is passed through unchanged as TESTOPTIONS, and its format is set by the
		// caller.
		testOptionsProp.setValue(assessmentData);
		testOptionsProp.setType(String.class);
		soapObject.addProperty(testOptionsProp);

		// In debug mode the whole SoapObject, including the assessment payload, is logged before
		// sending.
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Assessment", "Assessment API RequestString: " + soapObject.toString()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			transport.call("PROTMSWebService/SaveAssessment", envelope);
			// A SOAP fault or a non-primitive reply throws here and leaves ResponseString empty.
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Assessment", "Assesment API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
			// Reached only after a reply was read, so subscribers learn the server is reachable.
			EventBus.getDefault().post(new NetworkMsg(false));
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Assessment", "Assessment API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Sends vehicle, trip, employee, ApprType and coordinate values to DriverQRVerification and
	 * returns the reply text or "". Values go out as given, without the "" prefix. Success posts
	 * no NetworkMsg, so only a host-lookup failure reaches subscribers.
	 */
	public static String driverQRVerificationData(String URL,String vehicleId,String tripId, String empId, String apptType,String xVal, String yVal) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "DriverQRVerification");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|DriverQRVerification|session", for example
		// "V1|DriverQRVerification|4821".
		signatureKey = objEncDec.encrypt(vehicleId + "|DriverQRVerification|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNoProp = new PropertyInfo();
		vehicleNoProp.setName("VehNo");
		vehicleNoProp.setValue(vehicleId);
		vehicleNoProp.setType(String.class);
		soapObject.addProperty(vehicleNoProp);

		PropertyInfo tripIDProp = new PropertyInfo();
		tripIDProp.setName("TripID");
		tripIDProp.setValue(tripId);
		tripIDProp.setType(String.class);
		soapObject.addProperty(tripIDProp);
		
		PropertyInfo empIDProp = new PropertyInfo();
		empIDProp.setName("EmpID");
		empIDProp.setValue(empId);
		empIDProp.setType(String.class);
		soapObject.addProperty(empIDProp);

		PropertyInfo apptTypeProp = new PropertyInfo();
		// The element is named ApprType while the parameter is apptType. The element name is what
		// the request carries.
		apptTypeProp.setName("ApprType");
		apptTypeProp.setValue(apptType);
		apptTypeProp.setType(String.class);
		soapObject.addProperty(apptTypeProp);

		PropertyInfo XValProp = new PropertyInfo();
		XValProp.setName("XVal");
		// Coordinates arrive as strings and are forwarded untouched, so the caller controls
		// precision and format.
		XValProp.setValue(xVal);
		XValProp.setType(String.class);
		soapObject.addProperty(XValProp);

		PropertyInfo YValProp = new PropertyInfo();
		YValProp.setName("YVal");
		YValProp.setValue(yVal);
		YValProp.setType(String.class);
		soapObject.addProperty(YValProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("QRVerificationData", "DriverQRVerificationData API RequestString: " + soapObject.toString()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// The call blocks until the server answers. Any exception, including a cast failure on
			// the next line, skips the assignment to ResponseString.
			transport.call("PROTMSWebService/DriverQRVerification", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("QRVerificationData", "DriverQRVerificationData API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("QRVerificationData", "DriverQRVerificationData API Exception: " + e.toString());
			// Only this exact host-resolution message is reported on EventBus. Other failures just
			// return "".
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Sends the vehicle, the login id under DriverNo and authToken under InputString to
	 * DriverDeviceDetails, and returns the reply text or "". Success posts no NetworkMsg.
	 */
	public static String driverDeviceDetails(String URL,String vehicleId, String loginId,String authToken) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "DriverDeviceDetails");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|DriverDeviceDetails|session". Only the vehicle id is signed,
		// not the login id or token.
		signatureKey = objEncDec.encrypt(vehicleId + "|DriverDeviceDetails|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNoProp = new PropertyInfo();
		vehicleNoProp.setName("VehNo");
		vehicleNoProp.setValue(vehicleId);
		vehicleNoProp.setType(String.class);
		soapObject.addProperty(vehicleNoProp);

		PropertyInfo driverNoProp = new PropertyInfo();
		driverNoProp.setName("DriverNo");
		// The "" prefix turns a null loginId into the text "null". authToken below is sent
		// unchanged.
		driverNoProp.setValue("" + loginId);
		driverNoProp.setType(String.class);
		soapObject.addProperty(driverNoProp);
		
		PropertyInfo inputStrProp = new PropertyInfo();
		inputStrProp.setName("InputString");
		inputStrProp.setValue(authToken);
		inputStrProp.setType(String.class);
		soapObject.addProperty(inputStrProp);

		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("DriverDeviceData", "DriverDeviceDetails API RequestString: " + soapObject.toString()); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// A SOAP fault or a non-primitive reply ends in the catch block and returns "".
			transport.call("PROTMSWebService/DriverDeviceDetails", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("DriverDeviceData", "DriverDeviceDetails API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("DriverDeviceData", "DriverDeviceDetails API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Requests GetChatPredefinedMessages for one vehicle and returns the reply text or "". Beyond
	 * session and signature, only the vehicle id is sent, under VehicleNumber rather than the
	 * VehNo used by other operations.
	 */
	public static String predefinedChatMsgs(String URL,String vehicleId) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "GetChatPredefinedMessages");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|GetChatPredefinedMessages|session".
		signatureKey = objEncDec.encrypt(vehicleId + "|GetChatPredefinedMessages|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo vehicleNumberProp = new PropertyInfo();
		vehicleNumberProp.setName("VehicleNumber");
		vehicleNumberProp.setValue(vehicleId);
		vehicleNumberProp.setType(String.class);
		soapObject.addProperty(vehicleNumberProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Driver Chat", "GetChatPredefinedMessages API RequestString: " + soapObject); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// Blocks until the reply arrives. Failures leave ResponseString as "".
			transport.call("PROTMSWebService/GetChatPredefinedMessages", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "GetChatPredefinedMessages API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "GetChatPredefinedMessages API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Sends requestString as InputString to getChatDetails and returns the reply text or "". The
	 * vehicle id is used only inside the signature and is not sent as a field of its own.
	 */
	public static String getChatDetails(String URL,String vehicleId, String requestString) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "getChatDetails");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The operation name here is lower-camel "getChatDetails", matching the SoapObject name
		// and SOAPAction. All three must stay identical.
		signatureKey = objEncDec.encrypt(vehicleId + "|getChatDetails|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo inputStrProp = new PropertyInfo();
		inputStrProp.setName("InputString");
		inputStrProp.setValue(requestString);
		inputStrProp.setType(String.class);
		soapObject.addProperty(inputStrProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Driver Chat", "getChatDetails API RequestString: " + soapObject); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// The SOAPAction must be namespace plus the exact operation name used above.
			transport.call("PROTMSWebService/getChatDetails", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "getChatDetails API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "getChatDetails API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Sends requestString as InputString to PostDriverChatDetails and returns the reply text or
	 * "". As with getChatDetails, the vehicle id appears only in the signature.
	 */
	public static String postChatDetails(String URL,String vehicleId,String requestString) {
		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "PostDriverChatDetails");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|PostDriverChatDetails|session", for example
		// "V1|PostDriverChatDetails|4821".
		signatureKey = objEncDec.encrypt(vehicleId + "|PostDriverChatDetails|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo inputStrProp = new PropertyInfo();
		inputStrProp.setName("InputString");
		inputStrProp.setValue(requestString);
		inputStrProp.setType(String.class);
		soapObject.addProperty(inputStrProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Driver Chat", "PostDriverChatDetails API RequestString: " + soapObject); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// Blocks on the network. A fault, a non-primitive reply or an I/O error all end in the
			// catch block.
			transport.call("PROTMSWebService/PostDriverChatDetails", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "PostDriverChatDetails API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "PostDriverChatDetails API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		// Returns "" on any failure, and a host-lookup failure is also posted as NetworkMsg(true).
		return  ResponseString;

	}
	
	/**
	 * Sends postString as InputString to TMSChatList and returns the reply text or "". Success
	 * posts no NetworkMsg.
	 */
	public static String getChatList(String URL,String vehicleId, String postString) {

		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "TMSChatList");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|TMSChatList|session"; only the vehicle id and session are
		// signed, not postString.
		signatureKey = objEncDec.encrypt(vehicleId + "|TMSChatList|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo inputStrProp = new PropertyInfo();
		inputStrProp.setName("InputString");
		inputStrProp.setValue(postString);
		inputStrProp.setType(String.class);
		soapObject.addProperty(inputStrProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Driver Chat", "TMSChatList API RequestString: " + soapObject); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// Blocks until the server replies or the transport throws.
			transport.call("PROTMSWebService/TMSChatList", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "TMSChatList API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "TMSChatList API Exception: " + e.toString());
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}
	
	/**
	 * Sends postString as InputString to TMSSmsBuzz and returns the reply text or "". The request
	 * shape matches TMSChatList, and only the operation name differs.
	 */
	public static String postSMSBuzz(String URL,String vehicleId, String postString) {
		String ResponseString = "";

		SoapObject soapObject = new SoapObject("PROTMSWebService", "TMSSmsBuzz");

		int iSID = SESSION_RANDOM.nextInt(9000) + 1000;
		final String SessionID = "" + iSID;
		TrippleDes objEncDec = null;
		String signatureKey = null;
		try {
			objEncDec = new TrippleDes();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// The plaintext is "vehicleId|TMSSmsBuzz|session". The operation name must match the
		// SoapObject and the SOAPAction below.
		signatureKey = objEncDec.encrypt(vehicleId + "|TMSSmsBuzz|" + SessionID);

		PropertyInfo sessionIdProp = new PropertyInfo();
		sessionIdProp.setName("SESSION_ID");
		sessionIdProp.setValue(SessionID);
		sessionIdProp.setType(String.class);
		soapObject.addProperty(sessionIdProp);

		PropertyInfo signatureKeyProp = new PropertyInfo();
		signatureKeyProp.setName("SIGNATURE_KEY");
		signatureKeyProp.setValue(signatureKey);
		signatureKeyProp.setType(String.class);
		soapObject.addProperty(signatureKeyProp);

		PropertyInfo inputStrProp = new PropertyInfo();
		inputStrProp.setName("InputString");
		inputStrProp.setValue(postString);
		inputStrProp.setType(String.class);
		soapObject.addProperty(inputStrProp);
		
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("Driver Chat", "TMSSmsBuzz API RequestString: " + soapObject); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;

		try {
			// The SOAPAction is "PROTMSWebService/TMSSmsBuzz". The call blocks until the server
			// answers.
			transport.call("PROTMSWebService/TMSSmsBuzz", envelope);
			SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "TMSSmsBuzz API ResponseString: " + resultString.toString());
			ResponseString = resultString.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Driver Chat", "TMSSmsBuzz API Exception: " + e.toString());
			// Only an unresolved host is broadcast. Every other failure returns "" with at most a
			// debug log line.
			if (e.toString().contains("java.net.UnknownHostException: Unable to resolve host")) {
				EventBus.getDefault().post(new NetworkMsg(true));
			}
		}
		return ResponseString;
	}

}
