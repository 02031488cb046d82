/*
 * Checks, under Robolectric and against the stub backend, how the driver's actions on a trip's
 * employees reach the server and change the trip JSON: OTP and no-OTP boarding, no-show, calls,
 * rating, reached, the guard ID and photo, escort feedback and the toll button. Each test edits
 * the shared trip object before or between polls, then calls open to launch DrawerActivity and
 * wait for the trip screen and its map. It then acts through list rows, marker info windows or
 * layers. Helpers such as done and refresh wait for the action's task or the next poll before
 * asserting on toasts, snackbars, played sounds and recorded backend calls.
 */
package com.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.backend.TripMethods;
import com.obnovo.model.EscortFeedbackModel;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.views.adapters.EscortFeedbackAdapter;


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
import java.util.List;
import java.util.Map;

/** J20-J27: the driver's actions on the employees of KA01AB5678's trip R5001, from the list, the marker's window and the at-disposal layer. */
public class EmployeeActionsTest extends AppTestBase {
    /**
     * Set only by open, so close skips destroying it in tests that never open the screen.
     */
    private ActivityController<DrawerActivity> drawer;
    private MapWithSlider screen;
    private GoogleMap map;
    private JsonObject trip;
    /**
     * Shadows of every MediaPlayer created during a test, filled by the create listener and
     * searched by played.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        // Set before any activity starts, so players created in an action's completion code are
        // captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Fixed device position: the reached test expects exactly "12.9352,77.6245" stored for the
        // employee, so these two values set what the server records.
        Config.latitude = 12.9352;
        Config.longitude = 77.6245;
        // Tests both edit this object to shape what the server serves and read the server's
        // updates back from it, such as STATUS, RATING and SECURITY_VALIDATED.
        trip = TripMethods.tripByRoute(backend, "R5001");
    }

    @After
    public void close() {
        if (drawer != null) drawer.destroy();
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** The main screen's poll finds the trip (in the given state) and shows the trip screen. */
    private void open(String state) throws Exception {
        // Stored before the activity is built, so the screen that setup starts polls as this
        // vehicle.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        // The state set here is what the first poll serves; with "accepted" the OTP and BOARDED
        // buttons answer with a start-trip toast, while with "started" the actions go to the
        // server.
        trip.addProperty("state", state);
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        // Loops the main looper until screen() stops returning null, that is, until the trip
        // fragment has its view.
        idleUntil(() -> screen() != null);
        screen = screen();
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idleUntil(() -> map != null);
        // Lets the screen's delayed updates after the first render run, the same allowance refresh
        // gives after a poll.
        idleFor(3500);
    }

    private MapWithSlider screen() {
        Fragment container = drawer.get().getSupportFragmentManager().findFragmentById(R.id.new_content_frame);
        Fragment shown = container.getChildFragmentManager().findFragmentById(R.id.parent_container);
        // Null until the shown fragment is a MapWithSlider with a created view, which makes this
        // usable as a wait condition.
        return shown instanceof MapWithSlider && shown.getView() != null ? (MapWithSlider) shown : null;
    }

    private View view(int id) {
        return screen.getView().findViewById(id);
    }

    /** The toolbar's refresh: the next poll, then the screen's delayed updates. */
    private void refresh() throws Exception {
        View refresh = drawer.get().findViewById(R.id.new_refresh);
        refresh.performClick();
        // The refresh button animates while its poll is running, so a cleared animation marks the
        // poll as finished.
        idleUntil(() -> refresh.getAnimation() == null);
        idleFor(3500);
    }

    private void startTrip() throws Exception {
        view(R.id.start).performClick();
        // The ts_layer turning visible marks the start; the refresh that follows fetches the trip
        // as started so the buttons act on the server.
        idleUntil(() -> view(R.id.ts_layer).getVisibility() == View.VISIBLE);
        refresh();
    }

    /** The list's row of the n-th employee (from 0), its group alone expanded. */
    private View row(int n) {
        ExpandableListView list = view(R.id.bottom_pane).findViewById(R.id.expandable_lis);
        // With every group collapsed, the expanded group's first child sits right after its group
        // header, so its flat position is predictable. For n=1, group 0 is at flat position 0,
        // group 1 at 1 and its first child at 2; with the first visible position 0, getChildAt(2)
        // returns it.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.collapseGroup(g);
        list.expandGroup(n);
        idleFor(100);
        // getChildAt indexes only the visible children, hence the first visible position is
        // subtracted. Callers fetch a fresh row after each poll instead of keeping the old view.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(n, 0)) - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the code in the dialog that asks for it (an OTP, a guard id) and submits it. */
    private static void otp(String code) {
        // Lets the dialog opened by the preceding click show before the latest dialog is taken.
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editOTP)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /** Waits for the action's AsyncTask (its progress HUD gone) and gives the latest toast. */
    private static String done() throws Exception {
        // Waiting for the HUD to stop ensures the toast read next is the one raised by the
        // action's own result.
        idleUntil(() -> !CommonAlertDialogUtils.hudProgressIsRunning());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String snackbar() {
        TextView bar = drawer.get().findViewById(R.id.snackbar_text);
        // Null when no snackbar has been shown in the activity yet.
        return bar == null ? null : bar.getText().toString();
    }

    private String status(String empId) {
        // As the tests show, this reads "1" after a successful OTP, "2" after a no-show and "3"
        // after the first of two OTPs on a drop.
        return TripMethods.employee(trip, empId).get("STATUS").getAsString();
    }

    private void flag(String name, String value) {
        // Changes the vehicle's route_flags; tests call this before open so the first poll already
        // carries the flag.
        backend.vehicle("KA01AB5678").getAsJsonObject("route_flags").addProperty(name, value);
    }

    private boolean played(int raw) {
        for (ShadowMediaPlayer p : players) {
            // Both states count, because a short sound may already have completed by the time of
            // the check.
            if (p.getSourceResId() == raw && (p.getState() == ShadowMediaPlayer.State.STARTED
                    || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) return true;
        }
        return false;
    }

    /** A tap on the button of an employee's marker window. */
    private void window(String latLng, int button) {
        Marker marker = null;
        // Markers are matched by their "lat,lng" text built from doubles, so the argument must be
        // written the way Java prints a double: "77.607", not "77.6070".
        for (Marker m : map.getMarkers()) if (latLng.equals(m.getPosition().latitude + "," + m.getPosition().longitude)) marker = m;
        // The marker is clicked only when its window is not the one already shown.
        if (map.getInfoWindowMarker() != marker) map.clickMarker(marker);
        View b = map.getInfoWindowView().findViewById(button);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same instant and at (0,0) form a tap on the button inside
        // the info window view.
        b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private Map<String, String> last(String method) {
        List<Map<String, String>> calls = backend.calls(method);
        // The most recent call of that method; throws IndexOutOfBoundsException when the method
        // was never called.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void otpFromTheListRefusesAWrongCodeBoardsWithTheRightOneAndAFailedCallClaimsNoSuccess() throws Exception {
        open("accepted");
        assertEquals("BOARDING \n OTP", text(row(0), R.id.btn_otp));
        row(0).findViewById(R.id.btn_otp).performClick();
        // Before the trip starts the OTP button only shows this toast, and no code dialog opens.
        assertEquals("START TRIP BEFORE OTP PUNCH", toast());
        startTrip();

        row(0).findViewById(R.id.btn_otp).performClick();
        otp("9999");
        // A wrong code leaves the employee unboarded ("0") and plays the invalid-OTP sound.
        assertEquals("Wrong OTP", done());
        assertTrue(played(R.raw.invalidotp));
        assertEquals("0", status("E101"));

        row(0).findViewById(R.id.btn_otp).performClick();
        otp("1234");
        assertEquals(" OTP validated Successfully ", done());
        assertTrue(played(R.raw.otpseatbelt));
        assertEquals("1", status("E101"));
        // The OTP call carries the trip id "T1001", not the route "R5001" that the no-show call
        // sends as TripID.
        assertEquals("T1001", last("TMSValidateOTP").get("TripID"));
        // A boarded employee's OTP button is disabled.
        assertFalse(row(0).findViewById(R.id.btn_otp).isEnabled());

        backend.stop(); // the next call fails before a poll renews the list: the earlier SUCCESS is not reported again
        row(1).findViewById(R.id.btn_otp).performClick();
        otp("2345");
        // With the server down, the error toast begins with "ValidateOTP" instead of repeating the
        // earlier success text.
        assertTrue(done().startsWith("ValidateOTP"));
    }

    @Test
    public void aTwoOtpDropAsksAgainAtDeboardingFromTheMarkerWindowThenTheList() throws Exception {
        // A drop shift ("D") with 2OTP "Y": the pickup code 1234 sets status "3", and only
        // drop_otp 4321 completes the drop.
        trip.addProperty("SHIFTTYPE", "D");
        trip.addProperty("2OTP", "Y");
        TripMethods.employee(trip, "E101").addProperty("drop_otp", "4321");
        open("started");
        assertEquals("BOARDING \n OTP", text(row(0), R.id.btn_otp));
        // This marker's window acts on the first employee, the same one as row(0).
        window("12.9662,77.6011", R.id.otp);
        otp("1234");
        assertEquals(" OTP validated Successfully, Please ask Employee to Enter OTP again during Deboarding.", done());
        assertEquals("3", status("E101"));

        refresh();
        assertEquals("DEBOARDING \n OTP", text(row(0), R.id.btn_otp));
        row(0).findViewById(R.id.btn_otp).performClick();
        otp("1234");
        // At deboarding the pickup code no longer works; only the drop code is taken.
        assertEquals("Wrong OTP", done());
        row(0).findViewById(R.id.btn_otp).performClick();
        otp("4321");
        assertEquals(" OTP validated Successfully ", done());
        assertEquals("1", status("E101"));
        assertTrue(played(R.raw.otpsucess));
    }

    @Test
    public void withoutOtpTheAtDisposalLayerBoardsWithoutACode() throws Exception {
        // With OTP_MODE NOOTP on an at-disposal ("A") trip, the layer shows a BOARDED button that
        // sends an empty OTP, as the assertion on the OTP parameter checks.
        flag("OTP_MODE", "NOOTP");
        trip.addProperty("SHIFTTYPE", "A");
        open("accepted");
        View layer = view(R.id.layer_atdisposal_emp);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals("BOARDED", text(layer, R.id.btn_otp));
        layer.findViewById(R.id.btn_otp).performClick();
        assertEquals("START TRIP BEFORE BOARDED PUNCH", toast());
        startTrip();

        layer.findViewById(R.id.btn_otp).performClick();
        assertEquals(" OTP validated Successfully ", done());
        assertEquals("", last("TMSValidateOTP").get("OTP"));
        assertEquals("1", status("E101"));
        assertTrue(played(R.raw.boarded));
        // After boarding, both the boarded and not-boarded buttons are disabled.
        assertFalse(layer.findViewById(R.id.btn_otp).isEnabled() || layer.findViewById(R.id.btn_notboarded).isEnabled());
    }

    @Test
    public void noShowAfterConfirmAndAFailedOneAfterItIsNoSuccess() throws Exception {
        open("started");
        // row(1) is the second employee, E102; the no-show goes to the server only after the
        // confirm dialog's positive button.
        row(1).findViewById(R.id.btn_notboarded).performClick();
        idleFor(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure, You want to mark the employee as No Show?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("  Sucessfully updated  NOSHOW ", done());
        assertTrue(played(R.raw.noshow));
        assertEquals("2", status("E102"));
        // The no-show call sends the route number as TripID.
        assertEquals("R5001", last("TMSCaptureNS").get("TripID"));

        backend.stop(); // as for the OTP: the next one fails, and is not taken for the earlier success
        // This window belongs to the first employee; the no-show is confirmed the same way as from
        // the list.
        window("12.9662,77.6011", R.id.noshow);
        idleFor(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(done().startsWith("Save NoShow Exception"));
    }

    @Test
    public void callAsksForThePhonePermissionThenCallsAndAnApiCallGoesThroughTheServer() throws Exception {
        // Only E102 has ALLOW_CALLEMP "API": the first employee's row dials directly, while E102's
        // marker window asks the server to place the call.
        TripMethods.employee(trip, "E102").addProperty("ALLOW_CALLEMP", "API");
        open("accepted");
        row(0).findViewById(R.id.btn_call).performClick();
        // The first tap only requests CALL_PHONE; the second, after the grant, starts the
        // ACTION_CALL intent.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(drawer.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(0).findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(drawer.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9845000101", call.getAction() + " " + call.getData());

        window("12.9719,77.607", R.id.call);
        idleUntil(() -> "Call Placed To Arjun Mehta".equals(toast()));
        assertEquals("E102", last("CallEmployee").get("EmpID"));
    }

    @Test
    public void aBoardedEmployeeIsRatedAndTheRatingKeptAndReachedIsSent() throws Exception {
        // The rating bar shows only with RATE_EMPLOYEE "YES" and a boarded employee (STATUS "1").
        flag("RATE_EMPLOYEE", "YES");
        TripMethods.employee(trip, "E101").addProperty("STATUS", "1");
        open("started");
        RatingBar bar = row(0).findViewById(R.id.eRatingBar);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.employeeRating).getVisibility());
        // Setting the rating sends it straight away; the server keeps "4" as the employee's
        // RATING.
        bar.setRating(4);
        idleUntil(() -> "SUCCESS".equals(toast()));
        assertEquals("4", TripMethods.employee(trip, "E101").get("RATING").getAsString());
        refresh();
        bar = row(0).findViewById(R.id.eRatingBar);
        // After the next poll the bar shows the kept rating and becomes indicator-only, so it
        // can't be rated again.
        assertTrue(bar.getRating() == 4 && bar.isIndicator());

        window("12.9719,77.607", R.id.reached);
        assertEquals("Reached Updated For Arjun Mehta", done());
        // The reached value stored is the device position set in reset.
        assertEquals("12.9352,77.6245", TripMethods.employee(trip, "E102").get("reached").getAsString());
    }

    @Test
    public void reachedFromTheListOfAnAtDisposalTripIsSent() throws Exception {
        // On an at-disposal trip the list row has a reached button, which sends TMSCaptureEmpReach
        // for that employee.
        trip.addProperty("SHIFTTYPE", "A");
        open("started");
        row(0).findViewById(R.id.btn_reached).performClick();
        assertEquals("Reached Updated For Priya Sharma", done());
        assertEquals("E101", last("TMSCaptureEmpReach").get("EmpID"));
    }

    @Test
    public void theGuardIdIsRefusedThenAcceptedThenAlreadyValidatedAndTheGuardPhotoOpensTheCamera() throws Exception {
        // CAPTURE_SECURITY "Y" shows the security button; the guard id is typed into the same code
        // dialog that otp fills.
        trip.addProperty("CAPTURE_SECURITY", "Y");
        open("started");
        View security = view(R.id.security);
        assertEquals(View.VISIBLE, security.getVisibility());
        security.performClick();
        otp("G9999");
        idleUntil(() -> "Invalid Security ID".equals(snackbar()));
        assertEquals("T1001", last("TMSValidateSecurity").get("TripID"));
        // A refused id leaves SECURITY_VALIDATED at "N" and shows its message in a snackbar, not a
        // toast.
        assertEquals("N", trip.get("SECURITY_VALIDATED").getAsString());

        security.performClick();
        otp("G7001");
        idleUntil(() -> "SUCCESS".equals(snackbar()));
        assertTrue(played(R.raw.securityboarded));
        assertEquals("Y", trip.get("SECURITY_VALIDATED").getAsString());
        refresh();
        security.performClick();
        // Once validated and polled again, the button only toasts that the id is already
        // validated.
        assertEquals("Already Security ID Validated.", toast());

        trip.addProperty("SECURITY_VALIDATED", "N");
        trip.addProperty("SECURITY_IMAGE", "Y");
        // With validation reset to "N" and SECURITY_IMAGE "Y", the next tap opens the camera for
        // the guard photo.
        refresh();
        security.performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(drawer.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theBoardedEscortGetsTheFeedbackQuestionsWhichAreSentWhenAllAnswered() throws Exception {
        open("started");
        // This marker is the escort S201, whose OTP goes through TMSValidateSecOTP rather than
        // TMSValidateOTP.
        window("12.9698,77.5962", R.id.otp);
        otp("3456");
        assertEquals(" OTP validated Successfully ", done());
        assertEquals("S201", last("TMSValidateSecOTP").get("EmpID"));
        assertEquals("1", status("S201"));

        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.feedbackOptions) != null);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ListView questions = feedback.findViewById(R.id.feedbackOptions);
        idleFor(100);
        assertEquals("Guard was present for the whole trip", text(questions.getChildAt(0), R.id.question));
        questions.getChildAt(0).findViewById(R.id.radioYES).performClick();
        feedback.findViewById(R.id.submitFeedback).performClick();
        // Submitting with one question unanswered is refused with a toast, and the dialog stays
        // open.
        assertEquals("Select All Feedback Questions", toast());
        questions.getChildAt(1).findViewById(R.id.radioNO).performClick();
        feedback.findViewById(R.id.submitFeedback).performClick();
        idleUntil(() -> !feedback.isShowing());
        assertEquals("Escort Feedback Saved", snackbar());
        assertEquals("Y", trip.get("FEEDBACK_VALIDATED").getAsString());
        // Answers are sent as a JSON array of question ID and VALUE, with "1" for a yes answer and
        // "0" for a no answer.
        assertEquals("[{\"ID\":\"1\",\"VALUE\":\"1\"},{\"ID\":\"2\",\"VALUE\":\"0\"}]", last("TMSSaveEscortFeedback").get("Feedback"));
        refresh();
        // No new feedback dialog appears after the poll, since FEEDBACK_VALIDATED is now "Y".
        assertEquals(feedback, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFeedbackRowRecycledForAnotherQuestionShowsThatQuestionsAnswer() {
        ArrayList<EscortFeedbackModel> questions = new ArrayList<>();
        // Each question starts with the value "Empty", so neither radio button should be checked
        // until it is answered.
        questions.add(new EscortFeedbackModel("1", "Guard was present for the whole trip", "Empty"));
        questions.add(new EscortFeedbackModel("2", "Guard checked every employee at boarding", "Empty"));
        EscortFeedbackAdapter adapter = new EscortFeedbackAdapter(questions);
        ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.radioYES).performClick();
        row = adapter.getView(1, row, list); // scrolled: the first question's row shows the second
        // A view recycled from an answered question must not carry that answer over to the new
        // question.
        assertFalse(((RadioButton) row.findViewById(R.id.radioYES)).isChecked());
        row.findViewById(R.id.radioYES).performClick();
        assertEquals("1", questions.get(1).getValue());
        row = adapter.getView(0, row, list);
        assertTrue(((RadioButton) row.findViewById(R.id.radioYES)).isChecked());
        // Answering the second question through the reused view leaves the first question's stored
        // answer as it was.
        assertEquals("1", questions.get(0).getValue());
    }

    @Test
    public void theTollButtonShowsAndHidesWithTheTripsDisplayToll() throws Exception {
        // DISPLAY_TOLL "YES" shows the toolbar's toll button; a later "NO" hides it after the next
        // poll.
        trip.addProperty("DISPLAY_TOLL", "YES");
        open("started");
        View toll = drawer.get().findViewById(R.id.new_toll_btn);
        assertEquals(View.VISIBLE, toll.getVisibility());
        view(R.id.emptotal).performClick(); // the open panel hides it, closed again it shows
        assertNotEquals(View.VISIBLE, toll.getVisibility());
        view(R.id.emptotal).performClick();
        assertEquals(View.VISIBLE, toll.getVisibility());

        trip.addProperty("DISPLAY_TOLL", "NO");
        refresh();
        assertNotEquals(View.VISIBLE, toll.getVisibility());
    }
}
