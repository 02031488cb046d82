/*
 * Exercises adapters, a fragment and DriverApi calls directly, with no screen hosting them. Each
 * test builds the part over a plain FragmentActivity and drives it by clicks or direct calls. It
 * then checks the views, the events the part posts on the default EventBus, and what the backend's
 * landing data holds afterwards. The Events subscriber is registered before each test and
 * unregistered after it, so the events in got belong to the current test. Rows are read through
 * list, which sets an adapter on a RecyclerView used as the activity content and idles so the
 * first rows are bound.
 */
package com.obnovo.views.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.model.AcceptTripClick;
import com.obnovo.model.AssessmentQuestions;
import com.obnovo.model.DriverAuthorizationEvent;
import com.obnovo.model.DriverAuthorizationModel;
import com.obnovo.model.HeaderModel;
import com.obnovo.model.TripsModel;
import com.obnovo.views.AcceptTrip;
import com.obnovo.views.MetroShuttle;
import com.obnovo.views.slider.ScrollableViewHelper;
import com.obnovo.webservice.DriverApi;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J40: the public parts that no screen uses, each through its own calls against the stand-in. */
public class PublicPartsTest extends AppTestBase {
    /**
     * got keeps events in posting order, which the accept-trip test reads by index.
     */
    private final Events events = new Events();
    private FragmentActivity host;

    /**
     * This EventBus finds subscribers through public onEvent methods chosen by parameter type, so
     * the class and both methods must be public.
     */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        public void onEvent(AcceptTripClick e) {
            got.add(e);
        }

        public void onEvent(DriverAuthorizationEvent e) {
            got.add(e);
        }
    }

    @Before
    public void open() {
        // Registers the same vehicle, mobile and client code that the API calls below pass.
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        EventBus.getDefault().register(events);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Reads an array under the landing object of the backend's data. The tests find there what the
     * server kept, such as assessment answers, QR scan statuses and data usage.
     */
    private JsonArray landing(String key) {
        return backend.data().getAsJsonObject("landing").getAsJsonArray(key);
    }

    /**
     * The 100 ms idle lets layout run, so findViewHolderForAdapterPosition returns holders for the
     * laid-out rows. For a position not laid out it returns null, and row would then throw.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        idleFor(100);
        return rv;
    }

    private static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The checkbox state is kept in the view's tag as "1" or "0", which the assertions compare as
     * strings.
     */
    private static String tag(RecyclerView rv, int position, int id) {
        return row(rv, position, id).getTag().toString();
    }

    @Test
    public void assessmentTickingRulesThenSaveAssessment() {
        // The first question has three options and the second only two, so the second row hides
        // its third option layout.
        List<AssessmentQuestions> questions = new Gson().fromJson(landing("assessment"),
                new TypeToken<List<AssessmentQuestions>>() { }.getType());
        AssessmentQuestionsAdapter adapter = new AssessmentQuestionsAdapter(questions);
        RecyclerView rv = list(adapter);
        assertEquals("Tyres", ((TextView) row(rv, 0, R.id.option1)).getText().toString());
        assertEquals(View.GONE, row(rv, 1, R.id.lay_option3).getVisibility());

        // none of the above clears the others, and another option clears it
        row(rv, 0, R.id.lay_option1).performClick();
        // Keys take the form question~option ids. Ticking options 1, 2 and then 3 leaves only the
        // third ticked (1~13). Ticking option 1 again clears the third and gives 1~11.
        row(rv, 0, R.id.lay_option2).performClick();
        row(rv, 0, R.id.lay_option3).performClick();
        assertEquals("0", tag(rv, 0, R.id.chkbox1));
        assertEquals("0", tag(rv, 0, R.id.chkbox2));
        assertEquals(List.of("1~13"), adapter.getSelectedKeys());
        row(rv, 0, R.id.lay_option1).performClick();
        assertEquals("0", tag(rv, 0, R.id.chkbox3));
        assertEquals(List.of("1~11"), adapter.getSelectedKeys());
        // Validation fails while only the first question has an answer, and passes once the second
        // has one too.
        assertFalse(adapter.validateSelection());

        // yes and no exclude each other
        row(rv, 1, R.id.lay_option1).performClick();
        // On the second question, ticking option 2 after option 1 unticks option 1, so only 2~22
        // is kept for it.
        row(rv, 1, R.id.lay_option2).performClick();
        assertEquals("0", tag(rv, 1, R.id.chkbox1));
        assertEquals(List.of("1~11", "2~22"), adapter.getSelectedKeys());
        assertTrue(adapter.validateSelection());

        // The keys are posted joined by commas, and the server stores them as a JSON array of the
        // same strings.
        assertEquals("SUCCESS", DriverApi.postAssessmentData("KA01AB5678", backend.clientUrl(), "9876500001",
                TextUtils.join(",", adapter.getSelectedKeys())));
        assertEquals("[\"1~11\",\"2~22\"]", landing("assessments").get(0).getAsJsonObject().get("answers").toString());
    }

    @Test
    public void assessmentRowsShowTheirOwnQuestionWhenRecycledAndAPlainLastOptionStaysTicked() {
        List<AssessmentQuestions> questions = new Gson().fromJson(landing("assessment"),
                new TypeToken<List<AssessmentQuestions>>() { }.getType());
        // Adds a third question with two options. Ticking its last option marks it and records
        // 3~32.
        questions.add(new Gson().fromJson("{\"A_ID\": \"3\", \"A_QUESTION\": \"Papers in the cab?\", \"A_OPTIONS\": "
                + "[{\"ID\": \"31\", \"OPTION\": \"Permit\"}, {\"ID\": \"32\", \"OPTION\": \"Insurance\"}]}", AssessmentQuestions.class));
        AssessmentQuestionsAdapter adapter = new AssessmentQuestionsAdapter(questions);
        RecyclerView rv = list(adapter);
        row(rv, 2, R.id.lay_option2).performClick();
        assertEquals("1", tag(rv, 2, R.id.chkbox2));
        assertEquals(List.of("3~32"), adapter.getSelectedKeys());

        // the first question's row, one option ticked, bound to the second question (as a scroll does) and back
        row(rv, 0, R.id.lay_option1).performClick();
        // Rebinding this holder to position 1 and back, as recycling does, must show question 2's
        // two options with nothing ticked. It must then restore question 1's tick from the
        // adapter's state. Keys keep selection order: 3~32, then 1~11.
        AssessmentQuestionsAdapter.ItemView holder = (AssessmentQuestionsAdapter.ItemView) rv.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.lay_option3).getVisibility());
        assertEquals("0", holder.itemView.findViewById(R.id.chkbox1).getTag());
        adapter.onBindViewHolder(holder, 0);
        assertEquals("1", holder.itemView.findViewById(R.id.chkbox1).getTag());
        assertEquals(List.of("3~32", "1~11"), adapter.getSelectedKeys());
    }

    /**
     * Builds adapter rows from the landing qr_scans entries, mapping the trip, employee, name and
     * direction fields onto the model's setters.
     */
    private ArrayList<DriverAuthorizationModel> scans() {
        ArrayList<DriverAuthorizationModel> rows = new ArrayList<>();
        for (Object o : landing("qr_scans")) {
            JsonObject scan = (JsonObject) o;
            DriverAuthorizationModel m = new DriverAuthorizationModel();
            m.setTRIPID(scan.get("trip").getAsString());
            m.setEMPLOYEE_ID(scan.get("employee").getAsString());
            m.setEMPLOYEE_NAME(scan.get("name").getAsString());
            m.setRDIRECTION(scan.get("direction").getAsString());
            rows.add(m);
        }
        return rows;
    }

    @Test
    public void driverAuthorizationAcceptAndReject() throws Exception {
        // The second scan's row shows the de-boarding wording with its employee's name.
        DriverAuthorizationAdapter adapter = new DriverAuthorizationAdapter(host, scans());
        RecyclerView rv = list(adapter);
        assertEquals("Kiran Das has scanned QR Code, please confirm de-boarding of the Employee",
                ((TextView) row(rv, 1, R.id.tv_empname)).getText().toString());

        // Accepting row 0 marks that scan APPROVED on the server and removes the row. After the
        // relayout, the former second scan, E102, sits at position 0.
        row(rv, 0, R.id.btn_accept).performClick();
        idleUntil(() -> adapter.getItemCount() == 1);
        assertEquals("APPROVED", landing("qr_scans").get(0).getAsJsonObject().get("status").getAsString());
        idleFor(100);
        assertEquals("E102", ((TextView) row(rv, 0, R.id.tv_empid)).getText().toString());

        // the last row stays and the dialog is asked to close
        row(rv, 0, R.id.btn_reject).performClick();
        // Rejecting the only remaining row keeps it in the adapter and posts a
        // DriverAuthorizationEvent with dismiss set, while the server marks the scan REJECTED.
        idleUntil(() -> !events.got.isEmpty());
        assertTrue(((DriverAuthorizationEvent) events.got.get(0)).isDismiss());
        assertEquals("REJECTED", landing("qr_scans").get(1).getAsJsonObject().get("status").getAsString());
        assertEquals(1, adapter.getItemCount());

        // a decided scan is refused with the server's message
        row(rv, 0, R.id.btn_accept).performClick();
        // Accepting the already rejected scan shows the server's toast and posts no further event,
        // so got still holds one entry.
        idleUntil(() -> "No Pending Request".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, events.got.size());
    }

    @Test
    public void twoAcceptsBeforeTheRepliesEachDropTheirOwnRow() throws Exception {
        // A copy of the second scan with employee E103 is appended before the adapter is built,
        // giving three rows.
        JsonObject third = landing("qr_scans").get(1).getAsJsonObject().deepCopy();
        third.addProperty("employee", "E103");
        landing("qr_scans").add(third);
        DriverAuthorizationAdapter adapter = new DriverAuthorizationAdapter(host, scans());
        RecyclerView rv = list(adapter);
        // Both accepts go out before either reply is handled. Each reply must remove its own
        // scan's row: removing by the clicked positions, 0 and then 1, would leave E102 instead of
        // E103.
        row(rv, 0, R.id.btn_accept).performClick();
        row(rv, 1, R.id.btn_accept).performClick();
        idleUntil(() -> adapter.getItemCount() == 1);
        idleFor(100);
        assertEquals("E103", ((TextView) row(rv, 0, R.id.tv_empid)).getText().toString());
    }

    @Test
    public void aSeatTapReachesTheClickListenerAndTheSeatsScrolledToTheEndHaveNothingLeft() {
        // MSSeatAdapter reads its seats from the static MetroShuttle.dataSeated, so 40 entries are
        // added here and cleared at the end.
        for (int i = 0; i < 40; i++) MetroShuttle.dataSeated.add("NF");
        List<Integer> tapped = new ArrayList<>();
        MSSeatAdapter adapter = new MSSeatAdapter(host);
        adapter.setClickListener((view, position) -> tapped.add(position));
        RecyclerView rv = list(adapter);
        // A click on row 2's item view reaches the listener with position 2.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of(2), tapped);

        // After scrolling to the last of the 40 seats, the helper reports 0 for this RecyclerView
        // when called with false.
        rv.scrollToPosition(39);
        idleFor(100);
        assertEquals(0, new ScrollableViewHelper().getScrollableViewScrollPosition(rv, false));
        MetroShuttle.dataSeated.clear();
    }

    @Test
    public void listTripsAdapterShowsTripNamesUntilCleared() {
        // Each trip gets one empty HeaderModel; the list shows trip names in txt_trips.
        ArrayList<TripsModel> trips = new ArrayList<>();
        for (String name : new String[] {"R-101", "R-102"}) {
            ArrayList<HeaderModel> headers = new ArrayList<>();
            headers.add(new HeaderModel());
            trips.add(new TripsModel(name, headers));
        }
        ListTripsAdapter adapter = new ListTripsAdapter(host, trips);
        ListView lv = new ListView(host);
        lv.setAdapter(adapter);
        host.setContentView(lv);
        idleFor(100);
        assertEquals("R-102", ((CheckedTextView) lv.getChildAt(1).findViewById(R.id.txt_trips)).getText().toString());
        // clearData empties the adapter's rows, so the list has no children, while the caller's
        // list still holds both trips.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        idleFor(100);
        assertEquals(0, lv.getChildCount());
        assertEquals(2, trips.size());
    }

    @Test
    public void acceptTripButtonsPostTheirChoice() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer shadow, so the alert sound's player can
        // be checked after Accept.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AcceptTrip accept = new AcceptTrip();
        Bundle args = new Bundle();
        args.putString("routeNo", "R-204");
        args.putString("empSize", "3");
        args.putString("pickordropLabel", "Pickup");
        accept.setArguments(args);
        // commitNow attaches the fragment synchronously, so its views exist for the direction
        // label check.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, accept).commitNow();
        assertEquals("DIRECTION : Pickup", ((TextView) host.findViewById(R.id.pickordropLabel)).getText().toString());

        // Accept releases the player and posts an AcceptTripClick with accepted set. Not now posts
        // one with notNow set. Both carry the route number from the arguments.
        host.findViewById(R.id.btn_accept).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the alert's player is released
        host.findViewById(R.id.btn_notnow).performClick();
        AcceptTripClick yes = (AcceptTripClick) events.got.get(0);
        AcceptTripClick notNow = (AcceptTripClick) events.got.get(1);
        assertTrue(yes.isAccepted() && !yes.isNotNow() && "R-204".equals(yes.getRouteNumber()));
        assertTrue(!notNow.isAccepted() && notNow.isNotNow() && "R-204".equals(notNow.getRouteNumber()));
    }

    @Test
    public void deviceDetailsAndNetworkDataUsageReachTheServer() {
        // The token is stored under the vehicle's device entry as its details.
        assertEquals("SUCCESS", DriverApi.driverDeviceDetails(backend.clientUrl(), "KA01AB5678", "9876500001", "token-77"));
        assertEquals("token-77", backend.vehicle("KA01AB5678").getAsJsonObject("device").get("details").getAsString());

        // The usage is posted as a string and kept by the server as a number, together with the
        // given day.
        DriverApi.postNetworkDataUsage(backend.clientUrl(), "KA01AB5678", "512.5", "2026-01-10");
        JsonObject day = landing("data_usage").get(0).getAsJsonObject();
        assertEquals("2026-01-10", day.get("date").getAsString());
        assertEquals(512.5, day.get("usage").getAsDouble(), 0);
    }
}
