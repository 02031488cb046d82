/*
 * Checks the path from a stored or typed registration through LoginActivity into DrawerActivity,
 * and the drawer's trip poll against the stub backend. It covers how the poll results show: no
 * trip, an offered trip, a changed trip, an empty trip array and server errors. It also covers the
 * dashboard tiles, the menu, the panic key, the location alarm, the network message and logout.
 * Two Backend subclasses change the server: one fails signature checks while refuse is set, and
 * one rewrites the route list reply to an empty TRIP array. otherServer swaps in such a server,
 * and every activity opened through open is torn down after the test so that its timers stop.
 */
package com.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.backend.Backend;
import com.obnovo.backend.SoapMethod;
import com.obnovo.backend.TripMethods;
import com.obnovo.model.AppLogoutEvent;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.NetworkMsg;
import com.obnovo.model.RegistrationModel;
import com.obnovo.model.TripInfo;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.activity.LoginActivity;
import com.obnovo.views.activity.RegistrationActivity;
import com.obnovo.views.options.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** J6 to J13: log in, the main screen, its trip polling and the new trip. */
public class MainScreenTest extends AppTestBase {

    /** A server whose signing key is not the app's: every signed call is refused. */
    private static final class OtherKeyBackend extends Backend {
        /**
         * Volatile so that a change the test makes between steps is seen by whatever thread runs
         * checkSignature.
         */
        volatile boolean refuse = true;

        OtherKeyBackend() throws Exception {
            super("stubs/backend-data.json");
        }

        @Override
        public void checkSignature(java.util.Map<String, String> p, String vehicle, String method) throws BadSignature {
            // While refuse is set, the base check gets the vehicle with a suffix added, which the
            // class comment treats as another key; with refuse cleared the check is the base one.
            super.checkSignature(p, refuse ? vehicle + "|other-key" : vehicle, method);
        }
    }

    /** A server that sends an empty TRIP array when the vehicle has no trip. */
    private static final class EmptyTripArrayBackend extends Backend {
        EmptyTripArrayBackend() throws Exception {
            super("stubs/backend-data.json");
        }

        @Override
        public synchronized void register(String method, SoapMethod handler) {
            // Only the GetTMSRouteList reply is rewritten, by plain text replacement, so it
            // changes only replies that contain exactly "TRIP":[{}].
            super.register(method, !"GetTMSRouteList".equals(method) ? handler
                    : (b, p) -> handler.call(b, p).replace("\"TRIP\":[{}]", "\"TRIP\":[]"));
        }
    }

    /**
     * Every activity a test opened through open, torn down in closeActivities.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void resetStatics() throws Exception {
        // These statics outlive a test; clearing them makes the auto-login test's office
        // coordinates prove that this run set them.
        Config.office_lat = null;
        Config.office_lng = null;
    }

    /** Destroys the activities a test opened: their trip timers (java.util.Timer) stop with them. */
    @After
    public void closeActivities() {
        // Pausing, stopping and destroying follows the lifecycle order, so each activity's own
        // teardown runs.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private void otherServer(Backend server) throws Exception {
        // The old server stops first; start(0) lets the new one take a free port, and the HTTP
        // proxy port property sends the app's requests to it.
        backend.stop();
        backend = server.start(0);
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    private LoginActivity login() {
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        return open(LoginActivity.class, null);
    }

    private static Intent drawerIntent(LoginActivity login) throws Exception {
        // The login screen starts the next activity only after a delay; this waits a second, then
        // until a start is recorded, and consumes that intent.
        idleFor(1000);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The driver opens the app and lands on the main screen. */
    private DrawerActivity mainScreen() throws Exception {
        Intent intent = drawerIntent(login());
        return open(DrawerActivity.class, intent);
    }

    private static Fragment shown(DrawerActivity a) {
        Fragment container = a.getSupportFragmentManager().findFragmentById(R.id.new_content_frame);
        return container.getChildFragmentManager().findFragmentById(R.id.parent_container);
    }

    private static String title(DrawerActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    private static Dialog acceptDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and has an accept button, so this serves both
        // as a wait condition and as a check that no trip is offered.
        return d != null && d.isShowing() && d.findViewById(R.id.btn_accept) != null ? d : null;
    }

    @Test
    public void registeredVehicleLogsInByItself() throws Exception {
        Intent intent = drawerIntent(login());
        assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
        // The office coordinates and the server URL are set from the vehicle campus call that
        // login makes with the stored vehicle number.
        assertEquals("12.9716", Config.office_lat);
        assertEquals("77.5946", Config.office_lng);
        assertEquals(backend.clientUrl(), ConstVariableIC.URL_changing);
        assertEquals("KA01AB5678", backend.calls("GetVehCampus").get(0).get("VehicleNo"));
    }

    @Test
    public void registeredByTheScreensRefusedKeyKeepsLoginThenTheFormLogsIn() throws Exception {
        OtherKeyBackend server = new OtherKeyBackend();
        // Registration is signed with the matching key, so it succeeds; its confirm dialog is
        // accepted with its yes button.
        server.refuse = false;
        otherServer(server);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        RegistrationActivity registration = open(RegistrationActivity.class, null);
        ((EditText) registration.findViewById(R.id.ed_username)).setText("Suresh Rao");
        ((EditText) registration.findViewById(R.id.ed_vechileno)).setText("KA01AB5678");
        ((EditText) registration.findViewById(R.id.et_mobile_number)).setText("9876500001");
        ((EditText) registration.findViewById(R.id.et_clientCode)).setText("OBN");
        registration.findViewById(R.id.btn_register).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // With the key refused, automatic login only toasts the error: no activity starts, and the
        // form stays filled with the stored user name.
        server.refuse = true;
        LoginActivity login = open(LoginActivity.class, null);
        idleFor(1000);
        idleUntil(() -> "Invalid Signature Key".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        EditText user = login.findViewById(R.id.ed_username);
        EditText password = login.findViewById(R.id.ed_password);
        assertEquals("Suresh Rao", user.getText().toString());
        // Each row is a user name, a password and the expected toast; as the last row and the
        // final login show, the password is the registered mobile number.
        String[][] refused = {{"", "9876500001", login.getString(R.string.enter_username)},
                {"Suresh Rao", "", login.getString(R.string.enter_password)},
                {"Ravi Kumar", "9876500001", login.getString(R.string.invalid_username)},
                {"Suresh Rao", "9876543210", login.getString(R.string.invalid_password)}};
        for (String[] form : refused) {
            user.setText(form[0]);
            password.setText(form[1]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(form[2], ShadowToast.getTextOfLatestToast());
        }
        // Still one campus call in all: the form refuses these entries without asking the server.
        assertEquals(1, backend.calls("GetVehCampus").size());

        server.refuse = false;
        user.setText("Suresh Rao");
        password.setText("9876500001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(DrawerActivity.class.getName(), drawerIntent(login).getComponent().getClassName());
    }

    @Test
    public void noTripShowsTheMap() throws Exception {
        // This vehicle has no trip, so the plain location map is shown and no trip is offered.
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        DrawerActivity a = open(DrawerActivity.class, null);
        idleUntil(() -> shown(a) instanceof Map && !backend.calls("GetTMSRouteList").isEmpty());
        assertEquals("YOUR LOCATION", title(a));
        assertEquals("OBN", backend.calls("CheckTrips").get(0).get("ClientCode"));
        // The stored registration keeps the mobile number as its password.
        RegistrationModel kept = new Gson().fromJson(PreferenceUtils.newInstance().getValue(a), RegistrationModel.class);
        assertEquals("9876543210", kept.getPassword());
        assertNull(acceptDialog());
    }

    @Test
    public void newTripIsOfferedAndAccepted() throws Exception {
        DrawerActivity a = mainScreen();
        idleUntil(() -> acceptDialog() != null);
        Dialog d = acceptDialog();
        // The offer shows the trip's employee count, three in the stub data.
        assertEquals("3", ((TextView) d.findViewById(R.id.emptotal)).getText().toString());
        d.findViewById(R.id.btn_accept).performClick();
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        idleUntil(() -> shown(a) instanceof MapWithSlider);
        // Accepting changes the trip's state on the server and opens the trip screen.
        assertEquals("accepted", TripMethods.state(trip));
        assertEquals("TRIP DETAILS", title(a));
    }

    @Test
    public void notNowDismissesTheOfferForLaterPolls() throws Exception {
        DrawerActivity a = mainScreen();
        idleUntil(() -> acceptDialog() != null);
        // Not now closes the offer; the next poll, awaited by its call count and the end of the
        // refresh animation, must not bring it back, and the server state stays "new".
        acceptDialog().findViewById(R.id.btn_notnow).performClick();
        assertNull(acceptDialog());
        int polls = backend.calls("GetTMSRouteList").size();
        a.findViewById(R.id.new_refresh).performClick();
        idleUntil(() -> backend.calls("GetTMSRouteList").size() > polls && a.findViewById(R.id.new_refresh).getAnimation() == null);
        assertNull(acceptDialog());
        assertEquals("new", TripMethods.state(TripMethods.tripByRoute(backend, "R5001")));
    }

    @Test
    public void heldKeyOfAnOutsideDeviceSendsPanic() throws Exception {
        DrawerActivity a = mainScreen();
        InputManager inputs = a.getSystemService(InputManager.class);
        // Device 7 is internal and device 8 external; each gets 13 volume-up events with repeat
        // counts 0 to 12, and only the external one sends a panic.
        shadowOf(inputs).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Phone keys").setExternal(false).build());
        shadowOf(inputs).addInputDevice(InputDeviceBuilder.newBuilder().setId(8).setName("BT remote").setExternal(true).build());
        for (int device : new int[]{7, 8}) {
            for (int repeat = 0; repeat <= 12; repeat++) { // held past the count: one panic
                a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat, 0, device, 0));
            }
        }
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        idleUntil(() -> trip.getAsJsonArray("events").size() > 0);
        JsonObject panic = trip.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("PANIC", panic.get("type").getAsString());

        backend.stop(); // a panic the server does not get shows its error, not the earlier success
        // Eleven events, repeat 0 to 10, are enough to trigger the panic again from the external
        // device.
        for (int repeat = 0; repeat <= 10; repeat++) {
            a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat, 0, 8, 0));
        }
        // The failure toast begins with "PANIC" and the java.net exception's class name.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("PANIC java.net."));
        // Still one recorded call: the internal device sent none, and the failed panic never
        // reached the server.
        assertEquals(1, backend.calls("TMSTrackEvents").size());
    }

    @Test
    public void backKeyOfTheSoftKeyboardClosesTheMainScreen() throws Exception {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        DrawerActivity a = open(DrawerActivity.class, null);
        // Both the down and the up of the back key are needed before the activity finishes.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        DrawerActivity a = open(DrawerActivity.class, null);
        ListView menu = a.findViewById(R.id.new_drawer_list);
        Class<?>[] screens = {MyTrips.class, MyStats.class, DeviceInfo.class, ToolDeveloper.class, Map.class};
        String[] titles = {"MY TRIPS", "MY STATS", "DEVICE INFO", "TOOL", "YOUR LOCATION"};
        for (int i = 0; i < screens.length; i++) {
            // Items are clicked at positions 1, 2, 3, 4, then 0, matching the arrays: position 1
            // opens MyTrips, and position 0, clicked last, opens Map.
            shadowOf(menu).performItemClick((i + 1) % screens.length);
            idleFor(100);
            assertEquals(screens[i], shown(a).getClass());
            assertEquals(titles[i], title(a));
        }
    }

    @Test
    public void dashboardTileOpensTheMainScreenOnItsScreen() throws Exception {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        DashboardActivity d = open(DashboardActivity.class, null);
        d.findViewById(R.id.stats).performClick();
        // The stats tile starts the drawer with SCREEN "STATS" and finishes the dashboard; the
        // drawer built from that intent opens on MyStats.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals("STATS", intent.getStringExtra("SCREEN"));
        assertTrue(d.isFinishing());
        DrawerActivity a = open(DrawerActivity.class, intent);
        idleFor(100);
        assertEquals(MyStats.class, shown(a).getClass());
        assertEquals("MY STATS", title(a));

        ConnectivityManager net = d.getSystemService(ConnectivityManager.class);
        // With both mobile and Wi-Fi disconnected, a tile starts nothing and shows the no-internet
        // snackbar instead.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(net).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        DashboardActivity offline = open(DashboardActivity.class, null);
        offline.findViewById(R.id.info).performClick();
        idleFor(100);
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals("Internet Not Available", ((TextView) offline.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aPhoneWithoutMobileRadioOnWifiOpensTheMainScreen() {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        // No mobile network at all (null) with Wi-Fi connected still counts as online; the trips
        // tile passes SCREEN "DB".
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DashboardActivity d = open(DashboardActivity.class, null);
        d.findViewById(R.id.trips).performClick();
        assertEquals("DB", shadowOf(d).getNextStartedActivity().getStringExtra("SCREEN"));
    }

    @Test
    public void locationTurnedOffAgainSoundsTheAlarmAgain() throws Exception {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The dashboard's GPS checker is read by reflection; its dialog field is set exactly while
        // the location-off alert is showing.
        Object check = ReflectionHelpers.getField(open(DashboardActivity.class, null), "checkGpsStatus");
        // Location goes off, on, then off again, and each step waits until the dialog's presence
        // matches; the alarm player must be playing after the second off.
        for (boolean off : new boolean[]{true, false, true}) { // the check runs every 5 s
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, !off);
            idleUntil(() -> (ReflectionHelpers.getField(check, "dialog") != null) == off);
        }
        MediaPlayer alarm = ReflectionHelpers.getField(check, "mPlayer");
        assertTrue(alarm != null && alarm.isPlaying());
    }

    @Test
    public void networkMessageAndLogOut() throws Exception {
        registered("KA01AB1234", "Ravi Kumar", "9876543210", "OBN");
        DrawerActivity a = open(DrawerActivity.class, null);
        // NetworkMsg(true) posted on the EventBus makes the drawer show the no-internet snackbar.
        EventBus.getDefault().post(new NetworkMsg(true));
        idleFor(100);
        assertEquals("Internet Not Available", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());

        // Logout starts LoginActivity, finishes the drawer, blanks the stored vehicle number and
        // removes the stored registration.
        EventBus.getDefault().post(new AppLogoutEvent(a, true));
        idleFor(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("", new CommonSharedPreferences(a).getVehicleNumber());
        assertNull(PreferenceUtils.newInstance().getValue(a));
    }

    @Test
    public void newerVersionOffersUpdateUntilATripComes() throws Exception {
        JsonObject flags = backend.vehicle("KA01AB5678").getAsJsonObject("route_flags");
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        // While the trip's day is 1 no offer appears, and at version "1.0" no dialog shows at all.
        trip.addProperty("day", 1);
        flags.addProperty("VERSION", "1.0");
        DrawerActivity a = mainScreen();
        idleUntil(() -> !backend.calls("GetTMSRouteList").isEmpty() && a.findViewById(R.id.new_refresh).getAnimation() == null);
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the server's version to "1.1" makes the next poll show an update dialog.
        flags.addProperty("VERSION", "1.1");
        a.findViewById(R.id.new_refresh).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();

        // With day 0 the trip is offered, and the update dialog is no longer showing.
        trip.addProperty("day", 0);
        a.findViewById(R.id.new_refresh).performClick();
        idleUntil(() -> acceptDialog() != null);
        assertFalse(update.isShowing());
    }

    private static void refresh(DrawerActivity a) throws Exception {
        a.findViewById(R.id.new_refresh).performClick();
        // Returns once the refresh animation ends, that is, when the poll has finished.
        idleUntil(() -> a.findViewById(R.id.new_refresh).getAnimation() == null);
    }

    @Test
    public void unchangedPollKeepsTheTripAndAChangeIsTaken() throws Exception {
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        trip.addProperty("state", "accepted");
        DrawerActivity a = mainScreen();
        idleUntil(() -> shown(a) instanceof MapWithSlider);
        TripInfo first = ViewsContainer.tripInfoList.getTripInofList().get(0);
        assertEquals("R5001", first.getRouteNo());
        refresh(a);
        // A poll that brings nothing new keeps the very same TripInfo object.
        assertSame(first, ViewsContainer.tripInfoList.getTripInofList().get(0));

        // A changed employee status replaces the kept data, and no offer appears for the already
        // accepted trip.
        TripMethods.employee(trip, "E101").addProperty("STATUS", "1");
        refresh(a);
        assertEquals("1", ViewsContainer.tripInfoList.getTripInofList().get(0).getEmplTripDetailsArrayList().get(0).getEmp_Status());
        assertNull(acceptDialog());
    }

    @Test
    public void tenOpenTripsAreNotNone() throws Exception {
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        // Adds nine copies with routes R5012 to R5020 ("R50" + (10 + i); i=2 gives R5012), making
        // ten open trips in all.
        for (int i = 2; i <= 10; i++) {
            JsonObject copy = trip.deepCopy();
            copy.addProperty("ROUTENO", "R50" + (10 + i));
            backend.list("trips").add(copy);
        }
        mainScreen();
        idleUntil(() -> acceptDialog() != null);
        // Ten trips still bring an offer, and it names the original route R5001.
        assertTrue(((TextView) acceptDialog().findViewById(R.id.pickordropLabel)).getText().toString().contains("R5001"));
    }

    @Test
    public void anEmptyTripArrayIsNoTripAndTheShownTripGoes() throws Exception {
        otherServer(new EmptyTripArrayBackend());
        JsonObject trip = TripMethods.tripByRoute(backend, "R5001");
        trip.addProperty("state", "accepted");
        DrawerActivity a = mainScreen();
        idleUntil(() -> shown(a) instanceof MapWithSlider);
        // Both routes are ended, so the rewritten reply carries an empty TRIP array; the trip
        // screen gives way to the map, and the kept trip list is emptied.
        trip.addProperty("state", "ended");
        TripMethods.tripByRoute(backend, "R5002").addProperty("state", "ended");
        refresh(a);
        assertTrue(shown(a) instanceof Map);
        assertTrue(ViewsContainer.tripInfoList.getTripInofList().isEmpty());
    }

    @Test
    public void pollErrorsAreShown() throws Exception {
        // A client code the server does not know yields "Vehicle Not Found", and the route list is
        // never asked for.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "ACME");
        DrawerActivity wrongClient = open(DrawerActivity.class, null);
        idleUntil(() -> wrongClient.findViewById(R.id.snackbar_text) != null);
        assertEquals("Vehicle Not Found", ((TextView) wrongClient.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(backend.calls("GetTMSRouteList").isEmpty());

        otherServer(new OtherKeyBackend());
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        DrawerActivity refused = open(DrawerActivity.class, null);
        idleUntil(() -> refused.findViewById(R.id.snackbar_text) != null);
        // A refused signature is shown in the snackbar, with the trailing space that the expected
        // text carries, and no trip is offered.
        assertEquals("Invalid Signature Key ", ((TextView) refused.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(acceptDialog());
    }
}
