/*
 * Tests ChatActivity as opened from the trip screen. open() lets DrawerActivity's poll fill the
 * static ViewsContainer.tripInfoList with the started trip R5001, pauses and stops the drawer,
 * starts ChatActivity with a plain intent, and waits for the three-row employee list. Tests tap a
 * row to load a conversation, send typed, predefined and location messages, and check rows, icons,
 * toasts, intents and the JSON InputString of recorded backend calls. The static Chat.chatMsgsList
 * is cleared, and overlay permission denied, before each test.
 */
package com.obnovo.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnovo.AppTestBase;
import com.obnovo.R;
import com.obnovo.backend.TripMethods;
import com.obnovo.systeminfo.Config;
import com.obnovo.views.Chat;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.ViewsContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J36, J37: the trip screen's chat button opens ChatActivity on the started trip R5001 of KA01AB5678. */
public class ChatTest extends AppTestBase {
    /**
     * Paused and stopped once ChatActivity is up, as the activity underneath.
     */
    private ActivityController<DrawerActivity> drawer;
    private ActivityController<ChatActivity> chat;
    /**
     * The ChatActivity instance that all view lookups go through.
     */
    private ChatActivity a;

    @Before
    public void reset() {
        // The static message list would otherwise carry rows from an earlier test and break the
        // exact counts.
        Chat.chatMsgsList.clear();
        // Denied at first, so the location test's first tap asks for the permission.
        ShadowSettings.setCanDrawOverlays(false);
    }

    @After
    public void close() {
        // The chat activity is still resumed, so it is paused and stopped before destroy; the
        // drawer was already stopped in open().
        if (chat != null) chat.pause().stop().destroy();
        if (drawer != null) drawer.destroy();
    }

    /** The main screen's route-list poll fills ViewsContainer.tripInfoList; then the chat button's intent. */
    private void open() throws Exception {
        registered("KA01AB5678", "Suresh Rao", "9876500001", "OBN");
        TripMethods.tripByRoute(backend, "R5001").addProperty("state", "started");
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        // ChatActivity reads the route from this static list, so it must be filled before the chat
        // starts.
        idleUntil(() -> ViewsContainer.tripInfoList.getTripInofList().size() > 0);
        drawer.pause().stop();
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(drawer.get(), ChatActivity.class)).setup();
        a = chat.get();
        // Three rows, one for each employee of the route: E101, E102, S201.
        idleUntil(() -> list() != null && list().getChildCount() == 3);
    }

    private RecyclerView list() {
        return a.findViewById(R.id.recyclerView);
    }

    private RecyclerView messages() {
        return a.findViewById(R.id.rv_chat);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Gives the drawable resource the image was loaded from, to compare with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the employee's row in the list; the chat shows once its first poll has come back. */
    private void openChat(int row, int messages) throws Exception {
        // The click target is the row's relativeLayout, not the row itself.
        list().getChildAt(row).findViewById(R.id.relativeLayout).performClick();
        waitForMessages(messages);
    }

    private void waitForMessages(int count) throws Exception {
        // The count must match exactly; messages() is null while the list rather than a
        // conversation is showing.
        idleUntil(() -> messages() != null && messages().getChildCount() == count);
    }

    private List<Map<String, String>> posts() {
        return backend.calls("PostDriverChatDetails");
    }

    private static JsonObject input(Map<String, String> call) {
        // Backend calls carry their request as JSON text in InputString.
        return JsonParser.parseString(call.get("InputString")).getAsJsonObject();
    }

    @Test
    public void listShowsTheRouteEmployeesPollsAgainAndATapOpensTheChatThenBackGoesOut() throws Exception {
        open();
        View priya = list().getChildAt(0), arjun = list().getChildAt(1);
        // Rows read "name (ID)" with app status, last message and its time.
        assertEquals("Priya Sharma (E101)", text(priya, R.id.id));
        assertEquals("online", text(priya, R.id.app_status));
        assertEquals("Please wait two minutes, coming down", text(priya, R.id.last_msg));
        assertEquals("08:46 AM", text(priya, R.id.last_msg_time));
        assertEquals(R.drawable.female, icon(priya, R.id.imageView));
        assertEquals("Arjun Mehta (E102)", text(arjun, R.id.id));
        assertEquals("offline", text(arjun, R.id.app_status));
        assertEquals("Ramesh Gowda (S201)", text(list().getChildAt(2), R.id.id));
        // The list request sends only vehicle number and route id.
        assertEquals("{\"VehNo\":\"KA01AB5678\",\"ROUTE_ID\":\"R5001\"}", backend.calls("TMSChatList").get(0).get("InputString"));

        // Arjun opens his app: the next poll shows him online
        backend.data().getAsJsonObject("chat").getAsJsonArray("app_open").add("E102");
        // The list polls again by itself; no tap is needed for E102 to show online.
        idleUntil(() -> "online".equals(text(list().getChildAt(1), R.id.app_status)));

        openChat(0, 1);
        assertEquals("Please wait two minutes, coming down", text(messages().getChildAt(0), R.id.tv_msg));
        assertEquals(R.drawable.ic_wht_female, icon(messages().getChildAt(0), R.id.im_user));
        JsonObject read = input(backend.calls("getChatDetails").get(0));
        assertEquals("E101", read.get("EMPID").getAsString());
        // The read request's R_TIME is the trip's date followed by 08:50.
        assertEquals(TripMethods.date(TripMethods.tripByRoute(backend, "R5001")) + " 08:50", read.get("R_TIME").getAsString());

        // Back inside the activity returns to the list and drops the conversation view; a second
        // back finishes the activity.
        a.findViewById(R.id.navigator_back).performClick();
        idleUntil(() -> list() != null && list().getChildCount() == 3);
        assertNull(messages());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ko")
    public void aChatOpensOnAPhoneWhoseAmPmMarkersAreNotEnglish() throws Exception {
        open();
        openChat(0, 1);
        JsonObject read = input(backend.calls("getChatDetails").get(0));
        // A Korean locale still gives the same R_TIME, so it doesn't depend on localized AM/PM
        // markers.
        assertEquals(TripMethods.date(TripMethods.tripByRoute(backend, "R5001")) + " 08:50", read.get("R_TIME").getAsString());
    }

    @Test
    public void listPollsAgainWhenTheAppComesBack() throws Exception {
        open();
        chat.pause().stop();
        backend.data().getAsJsonObject("chat").getAsJsonArray("app_open").add("E102");
        // Restarting and resuming after a stop triggers a fresh list poll.
        chat.restart().resume();
        idleUntil(() -> "online".equals(text(list().getChildAt(1), R.id.app_status)));
    }

    @Test
    public void typedAndPredefinedMessagesAreSentAndComeBackAnEmptyOneIsRefused() throws Exception {
        open();
        openChat(0, 1);
        EditText field = a.findViewById(R.id.et_chat_msg);
        // Whitespace-only text is refused with a toast and nothing is posted.
        field.setText("   ");
        a.findViewById(R.id.tv_chat_send).performClick();
        assertEquals("Enter Your Message", ShadowToast.getTextOfLatestToast());
        assertTrue(posts().isEmpty());

        field.setText("At the gate, please come");
        a.findViewById(R.id.tv_chat_send).performClick();
        // The field is cleared once the post is sent.
        idleUntil(() -> field.getText().length() == 0);
        JsonObject sent = input(posts().get(0));
        assertEquals("E101", sent.get("EMPID").getAsString());
        // Commas are removed from typed text: "At the gate, please come" becomes "At the gate
        // please come".
        assertEquals("At the gate please come", sent.get("TEXT_MSG").getAsString()); // commas dropped
        waitForMessages(2);
        assertEquals("At the gate please come", text(messages().getChildAt(1), R.id.tv_msg));
        // Driver messages use blu_driver, while employee messages use a gender icon.
        assertEquals(R.drawable.blu_driver, icon(messages().getChildAt(1), R.id.im_user));

        a.findViewById(R.id.tv_chat_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView predefined = dialog.findViewById(R.id.rv);
        idleUntil(() -> predefined.getChildCount() == 3);
        assertEquals("Stuck in traffic, will be 10 minutes late", text(predefined.getChildAt(1), R.id.tv_msg));
        // Picking a predefined message closes the dialog and posts it with its comma kept, unlike
        // typed text.
        predefined.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        assertFalse(dialog.isShowing());
        waitForMessages(3);
        assertEquals("Stuck in traffic, will be 10 minutes late", input(posts().get(1)).get("TEXT_MSG").getAsString());
        assertEquals("Stuck in traffic, will be 10 minutes late", text(messages().getChildAt(2), R.id.tv_msg));
    }

    @Test
    public void myLocationIsSentAndAnEmployeesLocationOpensNavigation() throws Exception {
        // These coordinates become the LATITUDE and LONGITUDE of the location message.
        Config.latitude = 12.9352;
        Config.longitude = 77.6245;
        open();
        openChat(1, 1);
        View arjunsPoint = messages().getChildAt(0);
        // The row shows extra characters after "Map Location Point" that the posted TEXT_MSG
        // lacks.
        assertEquals("Map Location Point \uD83D\uDCCD", text(arjunsPoint, R.id.tv_msg));
        assertEquals(R.drawable.ic_wht_male, icon(arjunsPoint, R.id.im_user));

        a.findViewById(R.id.ll_location).performClick();
        // Confirming sends a location message flagged NAVIGATION "YES".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitForMessages(2);
        JsonObject sent = input(posts().get(0));
        assertEquals("Map Location Point", sent.get("TEXT_MSG").getAsString());
        assertEquals("12.9352,77.6245,YES", sent.get("LATITUDE").getAsString() + "," + sent.get("LONGITUDE").getAsString()
                + "," + sent.get("NAVIGATION").getAsString());

        // without the overlay permission the tap asks for it; with it, navigation to Arjun's point
        messages().getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        // Without overlay permission, the tap shows a toast and opens the overlay settings screen
        // for a result.
        assertEquals("Enable Draw Overlay Permission", ShadowToast.getTextOfLatestToast());
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        messages().getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Intent navigation = shadowOf(a).getNextStartedActivity();
        // With the permission, the tap navigates to E102's point, 12.9723,77.6068, in the Maps
        // app.
        assertEquals("google.navigation:q=12.9723,77.6068&mode=d", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }
}
