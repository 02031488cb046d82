/*
 * Shows a draggable image bubble over other apps. onCreate adds an ImageView to the WindowManager,
 * starts a background download of the stored client image into it, and wires three touch actions:
 * a tap opens LoginActivity, a drag moves the window, and a touch whose raw X matches the last
 * recorded X after the long-press timeout removes the bubble and stops the service. Start intents
 * with isToHide or isToShow toggle its visibility. A separate SOAP call, run on a background task,
 * reports a tracking event with a four-digit session number, a signature built from the vehicle
 * number, and the latitude and longitude held in Config.
 */
package com.obnovo.model;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnovo.R;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.activity.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FloatingAPPBubbleService extends Service {
    /**
     * The window manager holds this view from addView until removeView; ImageLoadTask fills it in
     * later.
     */
    private ImageView iv_floatingAPPBubble;
    /**
     * Kept so the touch listener and onDestroy update and remove the same window.
     */
    private WindowManager wm;

    public FloatingAPPBubbleService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The view is added empty and gets its image only when ImageLoadTask finishes on the main
        // thread.
        iv_floatingAPPBubble = new ImageView(this);
        CommonSharedPreferences preferences = new CommonSharedPreferences(this);
        // A failed or undecodable download falls back to a bundled drawable.
        new ImageLoadTask(preferences.getClientImgUrl(), iv_floatingAPPBubble).execute();

        iv_floatingAPPBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingAPPBubbleService.this, LoginActivity.class);
                // A service has no activity task, so NEW_TASK is needed to start an activity from
                // it; CLEAR_TOP reuses an existing LoginActivity in that task and finishes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        int LAYOUT_FLAG;
        // From Android O, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE. Either type needs the draw-over-other-apps permission, and
        // addView throws without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // WRAP_CONTENT sizes the window to the image, FLAG_NOT_FOCUSABLE leaves key input with the
        // app underneath, and TRANSLUCENT allows transparent pixels.
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With this gravity x is an offset from the horizontal centre and y from the top, so the
        // bubble starts centred, 600 pixels down.
        myParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        myParams.x = 0;
        myParams.y = 600;
        wm.addView(iv_floatingAPPBubble, myParams);
        try {
            iv_floatingAPPBubble.setOnTouchListener(new View.OnTouchListener() {
                WindowManager.LayoutParams paramsT = myParams;

                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs and a tap reaches the click listener.
                public boolean onTouch(View v, MotionEvent event) {
                    // This runs before the switch, so it compares against the time and raw X saved
                    // by the previous DOWN or UP. touchStartTime starts at 0, so the time test
                    // passes until the first DOWN.
                    if (System.currentTimeMillis() - touchStartTime > ViewConfiguration.getLongPressTimeout() && initialTouchX == event.getRawX()) {
                        wm.removeView(iv_floatingAPPBubble);
                        stopSelf();
                        return false;

                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // DOWN saves the start time, window position and finger position; each
                            // later MOVE measures from these.
                            touchStartTime = System.currentTimeMillis();
                            initialX = myParams.x;
                            initialY = myParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            // UP resets the same baselines, so the next event's long-press test
                            // counts from the release.
                            touchStartTime = System.currentTimeMillis();
                            initialX = myParams.x;
                            initialY = myParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // The window moves by the finger's raw screen delta. For example, DOWN
                            // at raw X 300 with x at 0, then MOVE to raw X 350, gives x = 50. Raw
                            // coordinates are used because the view shifts under the finger.
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            wm.updateViewLayout(v, myParams);
                            break;
                    }
                    return false;
                }

                // These are fields of the listener object, so they persist from one touch event to
                // the next.
                private float initialTouchX;
                private long touchStartTime = 0;
                private int initialX;
                private int initialY;
                private float initialTouchY;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hasExtra guards each read, so the default true never decides anything. Hide is applied
        // before show, so an intent with both set to true leaves the bubble visible.
        if (intent.hasExtra("isToHide") && intent.getBooleanExtra("isToHide", true)) {
            iv_floatingAPPBubble.setVisibility(View.GONE);
        }
        if (intent.hasExtra("isToShow") && intent.getBooleanExtra("isToShow", true)) {
            if (iv_floatingAPPBubble != null) {
                iv_floatingAPPBubble.setVisibility(View.VISIBLE);
            }

        }
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The long-press path has already removed the bubble.
        if (iv_floatingAPPBubble.getParent() != null)
            wm.removeView(iv_floatingAPPBubble);
        super.onDestroy();
    }

    /**
     * Uses only the first argument, as the event type; any further arguments are ignored.
     */
    private class OnNavigAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String eventType = strings[0];
            onNavigMapOpenOrCloseApiHit(eventType);
            return null;
        }
    }

    /**
     * Blocks the calling thread until a reply or a failure comes back, so it must run off the main
     * thread, as OnNavigAsync does. The reply is only logged; exceptions are caught and logged,
     * never thrown.
     */
    private void onNavigMapOpenOrCloseApiHit(String eventType) {
        String url = ConstVariableIC.URL_changing;
        String SIGNATURE_STRING = "TMSTrackEvents";
        String SOAP_ACTION = "PROTMSWebService/" + SIGNATURE_STRING;
        String NAMESPACE = "PROTMSWebService";
        String METHOD_NAME = "TMSTrackEvents";
        String OneWord_Session_ID;
        String vehicleNumber = PreferenceUtils.getVehicleNumber(this);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        // random number
        int randnum = new SecureRandom().nextInt(9000) + 1000;
        OneWord_Session_ID = "" + randnum;
        TrippleDes td = null;
        try {
            td = new TrippleDes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text passed to encrypt is the vehicle number, method name and session ID joined by
        // pipes. For example, vehicle AB12 with session 4821 gives AB12|TMSTrackEvents|4821.
        String signature_key = td.encrypt(vehicleNumber + "|" + SIGNATURE_STRING + "|" + OneWord_Session_ID);
        PropertyInfo param0 = new PropertyInfo();
        param0.setName("SESSION_ID");
        param0.setValue(OneWord_Session_ID);
        param0.setType(String.class);
        request.addProperty(param0);
        PropertyInfo param1 = new PropertyInfo();
        param1.setName("SIGNATURE_KEY");
        param1.setValue(signature_key);
        param1.setType(String.class);
        request.addProperty(param1);
        PropertyInfo param2 = new PropertyInfo();
        param2.setName("VehicleNumber");
        param2.setValue(vehicleNumber);
        param2.setType(String.class);
        request.addProperty(param2);
        PropertyInfo param3 = new PropertyInfo();
        param3.setName("EventType");
        param3.setValue(eventType);
        param3.setType(String.class);
        request.addProperty(param3);
        PropertyInfo param4 = new PropertyInfo();
        param4.setName("Param1");
        param4.setValue("11");
        param4.setType(String.class);
        request.addProperty(param4);

        // Device-local time in day-month-year order, followed by 24-hour hours, minutes and
        // seconds.
        String timeStamp = DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();
        PropertyInfo param5 = new PropertyInfo();
        param5.setName("timeStamp");
        param5.setValue(timeStamp);
        param5.setType(String.class);
        request.addProperty(param5);
        PropertyInfo param6 = new PropertyInfo();
        param6.setName("XVal");
        // XVal carries latitude and YVal longitude, both read from Config at the moment of the
        // call.
        param6.setValue(Config.latitude + "");
        param6.setType(String.class);
        request.addProperty(param6);
        PropertyInfo param7 = new PropertyInfo();
        param7.setName("YVal");
        param7.setValue(Config.longitude + "");
        param7.setType(String.class);
        request.addProperty(param7);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 serialize the request in the form .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);


        String response = "";
        try {
            // Requests and responses are logged only when modeofdev is "Y".
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver Event", "URL:" + url + "\n" + "Request Input---- : " + request.toString());

            }
            androidHttpTransport.call(SOAP_ACTION, envelope);


            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver Event", eventType + " Request Input---- : " + request.toString());

            }
            // A simple-typed reply arrives as a SoapPrimitive. A SOAP fault or a reply of another
            // type throws, and the catch below handles it.
            SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();

            response = sa.toString();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver Event", eventType + " Response Output---- : " + response);

            }


        } catch (Exception e) {
            e.printStackTrace();
            if (ConstVariableIC.modeofdev.equals("Y")) {
                Log.e("Driver Event", eventType + "Exception: " + e.toString());

            }
        }


    }

    /**
     * Downloads one image on a background thread and shows it in the given view on the main
     * thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any failure, from a malformed URL to a network error, returns null instead of
            // throwing; decodeStream also returns null for data it cannot decode.
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageBitmap(result);
            } else {
                imageView.setImageResource(R.drawable.pro_tms);
            }

        }

    }
}
