/*
 * Turns a held key on an external input device into a panic alarm. dispatchKeyEvent watches
 * volume-up and enter key-downs; when a key's auto-repeat count reaches the configured
 * BT_REPEAT_COUNT, it beeps, starts AsyncCallWS to post a PANIC event, and can also send an SMS.
 * On a background thread, upDateTMSTrackEvents builds a signed SOAP request with the current
 * coordinates from Config and stores the outcome in resultPanic. onPostExecute reads resultPanic
 * on the main thread and either plays an alert sound or shows the text. beepBeep only sounds when
 * isBeep is set, so every caller sets that flag first.
 */
package com.obnovo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.GPSInfo;
import com.obnovo.model.TrippleDes;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.MyProperty;
import com.obnovo.utils.PreferenceUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BaseActivity extends AppCompatActivity {
    final String TAG = "PROFICIO-TMS";
    /***** Panic Action URL START  ******/
    private final String NAMESPACE = "PROTMSWebService";
    private final String SOAP_ACTION = "PROTMSWebService/TMSTrackEvents";
    private final String METHOD_NAME = "TMSTrackEvents";
    /**
     * Static and rewritten from ConstVariableIC.URL_changing on every key dispatch and again just
     * before each call, so the transport always gets the value current at request time.
     */
    private static String URL = "";

    /**
     * One shared generator supplies the per-request SESSION_ID values.
     */
    private static final SecureRandom SESSION_RANDOM = new SecureRandom();

    /**
     * Once set, it stays true for the life of this activity instance, so later triggers only show
     * "SMS Already sent."
     */
    private boolean isSMS_SENT = false;

    /**
     * One-shot flag: beepBeep clears it after each tone, so every beep needs it set again.
     */
    private boolean isBeep=false;

    private Context context = this;

    public static GPSInfo gpsINFO;
    /**
     * Written by the background task and read by onPostExecute: either the service's reply text or
     * the event type followed by the exception.
     */
    private String resultPanic = "";

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandledKey = false;
        URL = ConstVariableIC.URL_changing;
        // A virtual device (soft keyboard, injected key) has none: it is no outside panic device
        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        String keyDesc = device != null ? device.toString() : null;
        String keyDevicename = device != null ? device.getName() : null;
        // True for a missing device or one whose descriptor says built-in. Only external devices
        // such as a paired button pass the key checks below.
        boolean builtin = keyDesc == null || keyDesc.contains("Location: built-in");

        //     "Read PANIC key configuration from properties file "
        int PANIC_KEY_COUNT = MyProperty.getPropertyInt("BT_REPEAT_COUNT", context);

        // Every ACTION_DOWN, including auto-repeats while the key is held, shows the toast. The
        // alarm fires only on the event whose repeat count equals the configured count: with a
        // count of 10, the first down has count 0, so it fires on the eleventh.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && !builtin && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            isHandledKey = true;
            Toast.makeText(getApplicationContext(), " Panic  event  ", Toast.LENGTH_SHORT).show();
            beepBeep();

            if (event.getRepeatCount() == PANIC_KEY_COUNT) {
                isBeep = true;
                beepBeep();
                sendPanicMessage(context);
                String ENABLE_SMS = MyProperty.getProperty("ENABLE_SMS", context);

                if (ENABLE_SMS != null && ENABLE_SMS.equalsIgnoreCase("TRUE")) {
                    sendSMSMessage();
                }
            }
        }

        // While enter is held, beeps at repeats 1, 50, 200 and 500 give progress cues before the
        // alarm at PANIC_KEY_COUNT. If the count equals one of these, that event beeps twice.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !builtin && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            isHandledKey = true;
            if (event.getRepeatCount() == 1) {
                isBeep = true;
                beepBeep();
                Toast.makeText(getApplicationContext(), " Panic event  ", Toast.LENGTH_SHORT).show();
            }

            if (event.getRepeatCount() == 50) {
                isBeep = true;
                beepBeep();
            }

            if (event.getRepeatCount() == 200) {
                isBeep = true;
                beepBeep();
            }

            if (event.getRepeatCount() == 500) {
                isBeep = true;
                beepBeep();
            }

            if (event.getRepeatCount() == PANIC_KEY_COUNT) {
                isBeep = true;
                beepBeep();
                sendPanicMessage(context);
                String ENABLE_SMS = MyProperty.getProperty("ENABLE_SMS", context);

                if (ENABLE_SMS != null && ENABLE_SMS.equalsIgnoreCase("TRUE")) {
                    sendSMSMessage();
                }
            }
        }

        // Returning true consumes the key, so the volume does not change and enter does not reach
        // views. Other keys, and these keys from built-in devices, go to default dispatch.
        return isHandledKey || super.dispatchKeyEvent(event);
    }

    /**
     * Creates a new ToneGenerator on the alarm stream for each beep and releases it on the main
     * looper after the 1000 ms tone, freeing the native tone resource.
     */
    public void beepBeep(){
        if (isBeep) {
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
            new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 1000);
            isBeep =false;
        }
    }


    /**
     * Recipient, body and sender are read from properties on every call. No sent or delivery
     * intents are passed, so "SMS sent." means the message was handed to SmsManager.
     */
    protected void sendSMSMessage() {
        String SEND_SMS_TO_PHONES = MyProperty.getProperty("SEND_SMS_TO_PHONES", context);
        String SMS_MESSGE_BODY = MyProperty.getProperty("SMS_MESSGE_BODY", context);
        String SEND_SMS_FROM_PHONE = MyProperty.getProperty("SEND_SMS_FROM_PHONE", context);

        try {

            if (!this.isSMS_SENT) {
                // Open the SmsManager that allows to send sms
                SmsManager smsManager = SmsManager.getDefault();

                // The second argument of sendTextMessage is the service-centre address.
                smsManager.sendTextMessage(SEND_SMS_TO_PHONES, SEND_SMS_FROM_PHONE, SMS_MESSGE_BODY, null, null);
                this.isSMS_SENT = true;
                Toast.makeText(getApplicationContext(), "SMS sent.",
                        Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getApplicationContext(), "SMS Already sent.",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, such as a missing permission or an empty destination, leaves
            // isSMS_SENT false, so a later trigger tries again.
            Toast.makeText(getApplicationContext(),
                    "SMS failed, please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true as soon as the task is started, before the request finishes, so the result says
     * nothing about delivery.
     */
    protected boolean sendPanicMessage(Context context) {
        String vehicleNumber = "";
        String mIMEId = BaseActivity.getIMEI(context);

        vehicleNumber = PreferenceUtils.getVehicleNumber(getBaseContext());
        AsyncCallWS ws = new AsyncCallWS();

        ws.execute(vehicleNumber, "PANIC", mIMEId);

        return true;
    }

    public static String getIMEI(Context mContext) {
        TelephonyManager mngr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiNumber = "";
        imeiNumber =    mngr.getDeviceId();
        imeiNumber = "11";
        return imeiNumber;

    }

    /**
     * Makes a blocking network call and is only reached through AsyncCallWS.doInBackground. Its
     * outcome goes to resultPanic rather than a return value.
     */
    public void upDateTMSTrackEvents(String VehicleNumber, String eventType, String param1) {
        SoapObject request = new SoapObject(NAMESPACE, "TMSTrackEvents");
        PropertyInfo p1 = new PropertyInfo();
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives a four-digit id from 1000 (for 0)
        // to 9999 (for 8999).
        String SESSION_ID = "" + (SESSION_RANDOM.nextInt(9000) + 1000);

        TrippleDes td = null;
        try {
            td = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signs the vehicle number and SESSION_ID that are also sent in this request. For vehicle
        // AB12 and session 4321 the plain text is "AB12|TMSTrackEvents|4321".
        String strencrpted = VehicleNumber + "|TMSTrackEvents" + "|" + SESSION_ID;
        String encrpted = td.encrypt(strencrpted);

        // Logging happens only when the dev-mode flag is "Y".
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("encrypted", param1 + "encryptedstring" + VehicleNumber + "|TMSTrackEvents" + "|" + SESSION_ID);
        }

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("encrypted", "encrypted" + encrpted);
        }

        p1.setName("VehicleNumber");
        p1.setValue(VehicleNumber);
        p1.setType(String.class);
        request.addProperty(p1);


        PropertyInfo p5 = new PropertyInfo();
        p5.setName("SESSION_ID");
        p5.setValue(SESSION_ID);
        p5.setType(String.class);
        request.addProperty(p5);

        PropertyInfo p6 = new PropertyInfo();
        p6.setName("SIGNATURE_KEY");
        p6.setValue(encrpted);
        p6.setType(String.class);
        request.addProperty(p6);

        PropertyInfo p7 = new PropertyInfo();
        p7.setName("EventType");
        p7.setValue(eventType);
        p7.setType(String.class);
        request.addProperty(p7);

        PropertyInfo p8 = new PropertyInfo();
        p8.setName("Param1");
        p8.setValue(param1);
        p8.setType(String.class);
        request.addProperty(p8);

        // XVal carries latitude and YVal longitude, both typed as Double. They need the
        // MarshalDouble mapping registered below to serialize.
        PropertyInfo p9 = new PropertyInfo();
        p9.setName("XVal");
        p9.setValue(Config.latitude);
        p9.setType(Double.class);
        request.addProperty(p9);

        PropertyInfo p10 = new PropertyInfo();
        p10.setName("YVal");
        p10.setValue(Config.longitude);
        p10.setType(Double.class);
        request.addProperty(p10);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write parameters in the style .NET services expect; implicitTypes
        // leaves out xsi:type attributes.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        // Without this mapping, ksoap2 cannot serialize the Double coordinate properties.
        new MarshalDouble().register(envelope); //serialization

        envelope.setOutputSoapObject(request);
        URL = ConstVariableIC.URL_changing;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // A reply that is not a SoapPrimitive throws ClassCastException, which the catch below
            // records as a failure.
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("result", result.toString());
            }

            System.out.println(" RESPONSE ---- : " + result.toString());
            resultPanic = result.toString();
        } catch (Exception e) {
            // For example "PANIC java.net.SocketTimeoutException", which onPostExecute then shows
            // as a toast.
            resultPanic = eventType + " " + e;
            e.printStackTrace();
        }
    }

    /******* Panic Action URL END  *******/

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        /**
         * Parameters are positional: vehicle number, event type, then param1, in the order
         * sendPanicMessage passes them.
         */
        @Override
        protected Void doInBackground(String... params) {
            String vehicleNumber = params[0];
            String eventType = params[1];
            String param1 = params[2];

            upDateTMSTrackEvents(vehicleNumber, eventType, param1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a reply equal to "success", ignoring case, counts as success; anything else,
            // including error text, goes to the toast.
            if (resultPanic.equalsIgnoreCase("success")) {
                final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.panicalert);
                mp.start();

                // The Timer runs its task on its own thread after 5000 ms and cancels itself, so
                // the alert sound stops and the timer thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (mp != null) {
                            mp.reset();
                            mp.stop();
                        }
                        timer.cancel();
                    }
                }, 5000);
            } else {
                Toast.makeText(BaseActivity.this.getBaseContext(), resultPanic, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Shown before the request runs, whatever its outcome.
            Toast.makeText(BaseActivity.this.getBaseContext(), " Successfully submitted PANIC alert to facility manager",
                    Toast.LENGTH_LONG).show();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }


    /**
     * Maps xsd:double to Double in both directions. Reading parses the element text, so a
     * non-numeric value throws NumberFormatException; writing emits toString, so 12.5 becomes
     * "12.5".
     */
    public static class MarshalDouble implements Marshal {
        public Object readInstance(XmlPullParser parser, String namespace,
                                   String name, PropertyInfo expected)
                throws IOException, XmlPullParserException {

            return Double.parseDouble(parser.nextText());
        }

        public void register(SoapSerializationEnvelope cm) {
            cm.addMapping(cm.xsd, "double", Double.class, this);
        }

        public void writeInstance(XmlSerializer writer, Object obj)
                throws IOException {
            writer.text(obj.toString());
        }

    }

}
