/*
 * Runs LandingActivity under Robolectric with a registered vehicle. It checks the four tabs, the
 * client logo, the panic button, daily data-usage reporting and the APPKILL event sent on destroy.
 * Tests seed state through static fields (Config coordinates and ViewsContainer.tripInfoList),
 * shared preferences and the backend's data. They then read views, toasts and the backend's calls
 * recorded per method name. Where a test must pick the pager page before the first layout, or
 * close the screen, it drives the lifecycle by hand through an ActivityController. The time-zone
 * test also changes the default zone and restores it in finally.
 */
package com.obnovo.views.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.TripInfo;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.views.Map;
import com.obnovo.views.ViewsContainer;
import com.obnovo.views.customviews.HorizontalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** J39: the landing screen, its tabs, logo, panic button, data usage and APPKILL. */
public class LandingActivityTest extends AppTestBase {

    @Before
    public void reset() {
        // Every test starts from the same registered vehicle, whose number the panic, usage and
        // APPKILL checks expect.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
    }

    private static String today() {
        // Uses the default zone, giving the same day string that the usage report is compared
        // with.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<String> texts(View v, List<String> out) {
        // Collects the text of every shown TextView, depth first in child order, so tab labels
        // come out left to right.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void tabsOpenWithTheirContent() throws Exception {
        // The logo URL and device coordinates are set before the activity is built, so the screen
        // sees them from the start.
        new CommonSharedPreferences(app).setClientImgUrl(backend.clientImgUrl("OBN"));
        Config.latitude = 12.9352;
        Config.longitude = 77.6245;
        TripInfo trip = new TripInfo();
        trip.setRouteNo("R-204");
        EmplTripDetails emp = new EmplTripDetails();
        emp.setName("Asha Menon");
        emp.setEmp_ID("E101");
        emp.setAddress("12 Lake Road");
        emp.setPickup_time("08:30");
        trip.appendEmpTripDetails(emp);
        ArrayList<TripInfo> trips = new ArrayList<>();
        trips.add(trip);
        // One trip with one employee is placed in the static trip list that the TRIPS page shows.
        ViewsContainer.tripInfoList.setTripInofList(trips);

        LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The logo is checked through the drawee controller's description, which contains its
        // image URI.
        assertTrue(((SimpleDraweeView) a.findViewById(R.id.logo_image_view)).getController().toString()
                .contains("uri=" + backend.clientImgUrl("OBN")));
        // The tab strip's first child holds the tab views; only shown TextViews are counted.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("[TRIPS, NAVIGATION, MORE, SYSTEM INFO]", texts(tabs, new ArrayList<>()).toString());
        HorizontalViewPager pager = a.findViewById(R.id.pager);

        // TRIPS: the current trips through TripsAdapter; a trip opens onto its employees
        ViewGroup page = (ViewGroup) a.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
        // The TRIPS page is found by the tag that FragmentPagerAdapter gives its pages, built from
        // the pager id and position 0; its first child is the expandable list.
        ExpandableListView list = (ExpandableListView) page.getChildAt(0);
        assertEquals("R-204", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tripId)).getText().toString());
        list.expandGroup(0);
        idleFor(100);
        assertTrue(texts(list, new ArrayList<>()).containsAll(List.of("Asha Menon", "E101", "12 Lake Road", "08:30")));
        // Start on the first employee row toasts that row's position, 0.
        list.getChildAt(0).findViewById(R.id.btnStart).performClick();
        assertEquals("Start 0", ShadowToast.getTextOfLatestToast());

        // NAVIGATION: the car where the device is
        tabs.getChildAt(1).performClick();
        // Tapping the second tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The map is the first support fragment. getMapAsync's callback fills the one-slot array
        // that idleUntil polls, and the car marker must sit at the Config coordinates set above.
        Map map = (Map) a.getSupportFragmentManager().getFragments().get(0);
        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.new_map)).getMapAsync(m -> google[0] = m);
        idleUntil(() -> google[0] != null);
        Marker car = google[0].getMarkers().get(0);
        assertEquals(12.9352, car.getPosition().latitude, 1e-9);
        assertEquals(77.6245, car.getPosition().longitude, 1e-9);

        // MORE: TMSVehStats counted from the day's ended trip (T0999, 14.6 km; the open and later trips left out)
        tabs.getChildAt(2).performClick();
        // Two TMSVehStats calls are awaited first; the trip count is then polled until it reads 1.
        idleUntil(() -> backend.calls("TMSVehStats").size() == 2);
        idleUntil(() -> "1".equals(((TextView) a.findViewById(R.id.tv_sdtotaltrip)).getText().toString()));
        assertEquals("14.6", ((TextView) a.findViewById(R.id.tv_sdtotaldistance)).getText().toString());

        // SYSTEM INFO: the device's figures
        tabs.getChildAt(3).performClick();
        // SYSTEM INFO shows the stored vehicle number and the Config latitude as text.
        assertEquals("KA01AB5678", ((TextView) a.findViewById(R.id.text_vec_no)).getText().toString());
        assertEquals("12.9352", ((TextView) a.findViewById(R.id.latitudeID)).getText().toString());

        // Back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void panicDataUsageAndAppKillReachTheServer() throws Exception {
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
        // A short click only toasts a hint and records no track event. A long click sends PANIC
        // with the vehicle number.
        View panic = c.get().findViewById(R.id.panic_main_button);
        panic.performClick();
        assertEquals(" Long press", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("TMSTrackEvents").isEmpty());
        panic.performLongClick();
        idleUntil(() -> !backend.calls("TMSTrackEvents").isEmpty());
        assertEquals("PANIC", backend.calls("TMSTrackEvents").get(0).get("EventType"));
        assertEquals("KA01AB5678", backend.calls("TMSTrackEvents").get(0).get("VehicleNumber"));

        // the first open of the day reports the day's usage, kept by the server for the vehicle and day
        idleUntil(() -> !backend.calls("LogNetworkDataUsage").isEmpty());
        // The server keeps the report under the vehicle and today's date.
        JsonObject usage = backend.data().getAsJsonObject("landing").getAsJsonArray("data_usage").get(0).getAsJsonObject();
        assertEquals("KA01AB5678", usage.get("vehicle").getAsString());
        assertEquals(today(), usage.get("date").getAsString());

        // Pausing, stopping and destroying the activity sends APPKILL as the second track event
        // and stamps app_closed on the vehicle.
        c.pause().stop().destroy();
        idleUntil(() -> backend.vehicle("KA01AB5678").has("app_closed"));
        assertEquals("APPKILL", backend.calls("TMSTrackEvents").get(1).get("EventType"));
    }

    @Test
    public void morePageShownFirstFetchesItsFiguresOnceAttached() throws Exception {
        // Only create runs here, so the page is chosen before the lifecycle continues. The MORE
        // page, shown first, must fetch its figures once attached, with exactly one TMSVehStats
        // call.
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).create();
        ((HorizontalViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2); // before the pager's first layout
        c.start().postCreate(null).resume().visible();
        idleUntil(() -> "1".equals(((TextView) c.get().findViewById(R.id.tv_sdtotaltrip)).getText().toString()));
        assertEquals(1, backend.calls("TMSVehStats").size());
    }

    @Test
    public void aNewDayStartsTheDataFigureAgain() throws Exception {
        // The protrack preferences hold an earlier day with 5000 as that day's total. The first
        // open therefore sees a new day and reports today's usage afresh.
        app.getSharedPreferences("protrack", Context.MODE_PRIVATE).edit().putString("TodayDate", "2000-01-01")
                .putString("TodayData", "5000.0").putString("PreviousData", "0.0").commit();
        Robolectric.buildActivity(LandingActivity.class).setup();
        idleUntil(() -> !backend.calls("LogNetworkDataUsage").isEmpty());
        JsonObject usage = backend.data().getAsJsonObject("landing").getAsJsonArray("data_usage").get(0).getAsJsonObject();
        assertEquals(today(), usage.get("date").getAsString());
        assertTrue(usage.get("usage").getAsDouble() < 1); // the usage since the last reading, not added to the old day's 5000 KB
    }

    @Test
    public void closingInTheAfternoonReleasesTheWakeLockAndStampsAppKillIn24Hours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Example: at 09:xx UTC the offset is (15 - 9 + 24) % 24 = 6, giving GMT+6. At 20:xx it is
        // 19, which is above 12, so the zone is GMT-5. Either way the local hour is 15.
        int offset = (15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24; // a zone where it is now 15:xx
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
        try {
            ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
            // The wake lock is held while the activity runs and must be released by destroy.
            PowerManager.WakeLock lock = c.get().wakeLock;
            assertTrue(lock.isHeld());
            c.pause().stop().destroy();
            assertFalse(lock.isHeld());
            idleUntil(() -> backend.vehicle("KA01AB5678").has("app_closed"));
            // The hour is taken from characters 11 and 12 of the stamp, where a yyyy-MM-dd HH
            // layout puts it, and compared as a number.
            String hour = backend.vehicle("KA01AB5678").get("app_closed").getAsString().substring(11, 13);
            assertTrue(hour, Integer.parseInt(hour) >= 15); // 15 (16 at the hour's turn), not 03
        } finally {
            // The default zone is restored even when an assertion fails, so later tests run in the
            // real zone.
            TimeZone.setDefault(zone);
        }
    }
}
