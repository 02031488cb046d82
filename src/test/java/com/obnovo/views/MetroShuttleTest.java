/*
 * Checks the MetroShuttle screen shown on Home for a vehicle whose prefs flag metro shuttle as Y:
 * the duty toggle, the reached dialogs, start and end, the seat grid and OTP boarding, against the
 * backend's "metro" data. Each step clicks a view or a dialog button and then settles. Settling
 * waits until no counted AsyncTask is running and the main looper is idle, so results are on
 * screen before the assertions. Assertions read the first shuttle's duty, the latest metro trip,
 * the last TMSTrackEvents call, screen texts and the prefs the screen writes.
 */
package com.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.utils.CommonSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** J38: a vehicle registered as a metro shuttle gets MetroShuttle on Home; duty, reached, start, end, OTP. */
public class MetroShuttleTest extends AppTestBase {
    /**
     * The number of AsyncTasks handed to the executor that have not yet finished; settle waits for
     * it to reach zero.
     */
    private final AtomicInteger running = new AtomicInteger();
    private DrawerActivity a;
    private CommonSharedPreferences prefs;

    @Before
    public void countAsyncTasks() {
        // dataSeated is static, so it is cleared to keep seats taken in one test out of the next.
        MetroShuttle.dataSeated.clear();
        // AsyncTasks still run on a background thread; counted, so a step waits until their results are applied
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Counted before the task is queued, so settle cannot see zero between queueing and
            // running.
            running.incrementAndGet();
            // SERIAL_EXECUTOR runs the tasks one after another on a background thread.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    // Decremented in finally, so a task that throws still lets settle finish.
                    running.decrementAndGet();
                }
            });
        });
    }

    private void open() throws Exception {
        registered("KA03EF2222", "Manoj Gowda", "9876500003", "ACME");
        prefs = new CommonSharedPreferences(app);
        // Written before DrawerActivity is built, so the flag is already in prefs when the
        // activity starts.
        prefs.setMetroShuttle("Y");
        a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        settle();
    }

    private void settle() throws Exception {
        // Both conditions are needed: a finished background task still posts its result to the
        // main looper, and that result must be applied too.
        idleUntil(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject trip() {
        JsonObject metro = backend.data().getAsJsonObject("metro");
        // The last element of the metro trips array, that is, the trip added most recently.
        return metro.getAsJsonArray("trips").get(metro.getAsJsonArray("trips").size() - 1).getAsJsonObject();
    }

    private String duty() {
        // The duty state of the first shuttle in the backend.
        return backend.data().getAsJsonObject("metro").getAsJsonArray("shuttles").get(0).getAsJsonObject()
                .get("duty").getAsString();
    }

    private Map<String, String> lastEvent() {
        return backend.calls("TMSTrackEvents").get(backend.calls("TMSTrackEvents").size() - 1);
    }

    private void reach(int button) throws Exception {
        click(R.id.btnReach);
        // The dialog's button (btn_metro or btn_office) picks the kind of place reached.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private void otp(String otp) throws Exception {
        click(R.id.btnOTP);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editOTP)).setText(otp);
        d.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    private String snackbar() {
        TextView bar = a.findViewById(R.id.snackbar_text);
        // Null when no Snackbar is on screen.
        return bar == null ? null : bar.getText().toString();
    }

    @Test
    public void dutyOnShowsTheButtonsAndOffRests() throws Exception {
        open();
        assertEquals("METRO SHUTTLE", a.getSupportActionBar().getTitle().toString());
        assertEquals("OFF", duty());
        assertEquals("AT REST", text(R.id.tvStatus));
        assertEquals(View.GONE, a.findViewById(R.id.btnReach).getVisibility());

        // Duty ON shows Reach and End; duty OFF hides all four buttons again.
        click(R.id.dutyToggleButton);
        assertEquals("ON", duty());
        assertEquals("AT LOCATION", text(R.id.tvStatus));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnReach).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnEnd).getVisibility());

        click(R.id.dutyToggleButton);
        assertEquals("OFF", duty());
        assertEquals("AT REST", text(R.id.tvStatus));
        for (int id : new int[] {R.id.btnReach, R.id.btnStart, R.id.btnEnd, R.id.btnOTP}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void reachedAtAStationChosenFromTheList() throws Exception {
        open();
        click(R.id.dutyToggleButton);
        reach(R.id.btn_metro);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_ms_locations);
        // With three stops the dialog lists them. The second, Baiyappanahalli Metro, is sent as
        // Param1 202 and marks the trip as at M.
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Baiyappanahalli Metro", ((TextView) second.findViewById(R.id.tvLocation)).getText().toString());
        second.performClick();
        settle();

        assertEquals("MS_REACHED", lastEvent().get("EventType"));
        assertEquals("202", lastEvent().get("Param1"));
        assertEquals("M", trip().get("at").getAsString());
        assertEquals("WAITING", text(R.id.tvStatus));
        assertEquals("TRIP ID \n" + trip().get("id").getAsString(), text(R.id.tv_trip_id));
        assertEquals(trip().get("id").getAsString(), prefs.getMSTripID());
    }

    @Test
    public void reachedAtTheOnlyStationOrOfficeWithoutAList() throws Exception {
        // Cuts the stops down to the first one, so Reached sends it (201) at once without a list.
        JsonArray stops = backend.data().getAsJsonObject("metro").getAsJsonArray("stops");
        while (stops.size() > 1) stops.remove(1);
        open();
        click(R.id.dutyToggleButton);
        reach(R.id.btn_metro);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rv_ms_locations));
        assertEquals("201", lastEvent().get("Param1"));
        assertEquals("WAITING", text(R.id.tvStatus));

        click(R.id.btnStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        settle();
        click(R.id.btnEnd);
        // The office is likewise reached without a list: Param1 301, and the trip is at O.
        reach(R.id.btn_office);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rv_ms_locations));
        assertEquals("301", lastEvent().get("Param1"));
        assertEquals("O", trip().get("at").getAsString());
        assertEquals("WAITING", text(R.id.tvStatus));
    }

    @Test
    public void reachedWithTheServerDownKeepsNoTripId() throws Exception {
        open();
        click(R.id.dutyToggleButton);
        // With the server stopped, Reached keeps no trip id, and the status stays AT LOCATION.
        backend.stop();
        reach(R.id.btn_office);
        assertEquals("", prefs.getMSTripID());
        assertEquals("AT LOCATION", text(R.id.tvStatus));
    }

    @Test
    public void fourteenSeatsSitInRowsOfSix() throws Exception {
        open();
        // Fourteen seats in a grid of six per row give rows of 6, 6 and 2.
        prefs.setMSTotalSeat("14");
        click(R.id.dutyToggleButton);
        reach(R.id.btn_office);
        RecyclerView seats = a.findViewById(R.id.rv_seats);
        assertEquals(14, seats.getAdapter().getItemCount());
        assertEquals(6, ((GridLayoutManager) seats.getLayoutManager()).getSpanCount());
    }

    @Test
    public void startWithNoSeatTakenAsksFirstThenEnd() throws Exception {
        open();
        click(R.id.dutyToggleButton);
        reach(R.id.btn_office);
        int events = backend.calls("TMSTrackEvents").size();

        click(R.id.btnStart);
        Dialog nilSeat = ShadowDialog.getLatestDialog();
        // Cancel on the nil-seat dialog sends no event; only submit starts the trip.
        nilSeat.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertEquals(events, backend.calls("TMSTrackEvents").size());
        click(R.id.btnStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("MS_START", lastEvent().get("EventType"));
        assertEquals("STARTED", trip().get("status").getAsString());
        assertEquals("ON THE WAY", text(R.id.tvStatus));
        assertEquals("OFFICE", text(R.id.label_frm));

        // End marks the trip ENDED and clears the stored trip id.
        click(R.id.btnEnd);
        assertEquals("MS_END", lastEvent().get("EventType"));
        assertEquals("ENDED", trip().get("status").getAsString());
        assertEquals("AT LOCATION", text(R.id.tvStatus));
        assertEquals("", prefs.getMSTripID());
    }

    @Test
    public void rightOtpTakesASeatWrongAndFailedShowTheirError() throws Exception {
        open();
        click(R.id.dutyToggleButton);
        reach(R.id.btn_office);

        // A wrong OTP shows the server's message in a Snackbar, and the seat count stays 0.
        otp("9999");
        assertEquals("OTP Validate Error : Invalid OTP", snackbar());
        assertEquals("0", prefs.getMSSeatOccupied());

        otp("2468");
        // The right OTP seats AC1001 and raises the occupied count to 1.
        assertEquals("1", prefs.getMSSeatOccupied());
        assertEquals("AC1001", trip().getAsJsonArray("seated").get(0).getAsString());
        click(R.id.btnStart); // a seat taken: no nil-seat dialog
        assertEquals("MS_START", lastEvent().get("EventType"));
        assertEquals("1", text(R.id.label_seat_occupied));

        backend.stop();
        // With the server stopped, the error has its own prefix, and the seat already taken still
        // counts.
        otp("1357");
        assertTrue(snackbar().startsWith("OTP Validate Error : MS ValidateOTP"));
        assertEquals("1", prefs.getMSSeatOccupied());
    }
}
