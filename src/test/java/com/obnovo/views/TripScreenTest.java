/*
 * Drives the trip screen under Robolectric against the `backend` of AppTestBase, whose data the
 * tests edit and whose recorded calls they check. Each test calls open(). It registers vehicle
 * KA01AB5678, marks its trip R5001 as accepted, builds DrawerActivity and waits until a poll has
 * put MapWithSlider into the nested fragment containers and its GoogleMap is ready. The tests then
 * change the shared `trip` object or the vehicle's route flags, trigger a poll with refresh() or
 * tap the screen's buttons. They check markers, polylines, panel views, dialogs, toasts, sounds,
 * started intents and recorded backend calls. The static Config coordinates and the MediaPlayer
 * create listener are set before each test, and the listener is cleared after it.
 */
package com.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.Service.PollAlwaysWithFusedApi;
import com.obnovo.backend.TripMethods;
import com.obnovo.database.LocationDataDBHelper;
import com.obnovo.model.CurrentMapLocation;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.activity.ChatActivity;
import com.obnovo.views.slider.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J14-J19: the trip screen (MapWithSlider, TripDetails in its panel) of KA01AB5678's accepted trip R5001. */
public class TripScreenTest extends AppTestBase {
    /**
     * Null until open() runs, which is why close() checks it before destroying.
     */
    private ActivityController<DrawerActivity> drawer;
    /**
     * Set once by open() from screen(), after the poll has shown the trip fragment.
     */
    private MapWithSlider screen;
    /**
     * Filled by the getMapAsync callback; open() idles until it is non-null, so every map
     * assertion needs open() first.
     */
    private GoogleMap map;
    /**
     * The backend's JSON for route R5001; edits to it, such as STATUS or new employees, change
     * what the next poll answers.
     */
    private JsonObject trip;
    /**
     * Gets one shadow for every MediaPlayer the app creates during the test, so played() can look
     * for a started sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void reset() {
        // Registered before any activity exists so that no player created during the test is
        // missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The device location the app reads; the car marker is expected at 12.9352,77.6245 right
        // after open().
        Config.latitude = 12.9352;
        Config.longitude = 77.6245;
    }

    @After
    public void close() {
        // Tears down the activity, then clears the static listener so later tests don't keep
        // adding to this instance's list.
        if (drawer != null) drawer.destroy();
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** The main screen's poll finds the accepted trip and shows the trip screen; its delayed updates (1.5 s, then 2 s) run. */
    private void open() throws Exception {
        // Registration comes before the activity is built, since its first route-list poll depends
        // on it.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        trip = TripMethods.tripByRoute(backend, "R5001");
        // Only with state "accepted" does the poll lead to the trip screen that screen() looks
        // for.
        trip.addProperty("state", "accepted");
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        // The fragment appears only after the poll's answer is handled, hence the wait rather than
        // a fixed idle.
        idleUntil(() -> screen() != null);
        screen = screen();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idleUntil(() -> map != null);
        // 3500 ms covers both delayed updates, 1500 + 2000, so markers and panel texts are final
        // before assertions.
        idleFor(3500);
    }

    private MapWithSlider screen() {
        // Two levels deep: the activity's new_content_frame holds a fragment whose child manager
        // holds parent_container.
        Fragment container = drawer.get().getSupportFragmentManager().findFragmentById(R.id.new_content_frame);
        Fragment shown = container.getChildFragmentManager().findFragmentById(R.id.parent_container);
        // Null unless the shown fragment is a MapWithSlider with a created view; idleUntil and the
        // end test use null to mean the trip screen is not showing.
        return shown instanceof MapWithSlider && shown.getView() != null ? (MapWithSlider) shown : null;
    }

    private View view(int id) {
        // Looks only inside the trip fragment's view, so ids in the toolbar or in dialogs need
        // other lookups.
        return screen.getView().findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The toolbar's refresh: the next poll, then the screen's delayed updates. */
    private void refresh() throws Exception {
        View refresh = drawer.get().findViewById(R.id.new_refresh);
        refresh.performClick();
        // The refresh icon's animation clearing marks the poll as done; the same 3500 ms as in
        // open() then lets the delayed updates run.
        idleUntil(() -> refresh.getAnimation() == null);
        idleFor(3500);
    }

    private void startTrip() throws Exception {
        view(R.id.start).performClick();
        // The ts_layer (started layer) becoming visible is the sign that the start call has been
        // answered.
        idleUntil(() -> shown(R.id.ts_layer));
    }

    /** Every employee boarded (as the OTP punches leave them): the next poll says EN and the End button shows. */
    private void allBoarded() throws Exception {
        // STATUS "1" is the boarded value; the map test shows it turning E101's icon from im_f0 to
        // im_f1.
        for (JsonElement e : trip.getAsJsonArray("employees")) e.getAsJsonObject().addProperty("STATUS", "1");
        refresh();
        assertTrue(shown(R.id.end));
    }

    private void flag(String name, String value) {
        // Route flags are read from the vehicle record, so tests set them before open() for the
        // first poll to carry them.
        backend.vehicle("KA01AB5678").getAsJsonObject("route_flags").addProperty(name, value);
    }

    private List<Map<String, String>> events(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        // Keeps recorded TMSTrackEvents calls in their recorded order, so get(0) is the first
        // event of that type.
        for (Map<String, String> call : backend.calls("TMSTrackEvents")) if (type.equals(call.get("EventType"))) found.add(call);
        return found;
    }

    private JsonObject lastEvent() {
        JsonArray events = trip.getAsJsonArray("events");
        // Start, panic and traffic actions end up as the trip's last event with `type` and
        // `param`; this throws if the array is empty.
        return events.get(events.size() - 1).getAsJsonObject();
    }

    /** A sound of the app's raw resources has been started. */
    private boolean played(int raw) {
        for (ShadowMediaPlayer p : players) {
            // PLAYBACK_COMPLETED counts too, so a short sound that has already finished still
            // reads as played.
            if (p.getSourceResId() == raw && (p.getState() == ShadowMediaPlayer.State.STARTED
                    || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) return true;
        }
        return false;
    }

    private Marker marker(String latLng) {
        // Compares Java's double-to-string output, so the key is "12.9719,77.607" with no trailing
        // zero; returns null if no marker matches, and icon() would then throw.
        for (Marker m : map.getMarkers()) if (latLng.equals(m.getPosition().latitude + "," + m.getPosition().longitude)) return m;
        return null;
    }

    private static int icon(Marker marker) {
        return marker.getIcon().getResourceId();
    }

    private Intent navigation() {
        // Robolectric removes each started intent as it is returned, so successive calls walk the
        // queue and give null once it is empty.
        return shadowOf(drawer.get()).getNextStartedActivity();
    }

    private static void touch(View button) {
        long now = SystemClock.uptimeMillis();
        // Sends a press and release at (0,0) with the same timestamp through dispatchTouchEvent;
        // used on the map's info window button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void mapShowsTheCarEmployeesOfficeAndDirectionsLinesAndFollowsLocationAndStatus() throws Exception {
        open();
        // Five markers: the car at the Config location, three employees whose icon encodes gender
        // and status 0, and the office.
        assertEquals(R.drawable.ic_clr_car, icon(marker("12.9352,77.6245")));
        assertEquals(R.drawable.im_f0, icon(marker("12.9662,77.6011")));   // E101 Priya, waiting
        assertEquals(R.drawable.im_m0, icon(marker("12.9719,77.607")));    // E102 Arjun
        assertEquals(R.drawable.im_m0, icon(marker("12.9698,77.5962")));   // S201 Ramesh
        assertEquals(R.drawable.office_marker, icon(marker("12.9716,77.5946")));
        assertEquals(5, map.getMarkers().size());

        // a line from each point to the next, the last to the office: the stand-in's route, round the corner
        idleUntil(() -> map.getPolylines().size() == 3);
        // Each polyline becomes one space-separated list of "lat,lng" points so whole paths can be
        // compared as strings.
        List<String> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            StringBuilder points = new StringBuilder();
            for (LatLng p : line.getPoints()) points.append(p.latitude).append(",").append(p.longitude).append(" ");
            lines.add(points.toString().trim());
        }
        // The path from E101's point bends at 12.9662,77.607 before reaching E102, so it follows
        // the directions answer rather than a straight line.
        assertTrue(lines.toString(), lines.contains("12.9662,77.6011 12.9662,77.607 12.9662,77.607 12.9719,77.607"));
        assertTrue(lines.toString(), lines.contains("12.9698,77.5962 12.9698,77.5946 12.9698,77.5946 12.9716,77.5946"));
        // The first directions request goes from the first employee's point to the second's.
        Map<String, String> asked = backend.calls("/maps/api/directions/json").get(0);
        assertEquals("12.9662,77.6011 12.9719,77.607", asked.get("origin") + " " + asked.get("destination"));

        // the location service's next fix moves the car there
        Config.latitude = 12.9401;
        Config.longitude = 77.6188;
        // Posting CurrentMapLocation makes the screen move the car to the new Config coordinates;
        // 600 ms lets that update run.
        EventBus.getDefault().post(new CurrentMapLocation(true));
        idleFor(600);
        assertEquals(R.drawable.ic_clr_car, icon(marker("12.9401,77.6188")));

        // Priya boarded, Arjun a no-show: the next poll changes their icons
        TripMethods.employee(trip, "E101").addProperty("STATUS", "1");
        // STATUS "2" (no-show) turns E102 into im_m2; the icon's digit follows the status value.
        TripMethods.employee(trip, "E102").addProperty("STATUS", "2");
        refresh();
        assertEquals(R.drawable.im_f1, icon(marker("12.9662,77.6011")));
        assertEquals(R.drawable.im_m2, icon(marker("12.9719,77.607")));

        // one more employee: the markers are made again, hers too, and the next fix puts the car back
        JsonObject kavya = TripMethods.employee(trip, "E101").deepCopy();
        // A copy of E101 with a new ID and point adds a fourth employee, which makes the screen
        // rebuild its markers.
        kavya.addProperty("EMP_ID", "E108");
        kavya.addProperty("GPS_COORDINATES", "12.975,77.61");
        trip.getAsJsonArray("employees").add(kavya);
        refresh();
        assertEquals(R.drawable.im_f0, icon(marker("12.975,77.61")));
        EventBus.getDefault().post(new CurrentMapLocation(true));
        // After the rebuild, one more location event puts the car back at 12.9401,77.6188 without
        // any idling.
        assertEquals(R.drawable.ic_clr_car, icon(marker("12.9401,77.6188")));
    }

    @Test
    public void tripListShowsTheTripAndItsEmployeesAndTheCountOpensAndClosesThePanel() throws Exception {
        open();
        View panel = view(R.id.bottom_pane);
        assertEquals("R5001", text(panel, R.id.trip_id));
        assertEquals(TripMethods.dateTime(trip, "09:30 AM"), text(panel, R.id.date_and_time));
        assertEquals("Direction : Pickup", text(panel, R.id.pickordropLabel));
        assertEquals("Location : Richmond Town", text(panel, R.id.pickordropAddress));
        // emptotal shows the number of employees in the trip, 3 here, matching the adapter's group
        // count.
        assertEquals("3", text(panel, R.id.emptotal));
        ExpandableListView list = panel.findViewById(R.id.expandable_lis);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Rows are numbered from 1 and read "n. name ( ID )"; the area line comes from the
        // employee's address.
        assertEquals("1. Priya Sharma ( E101 )", text(list.getChildAt(0), R.id.txt_tripid));
        assertEquals("Richmond Town", text(list.getChildAt(0), R.id.txt_area));
        assertEquals("3. Ramesh Gowda ( S201 )", text(list.getChildAt(2), R.id.txt_tripid));

        SlidingUpPanelLayout slider = (SlidingUpPanelLayout) view(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, slider.getPanelState());
        // Tapping the count toggles the sliding panel and the static DrawerActivity.isSliderOpen
        // flag with it.
        panel.findViewById(R.id.emptotal).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, slider.getPanelState());
        assertTrue(DrawerActivity.isSliderOpen);
        panel.findViewById(R.id.emptotal).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, slider.getPanelState());
        assertFalse(DrawerActivity.isSliderOpen);
    }

    @Test
    public void startReachesTheServerShowsTheStartedLayerRestartsPollingAndTheChatButtonOpensChat() throws Exception {
        open();
        // Before starting, only the start button and the not-started layer show; panic, traffic
        // and chat appear after start.
        assertTrue(shown(R.id.start) && shown(R.id.tns_layer));
        assertFalse(shown(R.id.ts_layer) || shown(R.id.panic) || shown(R.id.chat));
        // Clears recorded services so the next started service checked below is the one the start
        // triggers.
        shadowOf(app).clearStartedServices();

        startTrip();
        assertEquals("started", TripMethods.state(trip));
        assertEquals("START R5001", lastEvent().get("type").getAsString() + " " + lastEvent().get("param").getAsString());
        assertFalse(shown(R.id.start) || shown(R.id.tns_layer));
        assertTrue(shown(R.id.panic) && shown(R.id.traffic) && shown(R.id.chat));
        // The start time saved in shared preferences is the one shown on the started layer.
        String startedAt = new CommonSharedPreferences(app).getTripStartedTime();
        assertFalse(startedAt.isEmpty());
        assertEquals(startedAt, text(view(R.id.ts_layer), R.id.ts_trip_start_time));
        assertEquals(" Trip Started Successfully ", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.starttrip));
        // PollRestart: the location service is started again; RefreshClick: the route list is polled again
        assertEquals(PollAlwaysWithFusedApi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second GetTMSRouteList call shows that polling resumed after the start.
        idleUntil(() -> backend.calls("GetTMSRouteList").size() == 2);

        view(R.id.chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(drawer.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTruckGivesItsOpeningAndClosingKms() throws Exception {
        // VEH_TYPE "truck" makes start ask for the opening odometer reading first.
        flag("VEH_TYPE", "truck");
        open();
        view(R.id.start).performClick();
        Dialog kms = ShadowDialog.getLatestDialog();
        assertEquals("Opening KMS", text(kms.getWindow().getDecorView(), R.id.tv_msg));
        // With the field empty, yes only shows a toast and the dialog stays open.
        kms.findViewById(R.id.btn_yes).performClick();
        assertEquals("Enter KMS", ShadowToast.getTextOfLatestToast());
        ((EditText) kms.findViewById(R.id.et_kms)).setText("12500");
        kms.findViewById(R.id.btn_yes).performClick();
        assertFalse(kms.isShowing());
        idleUntil(() -> shown(R.id.ts_layer));
        // The STARTTRIP event's Param1 is route id and kilometres joined by "~": "R5001~12500".
        assertEquals("R5001~12500", events("STARTTRIP").get(0).get("Param1"));
        assertEquals("started", TripMethods.state(trip));

        allBoarded();
        view(R.id.end).performClick();
        idleFor(100);
        // Ending a truck trip goes confirm, then a Closing KMS dialog; the 100 ms idles let each
        // dialog show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        kms = ShadowDialog.getLatestDialog();
        assertEquals("Closing KMS", text(kms.getWindow().getDecorView(), R.id.tv_msg));
        ((EditText) kms.findViewById(R.id.et_kms)).setText("12531");
        kms.findViewById(R.id.btn_yes).performClick();
        idleUntil(() -> "ended".equals(TripMethods.state(trip)));
        // The closing reading goes out the same way: "R5001~12531".
        assertEquals("R5001~12531", events("ENDTRIP").get(0).get("Param1"));
    }

    @Test
    public void withCabPhotoCaptureTheCameraComesFirstAndOnlyAPhotoStartsTheTrip() throws Exception {
        // With CAPTURE_VEHICLE_PHOTO "YES", start opens the camera, and only a returned photo
        // starts the trip.
        flag("CAPTURE_VEHICLE_PHOTO", "YES");
        open();
        view(R.id.start).performClick();
        Intent camera = shadowOf(drawer.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(drawer.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture shows a toast, and even after 500 ms no START event has been sent.
        assertEquals("Vehicle Capture Save Failed", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertTrue(events("START").isEmpty());

        view(R.id.start).performClick();
        camera = shadowOf(drawer.get()).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty intent is enough to go on and start the trip.
        shadowOf(drawer.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idleUntil(() -> shown(R.id.ts_layer));
        assertEquals("started", TripMethods.state(trip));
    }

    @Test
    public void endSendsTheStoredRowsFirstThenEndsAfterConfirmAndTheTripLeavesTheScreen() throws Exception {
        open();
        startTrip();
        allBoarded();
        LocationDataDBHelper rows = new LocationDataDBHelper(app);
        // Two stored location rows that End has to send before it will end the trip.
        rows.insertData("17-12-2026 09:40:00", "12.9601", "77.6101", "32", "4", "80", "false");
        rows.insertData("17-12-2026 09:40:30", "12.9605", "77.6107", "35", "4", "79", "false");

        view(R.id.end).performClick();
        // The first End tap only starts the sync: a toast, the rows sent and deleted, and no END
        // event.
        assertEquals("Data Sync In Progress", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> polled("12.9601", "12.9605"));
        assertEquals(0, rows.getRowCount());
        assertTrue(events("END").isEmpty());

        idleFor(1000); // the sync's wait: End answers again
        view(R.id.end).performClick();
        idleFor(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure Do You Want to End The Trip?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // When the trip ends the trip screen leaves, so screen() turns null.
        idleUntil(() -> screen() == null);
        assertEquals("ended", TripMethods.state(trip));
        assertEquals("R5001", events("END").get(0).get("Param1"));
        assertEquals(" Successful Trip End ", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.endtrip));
        // Ending also empties the static trip list and clears ViewsContainer.isTripStarted.
        assertTrue(ViewsContainer.tripInfoList.getTripInofList().isEmpty());
        assertFalse(ViewsContainer.isTripStarted);
    }

    /** TMSTrackPolling (issue 7 answers it) has carried the stored rows' latitudes, in order. */
    private boolean polled(String... latitudes) {
        List<String> sent = new ArrayList<>();
        // Leaves out 12.9352, the latitude of live polling from the Config location, so only
        // stored rows count; the exact list match fails on extra or reordered rows.
        for (Map<String, String> call : backend.calls("TMSTrackPolling")) if (!"12.9352".equals(call.get("XVal"))) sent.add(call.get("XVal"));
        return sent.equals(Arrays.asList(latitudes));
    }

    @Test
    public void panicNeedsALongPressAndTrafficSendsItsLevel() throws Exception {
        open();
        startTrip();
        // A plain click only asks for a long press; the long press opens the confirm dialog.
        view(R.id.panic).performClick();
        assertEquals(" Long Press", ShadowToast.getTextOfLatestToast());
        view(R.id.panic).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idleUntil(() -> "Escalation Was Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(played(R.raw.panicalert));
        assertEquals("PANIC R5001", lastEvent().get("type").getAsString() + " " + lastEvent().get("param").getAsString());

        view(R.id.traffic).performClick();
        // btn_medium sends traffic level "M", recorded as event TRAFFIC M.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_medium).performClick();
        idleUntil(() -> "Thank You For Submitting Traffic Alert.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TRAFFIC M", lastEvent().get("type").getAsString() + " " + lastEvent().get("param").getAsString());
    }

    @Test
    public void navigationGoesToAnEmployeeFromTheListAndTheMarkerWindowAndToTheOffice() throws Exception {
        // The flag is set on the backend's trip before open(), which fetches the same route object
        // again.
        trip = TripMethods.tripByRoute(backend, "R5001");
        trip.addProperty("DISPLAY_NAV_CAMPUS", "YES");
        open();
        ExpandableListView list = view(R.id.bottom_pane).findViewById(R.id.expandable_lis);
        // Clicking group 0 expands it, so the row at index 1 is its child with the navigate
        // button.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idleFor(100);
        list.getChildAt(1).findViewById(R.id.btn_navigate).performClick();
        Intent intent = navigation();
        // Navigation opens the Maps app with a driving-mode URI to E101's point.
        assertEquals("google.navigation:q=12.9662,77.6011&mode=d", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());

        map.clickMarker(marker("12.9719,77.607"));
        touch(map.getInfoWindowView().findViewById(R.id.btn_navig));
        // The info window formats coordinates with four decimals ("77.6070"), unlike the marker
        // lookup key "77.607".
        assertEquals("google.navigation:q=12.9719,77.6070&mode=d", navigation().getData().toString());

        refresh(); // the office button shows once a poll's DISPLAY_NAV_CAMPUS finds the trip screen open
        view(R.id.office).performClick();
        assertEquals("google.navigation:q=12.9716,77.5946&mode=d", navigation().getData().toString());
        // Each button started exactly one intent; the queue is now empty.
        assertNull(navigation());
    }
}
