/*
 * Robolectric tests of the location and polling services against the Backend. Most tests log a
 * registered vehicle in through LoginActivity to reach DrawerActivity, then run a location service
 * through a ServiceController. GPS fixes are fed through the shadow LocationManager. The tests
 * check the TMSTrackPolling calls the backend recorded, the static fields that the poll replies
 * set, the rows kept in LocationDataDBHelper, the overspeed dialog and the floating bubble. The
 * backend's vehicle and trip JSON objects are edited in place to shape later replies. Each test
 * starts with a speed limit of 50 and no time stamp.
 */
package com.obnovo.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.backend.Backend;
import com.obnovo.backend.TripMethods;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.FloatingAPPBubbleService;
import com.obnovo.model.LocationUpdatesStop;
import com.obnovo.systeminfo.Config;
import com.obnovo.systeminfo.GPSJobTracker;
import com.obnovo.systeminfo.GPSTracker;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.ViewsContainer;
import com.obnovo.views.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** J28 to J31: the location services, their polls and the reply, the stored rows, the overspeed alert, the bubble. */
public class PollingTest extends AppTestBase {
    /**
     * Set by openMain. It stays null in tests that never open the main screen, which stop checks
     * for.
     */
    private ActivityController<DrawerActivity> drawer;

    @Before
    public void reset() {
        // Replies change these static fields, so each test starts from a limit of 50 and no stored
        // time stamp.
        DrawerActivity.speedLimit = 50;
        Config.timeStamp = null;
    }

    @After
    public void stop() {
        // Posted before the drawer is torn down, for any subscriber still on the bus.
        EventBus.getDefault().post(new LocationUpdatesStop(true));
        // The drawer is taken through pause, stop and destroy unless the test already destroyed
        // it.
        if (drawer != null && !drawer.get().isDestroyed()) drawer.pause().stop().destroy();
    }

    /** The launcher logs the registered vehicle in and opens the main screen; returns the service start it asks for. */
    private Intent openMain() throws Exception {
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        // With fine location granted, the services ask for updates. The permission test below
        // checks the opposite.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A sticky broadcast of level 77 of 100 with the charger plugged in. The first test
        // expects a poll with BatteryStatus "77" and isCharging "1".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Moves the launcher's clock on, then waits until it has started the next activity.
        idleFor(1000);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The drawer is built from the intent the launcher sent; setup runs its create, start and
        // resume.
        drawer = Robolectric.buildActivity(DrawerActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Takes the service start that the drawer queued, so later calls see only newer starts.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PollAlwaysWithFusedApi.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** Opens the main screen and runs the location service it starts, as the system does; waits for its first poll. */
    private ServiceController<PollAlwaysWithFusedApi> startPolling() throws Exception {
        // The service gets the drawer's intent with start flags 0 and start id 1, as the system
        // would deliver it.
        ServiceController<PollAlwaysWithFusedApi> service =
                Robolectric.buildService(PollAlwaysWithFusedApi.class, openMain()).create().startCommand(0, 1);
        // Waits for exactly one recorded poll, so each test begins at a known count.
        idleUntil(() -> polls() == 1);
        return service;
    }

    private void drive(double lat, double lng, float metresPerSecond) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Speed is in metres per second; the app reports km/h, so 10 m/s arrives as "36".
        fix.setSpeed(metresPerSecond);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to the listeners that the services registered.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private int polls() {
        return backend.calls("TMSTrackPolling").size();
    }

    private Map<String, String> pollAt(String lat) {
        // XVal holds the latitude as the text the app sent, so the match is on that exact string,
        // e.g. "12.9716".
        for (Map<String, String> p : backend.calls("TMSTrackPolling")) if (lat.equals(p.get("XVal"))) return p;
        return null;
    }

    /** The server asks for a poll a second, and the app already has it from an earlier reply. */
    private void everySecond() {
        // The reply sets polling_time 1, and the static field is set to 1 as if an earlier reply
        // had done it. Without that, the first interval would still be 30 s.
        vehicle().addProperty("polling_time", 1);
        DrawerActivity.pollingInterval = 1;
    }

    private JsonObject vehicle() {
        return backend.vehicle("KA01AB5678");
    }

    @Test
    public void aFixReachesTheServerAfterOneInterval() throws Exception {
        everySecond();
        startPolling();
        drive(12.9716, 77.5946, 10f);
        idleUntil(() -> pollAt("12.9716") != null);
        Map<String, String> poll = pollAt("12.9716");
        assertEquals("77.5946", poll.get("YVal"));
        // 10 m/s times 3.6 gives 36 km/h.
        assertEquals("36", poll.get("VehicleSpeed"));
        assertEquals("77", poll.get("BatteryStatus"));
        assertEquals("1", poll.get("isCharging"));
        // The vehicle number and the mobile number are sent joined with a tilde.
        assertEquals("KA01AB5678~9876500001", poll.get("VehicleNumber"));
        JsonArray kept = vehicle().getAsJsonArray("fixes");
        assertEquals("12.9716", Backend.str(kept.get(kept.size() - 1).getAsJsonObject(), "lat"));

        // the battery runs down and the charger comes off: the next polls say so
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Any matching poll will do, since the earlier polls still carry 77 and a plugged charger.
        idleUntil(() -> backend.calls("TMSTrackPolling").stream().anyMatch(p -> "64".equals(p.get("BatteryStatus"))
                && "0".equals(p.get("isCharging"))));
    }

    @Test
    public void theReplySetsLimitTripStateAndIntervalAndRestartsThePolling() throws Exception {
        // The first reply sets the limit to 45, the interval to 1 s and asks for a restart. The
        // started trip makes isTripStarted true.
        vehicle().addProperty("speed_limit", 45);
        vehicle().addProperty("polling_time", 1);
        vehicle().addProperty("poll_restart", true);
        TripMethods.tripByRoute(backend, "R5001").addProperty("state", "started");
        ServiceController<PollAlwaysWithFusedApi> service = startPolling();
        idleUntil(() -> DrawerActivity.pollingInterval == 1);
        assertEquals(45, DrawerActivity.speedLimit);
        assertTrue(DrawerActivity.isTripStarted);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(PollAlwaysWithFusedApi.class.getName(), restart.getComponent().getClassName());
        // The restart intent goes to the same service instance with start id 2.
        service.withIntent(restart).startCommand(0, 2);
        // one poll a second now, where the 30 s the app starts with gives one
        idleUntil(() -> polls() >= 4);

        // The next reply's polling_time of 0 must turn into an interval of 43200.
        vehicle().addProperty("polling_time", 0);
        idleUntil(() -> DrawerActivity.pollingInterval == 43200);
    }

    @Test
    public void aVehicleNoLongerRegisteredLogsOutAndStopsTheService() throws Exception {
        everySecond();
        ServiceController<PollAlwaysWithFusedApi> service = startPolling();
        // Once the server says the vehicle is unregistered, the app clears the stored vehicle
        // number, finishes the drawer, opens LoginActivity and stops the service itself.
        vehicle().addProperty("registered", false);
        idleUntil(() -> drawer.get().isFinishing());
        assertEquals("", new CommonSharedPreferences(app).getVehicleNumber());
        assertEquals(LoginActivity.class.getName(), shadowOf(drawer.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFixTheServerMissesIsStoredAndSentAtTheTripsEnd() throws Exception {
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        trip.addProperty("state", "started");
        // Every employee is given STATUS "1", so the route list reports them all done and the end
        // button can appear.
        for (JsonElement employee : trip.getAsJsonArray("employees")) employee.getAsJsonObject().addProperty("STATUS", "1");
        everySecond();
        startPolling();
        // the trip's end button, shown 2 s after the route list says every employee is done
        idleUntil(() -> {
            // Each check moves the clock on by 500 ms, so the 2 s delay before the button shows
            // can pass.
            idleFor(500);
            View end = drawer.get().findViewById(R.id.end);
            return end != null && end.isShown();
        });
        int port;
        // Binding and closing a socket on port 0 yields a port where nothing listens. Proxied
        // requests then fail, so the polls miss the server.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
        drive(12.9352, 77.6245, 8f);
        LocationDataDBHelper rows = new LocationDataDBHelper(app);
        // A poll that cannot reach the server is kept as a row in the local location table.
        idleUntil(() -> row(rows, "12.9352") != null);
        String[] row = row(rows, "12.9352");
        // 8 m/s is 28.8 km/h, stored as "28".
        assertEquals("28", row[1]);
        assertNull(pollAt("12.9352"));
        // moved on (the location request takes a fix every 10 s at most), so that only the stored
        // rows carry the first fix once the server answers
        idleFor(11000);
        drive(12.9400, 77.6245, 8f);
        // The latitude 12.9400 is stored as the text "12.94".
        idleUntil(() -> row(rows, "12.94") != null);

        // The proxy points at the backend again. The end button then sends the stored rows, and
        // the first one arrives with its stored time stamp and is deleted.
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        drawer.get().findViewById(R.id.end).performClick();
        idleUntil(() -> pollAt("12.9352") != null);
        assertEquals(row[0], pollAt("12.9352").get("TimeStamp"));
        assertNull(row(rows, "12.9352"));
    }

    /** The stored row at that latitude: its time and speed. */
    private static String[] row(LocationDataDBHelper rows, String lat) {
        // The cursor is closed by try-with-resources even when a matching row ends the loop early.
        try (Cursor c = rows.getGeoData()) {
            while (c.moveToNext()) {
                if (lat.equals(c.getString(c.getColumnIndex("lat")))) {
                    return new String[] {c.getString(c.getColumnIndex("timeStamp")), c.getString(c.getColumnIndex("speed"))};
                }
            }
        }
        return null;
    }

    @Test
    public void aSpeedAboveTheLimitShowsTheAlertWithItsSound() throws Exception {
        // Turning on ALERT_OVERSPEED in the route flags makes the app check speeds while the trip
        // runs. The check waits for the limit of 60 that the reply sets.
        vehicle().getAsJsonObject("route_flags").addProperty("ALERT_OVERSPEED", "YES");
        TripMethods.tripByRoute(backend, "R5001").addProperty("state", "started");
        startPolling();
        idleUntil(() -> ViewsContainer.isTripStarted && DrawerActivity.speedLimit == 60);
        // 25 m/s is 90 km/h, above the limit of 60.
        drive(12.9716, 77.5946, 25f);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The player is reached by reflection: the checkOverSpeed field of the drawer, then its
        // mPlayer. The sound is playing while the dialog shows, and OK closes the dialog and
        // clears the player.
        Object check = ReflectionHelpers.getField(drawer.get(), "checkOverSpeed");
        MediaPlayer sound = ReflectionHelpers.getField(check, "mPlayer");
        assertTrue(sound.isPlaying());
        alert.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(alert.isShowing());
        assertNull(ReflectionHelpers.getField(check, "mPlayer"));
    }

    @Test
    public void theOtherLocationServicesKeepTheFixAndPollWithIt() throws Exception {
        everySecond();
        openMain();
        // GPSTracker runs as a started service; it is given one fix, and a poll carrying it is
        // awaited, then it is destroyed.
        ServiceController<GPSTracker> tracker = Robolectric.buildService(GPSTracker.class).create().startCommand(0, 1);
        kept(12.91, 5f);
        tracker.destroy();

        GPSJobTracker job = Robolectric.buildService(GPSJobTracker.class).create().get();
        // The job's start and stop callbacks are called directly with no job parameters.
        job.onStartJob(null);
        kept(12.92, 6f);
        job.onStopJob(null);

        ServiceController<PollJobService> jobService = Robolectric.buildService(PollJobService.class).create();
        drive(12.93, 77.6, 7f);
        idleUntil(() -> Config.latitude == 12.93);
        // 7 m/s is 25.2 km/h in Config.speed, compared within 0.001.
        assertEquals(25.2f, Config.speed, 1e-3);
        // The work is run directly with an empty intent, and it must send a poll with the latest
        // fix.
        jobService.get().onHandleWork(new Intent());
        idleUntil(() -> pollAt("12.93") != null);
        jobService.get().stopRun();

        Robolectric.buildService(PollAlwaysWithGoogleApi.class).create().startCommand(0, 1);
        idleFor(10);
        kept(12.94, 8f);
    }

    @Test
    public void withoutALocationPermissionNoServiceAsksForUpdates() throws Exception {
        // No permission is granted and no login takes place. Only a battery level is broadcast, so
        // the services can start.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
        LocationManager locations = app.getSystemService(LocationManager.class);
        Robolectric.buildService(PollAlwaysWithFusedApi.class).create().startCommand(0, 1);
        idleFor(10);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        Robolectric.buildService(PollAlwaysWithGoogleApi.class).create().startCommand(0, 1);
        idleFor(10);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // This service is only created, and it must not register a listener in doing so.
        Robolectric.buildService(PollJobService.class).create();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aServiceEndedWithoutTheStopEventLetsGoOfWhatItRegistered() throws Exception {
        everySecond();
        LocationManager locations = app.getSystemService(LocationManager.class);
        ServiceController<PollAlwaysWithFusedApi> fused = startPolling();
        int listening = shadowOf(locations).getLocationUpdateListeners().size();
        // The listener is read before destroy so the TelephonyManager registrations can be checked
        // for it afterwards.
        PhoneStateListener signal = ReflectionHelpers.getField(fused.get(), "phoneListener");
        fused.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().size() < listening);
        assertFalse(phoneListeners(fused.get()).containsKey(signal));
        assertFalse(EventBus.getDefault().isRegistered(fused.get()));
        // Destroying the service also clears its timer field.
        assertNull(ReflectionHelpers.getField(fused.get(), "timer"));

        ServiceController<PollJobService> job = Robolectric.buildService(PollJobService.class).create();
        listening = shadowOf(locations).getLocationUpdateListeners().size();
        int phones = phoneListeners(job.get()).size();
        job.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().size() < listening);
        assertTrue(phoneListeners(job.get()).size() < phones);

        // a second start command lets go of the client the first one connected
        ServiceController<PollAlwaysWithGoogleApi> google = Robolectric.buildService(PollAlwaysWithGoogleApi.class).create().startCommand(0, 1);
        idleFor(10);
        // The client is a static field, so the same object is seen before and after the second
        // start command.
        GoogleApiClient first = ReflectionHelpers.getStaticField(PollAlwaysWithGoogleApi.class, "mGoogleApiClient");
        assertTrue(first.isConnected());
        google.startCommand(0, 2);
        assertFalse(first.isConnected());
    }

    private static Map<PhoneStateListener, Integer> phoneListeners(Context service) {
        // Reads the private registration map of Robolectric's TelephonyManager shadow by its field
        // name.
        return ReflectionHelpers.getField(shadowOf(service.getSystemService(TelephonyManager.class)), "phoneStateRegistrations");
    }

    @Test
    public void theJobServiceRunsWorkStartedOnAReleaseBeforeO() throws Exception {
        openMain();
        // The SDK level is lowered to N_MR1 only while the service is created, and restored in
        // finally so later code sees the real level.
        int sdk = Build.VERSION.SDK_INT;
        ServiceController<PollJobService> job;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            job = Robolectric.buildService(PollJobService.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Created under the older level, the service then has to poll from a plain start command.
        job.startCommand(0, 1);
        idleUntil(() -> polls() == 1);
        job.get().stopRun();
    }

    /** A fix given to the running service is in Config, and a poll carries it to the server. */
    private void kept(double lat, float metresPerSecond) throws Exception {
        // Uses longitude 77.6. The speed is checked in km/h, metres per second times 3.6, and the
        // poll is found by the latitude's text form.
        drive(lat, 77.6, metresPerSecond);
        idleUntil(() -> Config.latitude == lat);
        assertEquals(metresPerSecond * 3.6f, Config.speed, 1e-3);
        idleUntil(() -> pollAt(String.valueOf(lat)) != null);
    }

    @Test
    public void theBubbleHidesShowsAndOpensTheApp() throws Exception {
        // Starting with isToHide true and isToShow false adds the bubble view but leaves it GONE.
        ServiceController<FloatingAPPBubbleService> bubble = Robolectric.buildService(FloatingAPPBubbleService.class,
                new Intent().putExtra("isToHide", true).putExtra("isToShow", false)).create().startCommand(0, 1);
        // The shadow window manager lists the views added to the window, and the bubble is the
        // first.
        ShadowWindowManagerImpl windows = Shadow.extract(bubble.get().getSystemService(Context.WINDOW_SERVICE));
        View view = windows.getViews().get(0);
        assertEquals(View.GONE, view.getVisibility());
        bubble.withIntent(new Intent().putExtra("isToShow", true)).startCommand(0, 2);
        assertEquals(View.VISIBLE, view.getVisibility());
        // A click on the bubble opens LoginActivity.
        view.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a long press where the bubble sits (the view's own x is not the screen's) takes it away
        long down = SystemClock.uptimeMillis();
        // The press starts at raw position 300,700. The thread then sleeps longer than the
        // long-press timeout before the up event is made.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 700, 0));
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 700, 0);
        // The up event keeps its raw position of 300,700, while its position relative to the view
        // becomes 40,60.
        up.offsetLocation(-260, -640);
        view.dispatchTouchEvent(up);
        // The long press removes the view from the window manager, and the service stops itself.
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
    }
}
