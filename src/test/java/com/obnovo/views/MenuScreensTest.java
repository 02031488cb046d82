/*
 * Opens four of the main screen's drawer items (My Trips, My Stats, Device Info and Tool) under
 * Robolectric and checks what each screen shows against the backend data from AppTestBase. Each
 * test calls open, which registers one vehicle, builds DrawerActivity and clicks the drawer row
 * with the given label. The helpers then read views by id, drive picker dialogs through the latest
 * dialog, or fake a pull-to-refresh. Tests change the backend's trip data before or between steps,
 * wait with idleUntil for the screen to catch up, and count the backend calls recorded by name.
 */
package com.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.Service.PollAlwaysWithFusedApi;
import com.obnovo.backend.TripMethods;
import com.obnovo.model.LocationUpdatesStop;
import com.obnovo.systeminfo.Config;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** J32 to J35: the menu screens, each opened from the main screen's drawer. */
public class MenuScreensTest extends AppTestBase {

    /**
     * Runs before every test, because the cleared fields below are static and would otherwise
     * carry over from the previous test's activity.
     */
    @Before
    public void resetScreens() throws Exception {
        // Sets each trip fragment's static instance field to null through reflection, so no
        // fragment from an earlier test's activity remains in it.
        for (Class<?> screen : new Class<?>[]{UpcomingTrips.class, CompletedTrips.class}) {
            Field instance = screen.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The Device Info test waits for battery_level to reach 76, and a reading left over from
        // an earlier test could satisfy that wait before the service has run.
        Config.battery_level = 0;
        Config.battery_isCharging = 0;
    }

    /** The main screen of the registered KA01AB5678, then the drawer's item with that label. */
    private DrawerActivity open(String label) {
        // The vehicle number, driver name and phone given here are the values the Device Info test
        // later expects on screen.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        DrawerActivity a = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ListView menu = a.findViewById(R.id.new_drawer_list);
        // Only the rows currently laid out are scanned, and every row whose text matches is
        // clicked. A label that matches no row is passed over silently, so the test goes on
        // against the main screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        // Gives the click's screen change time to run before the caller looks for the new screen's
        // views.
        idleFor(100);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> found = new ArrayList<>();
        // Returns an empty list whenever the RecyclerView is not VISIBLE, whatever its child
        // count. It reads only the rows that are laid out, not every item in the adapter.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            found.add(text(list.getChildAt(i), id));
        }
        return found;
    }

    /**
     * Day is an offset from today: -1 gives yesterday's date as MM/dd/yyyy, then a space and the
     * time. Locale.US keeps the digits independent of the machine's locale.
     */
    private static String tripTime(int day, String time) {
        return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US)) + " " + time;
    }

    /**
     * A pull down the list; the spinner's settling animation ends where the screen is drawn, which
     * Robolectric does not do: its end (where SwipeRefreshLayout calls onRefresh) is called here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // All the events share the down time t, and their event times rise (t, t+60 … t+360,
        // t+400) so that they read as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Seven moves go from y=60 to y=360, a drag of 350 pixels from the down at y=10. The
        // isRefreshing assertion after the release checks that this was far enough to start a
        // refresh.
        for (int y = 60; y <= 360; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 360, 0));
        assertTrue(layout.isRefreshing());
        // View.onAnimationEnd is protected and so is reached by reflection. It is called only on
        // children that still hold an animation.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    @Test
    public void myTripsTabsListTheTripsAheadAndDoneAndRefreshToNoData() throws Exception {
        DrawerActivity a = open("My Trips");
        TabLayout tabs = a.findViewById(R.id.new_my_trips_tabs);
        assertEquals("Upcoming", tabs.getTabAt(0).getText().toString());
        assertEquals("Completed", tabs.getTabAt(1).getText().toString());
        View upcoming = UpcomingTrips.getInstance().getView();
        View completed = CompletedTrips.getInstance().getView();
        RecyclerView upcomingList = upcoming.findViewById(R.id.rclv);
        RecyclerView completedList = completed.findViewById(R.id.rclv);
        // The first loads of both tabs run asynchronously. Reading rows before one Upcoming row
        // and two Completed rows exist would fail at random.
        idleUntil(() -> upcomingList.getChildCount() == 1 && completedList.getChildCount() == 2);

        View t1002 = upcomingList.getChildAt(0);
        assertEquals("R5002", text(t1002, R.id.trip_id));
        assertEquals(tripTime(1, "06:30 PM"), text(t1002, R.id.date_and_time));
        assertEquals("2", text(t1002, R.id.emptotal));
        assertEquals("DROP", text(t1002, R.id.pickordropLabel));
        // Completed trips are listed newest first: today's R4999, then yesterday's R4998.
        assertEquals(List.of("R4999", "R4998"), rows(completedList, R.id.trip_id));
        assertEquals(List.of(tripTime(0, "07:00 AM"), tripTime(-1, "06:00 PM")), rows(completedList, R.id.date_and_time));
        assertEquals(View.GONE, upcoming.findViewById(R.id.tvNoData).getVisibility());

        // the trip ahead is done with: a pull on the Upcoming list asks again and finds none
        TripMethods.tripByRoute(backend, "R5002").addProperty("state", "ended");
        pullToRefresh(upcoming.findViewById(R.id.swipe_refresh_layout));
        idleUntil(() -> upcoming.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals("No upcoming trips", text(upcoming, R.id.tvNoData));
        assertEquals(View.GONE, upcomingList.getVisibility());
        // Three TMSGetTrips calls in all, and the last one, made by the pull, asks for TripType U.
        assertEquals(3, backend.calls("TMSGetTrips").size());
        assertEquals("U", backend.calls("TMSGetTrips").get(2).get("TripType"));
    }

    @Test
    public void upcomingListScrolledWhileItsRefreshRunsShowsTheNewRows() throws Exception {
        // Adds eight copies of R5002 for days 2 to 9, each with its own trip id and route. With
        // the original trip that makes nine upcoming trips, more than one screen holds, so the
        // scroll below has rows to move through.
        for (int day = 2; day <= 9; day++) {
            JsonObject trip = TripMethods.tripByRoute(backend, "R5002").deepCopy();
            trip.addProperty("TRIPID", "T200" + day);
            trip.addProperty("ROUTENO", "R600" + day);
            trip.addProperty("day", day);
            backend.data().getAsJsonArray("trips").add(trip);
        }
        open("My Trips");
        View upcoming = UpcomingTrips.getInstance().getView();
        RecyclerView list = upcoming.findViewById(R.id.rclv);
        SwipeRefreshLayout swipe = upcoming.findViewById(R.id.swipe_refresh_layout);
        // The pull must wait for the first load to end; a pull made while a refresh is still
        // running would not start a new one.
        idleUntil(() -> list.getChildCount() > 0 && !swipe.isRefreshing());
        pullToRefresh(swipe);
        list.scrollBy(0, 2000); // the driver scrolls on while the rows are fetched again
        idleUntil(() -> !swipe.isRefreshing());
        // The refreshed adapter holds all nine trips, and R5002, the trip of day 1, is the first
        // row laid out.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("R5002", text(list.getChildAt(0), R.id.trip_id));
    }

    /**
     * Walks the view tree depth-first and adds each picker before its children's, so pickers come
     * out in layout order. pickMonth relies on the month picker coming first and the year picker
     * second.
     */
    private static void numberPickers(View root, List<NumberPicker> found) {
        if (root instanceof NumberPicker) {
            found.add((NumberPicker) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            numberPickers(((ViewGroup) root).getChildAt(i), found);
        }
    }

    /** The month picker's dialog: its month and year set, then OK. */
    private static void pickMonth(View a, LocalDate month) {
        a.findViewById(R.id.rl_month).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        numberPickers(dialog.getWindow().getDecorView(), pickers);
        // The month picker counts from zero (January is 0) and the year picker takes the year
        // itself.
        pickers.get(0).setValue(month.getMonthValue() - 1);
        pickers.get(1).setValue(month.getYear());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void pickDay(View a, LocalDate day) {
        a.findViewById(R.id.rl_day).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months also count from zero, so March is passed as 2.
        dialog.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String statsFor(LocalDate date, String pattern) {
        // Uses the default locale, as the screen does, so that month abbreviations match. For
        // example, "MMM yyyy" gives the abbreviated month and the year after "Statistics for ".
        return "Statistics for " + date.format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()));
    }

    @Test
    public void myStatsCountsTheDayAndMonthPickedAndRefusesTheFuture() throws Exception {
        // the trip of yesterday moves to the 15th of last month
        LocalDate today = LocalDate.now();
        // The 15th of the previous month. The day difference is negative, for instance -25 when
        // that date lies 25 days back. It becomes the trip's day offset, so R4998 now falls in the
        // past day and month picked below.
        LocalDate past = today.minusMonths(1).withDayOfMonth(15);
        TripMethods.tripByRoute(backend, "R4998").addProperty("day", ChronoUnit.DAYS.between(today, past));

        View a = open("My Stats").getWindow().getDecorView();
        // With R4998 moved out of the current month, today's day and month each show one trip of
        // 14.60.
        idleUntil(() -> "14.60".equals(text(a, R.id.tv_sdtotaldistance)) && "14.60".equals(text(a, R.id.tv_smtotaldistance)));
        assertEquals("1", text(a, R.id.tv_sdtotaltrip));
        assertEquals("1", text(a, R.id.tv_smtotaltrip));
        assertEquals(statsFor(today, "d MMM yyyy"), text(a, R.id.tv_staticDay));
        assertEquals(statsFor(today, "MMM yyyy"), text(a, R.id.tv_staticMonth));

        pickDay(a, past);
        idleUntil(() -> "16.20".equals(text(a, R.id.tv_sdtotaldistance)));
        assertEquals(statsFor(past, "d MMM yyyy"), text(a, R.id.tv_staticDay));
        pickMonth(a, past);
        idleUntil(() -> "16.20".equals(text(a, R.id.tv_smtotaldistance)));
        assertEquals(statsFor(past, "MMM yyyy"), text(a, R.id.tv_staticMonth));
        // Four statistics calls up to this point. The refused picks below must add none.
        assertEquals(4, backend.calls("TMSVehStatistics").size());

        // the picker stops at today: a day after it reaches the screen's listener only as if it let one through
        a.findViewById(R.id.rl_day).performClick();
        DatePickerDialog dayPicker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        LocalDate tomorrow = today.plusDays(1);
        // The real picker stops at today, so tomorrow is passed straight to its OnDateSetListener
        // through the shadow to reach the screen's own check.
        shadowOf(dayPicker).getOnDateSetListenerCallback().onDateSet(dayPicker.getDatePicker(), tomorrow.getYear(),
                tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        assertEquals("FUTURE DATE NOT ALLOWED.", ShadowToast.getTextOfLatestToast());
        pickMonth(a, today.plusMonths(1));
        idleFor(100);
        assertEquals("FUTURE MONTH NOT ALLOWED.", ShadowToast.getTextOfLatestToast());
        // Neither refused pick sent a request.
        assertEquals(4, backend.calls("TMSVehStatistics").size());
    }

    @Test
    public void deviceInfoShowsTheFixAndFiguresTheLocationServiceKeeps() throws Exception {
        // Grants location permission so the service can get fixes. The sticky battery broadcast
        // reports 76 out of 100 on AC power, which the service reads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        View s = open("Device Info").getWindow().getDecorView();
        assertEquals("KA01AB5678", text(s, R.id.text_vec_no));
        assertEquals("Driver Name      Suresh Rao", text(s, R.id.tv_drivername));
        assertEquals("Mobile No          9876500001", text(s, R.id.tv_mobileno));
        // Before any fix the latitude reads 0.0.
        assertEquals("0.0", text(s, R.id.latitudeID));

        // the location service the main screen started, then a fix of the phone's GPS
        Robolectric.buildService(PollAlwaysWithFusedApi.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(() -> Config.battery_level == 76); // read on the service's own thread
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the listeners registered with the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleUntil(() -> "12.9716".equals(text(s, R.id.latitudeID)));
        assertEquals("77.5946", text(s, R.id.longitudeID));
        // The fix's 10 m/s is shown as 36.0, that is 10 × 3.6 km/h.
        assertEquals("36.0", text(s, R.id.speedtView));
        assertEquals("76", text(s, R.id.batteryLevelID));
        // EXTRA_PLUGGED set to AC is shown as YES.
        assertEquals("YES", text(s, R.id.isChargingID));
        // Only the shape dd-MM-yyyy HH:mm:ss is checked, since the time comes from the clock.
        assertTrue(text(s, R.id.timeStampID).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        EventBus.getDefault().post(new LocationUpdatesStop(true)); // the service's timer stops
    }

    @Test
    public void toolListsTheTripsRecordedRowsPageByPageAsTheListScrolls() throws Exception {
        View s = open("Tool").getWindow().getDecorView();
        // With the trip id empty, the click only shows a Snackbar and sends no TMSGetTripData
        // request.
        s.findViewById(R.id.btn_get_data).performClick();
        idleUntil(() -> s.findViewById(R.id.snackbar_text) != null);
        assertEquals("Enter Trip ID", text(s, R.id.snackbar_text));
        assertTrue(backend.calls("TMSGetTripData").isEmpty());

        ((EditText) s.findViewById(R.id.et_trip_id)).setText("T0999");
        s.findViewById(R.id.btn_get_data).performClick();
        ListView list = s.findViewById(R.id.tool_listView);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        String day = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        // An ACCEPT row has a date, a time and an event on its first line, then its position. Its
        // speed, battery, charging and network fields are empty.
        assertEquals(day + " 06:10:05  ACCEPT\nLat: 12.9352  Lng: 77.6245\nSpeed:   Battery:   Charging:   Network: ",
                ((TextView) list.getChildAt(0).findViewById(R.id.data)).getText().toString());
        // The first page holds ten rows, and not all of them fit on the screen.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(list.getLastVisiblePosition() < 9);

        // the last row scrolled into view asks for page 2, then page 3, which the server answers FALSE
        list.setSelection(9);
        // Bringing row 9, the last one, into view fetches page 2, giving 13 rows. The wait also
        // requires the loading footer to be gone again.
        idleUntil(() -> list.getAdapter().getCount() == 13 && list.getFooterViewsCount() == 0);
        list.setSelection(12);
        // Row 12 fetches page 3. The server answers FALSE, so no rows are added and the footer is
        // removed.
        idleUntil(() -> backend.calls("TMSGetTripData").size() == 3 && list.getFooterViewsCount() == 0);
        assertEquals("3", backend.calls("TMSGetTripData").get(2).get("IndexVal"));
        assertEquals(13, list.getAdapter().getCount());
        // The last row laid out is the END event at 07:20:30.
        TextView end = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.data);
        assertEquals(day + " 07:20:30  END", end.getText().toString().split("\n")[0]);

        // another trip's id: its own rows only (here a fix TMSTrackPolling kept on it), not the last search's too
        TripMethods.tripByRoute(backend, "R4998").add("fixes", JsonParser.parseString("[{lat: '12.9716', lng: '77.5946',"
                + " speed: '30.0', battery: '76', charging: '1', signal: '3', time: '06:55:00'}]"));
        ((EditText) s.findViewById(R.id.et_trip_id)).setText("T0998");
        // A new search replaces the list instead of adding to it.
        s.findViewById(R.id.btn_get_data).performClick();
        // its one row shows the list's end, which asks for its page 2: FALSE
        idleUntil(() -> backend.calls("TMSGetTripData").size() == 5 && list.getFooterViewsCount() == 0);
        assertEquals(1, list.getAdapter().getCount());
        // The POLLING row is built from the fix's fields. It carries yesterday's date because
        // R4998 is yesterday's trip.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 06:55:00  POLLING\n"
                + "Lat: 12.9716  Lng: 77.5946\nSpeed: 30.0  Battery: 76  Charging: 1  Network: 3",
                ((TextView) list.getChildAt(0).findViewById(R.id.data)).getText().toString());
    }
}
