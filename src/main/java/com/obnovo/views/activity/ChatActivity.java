/*
 * Hosts the live chat screen. One container switches between a ChatList fragment and a Chat
 * fragment, and currentScreen records which one is showing, so both back buttons either leave the
 * activity or return to the list. While the activity is started, EventBus events open a
 * conversation (ChatEvent) or start turn-by-turn navigation (ChatActivityMapDirectionEvent). Route
 * values taken from preferences and from the shared trip list are kept in public static fields,
 * which the SMS buzz request reads later. After each swap, only one of chatList and chat is
 * non-null.
 */
package com.obnovo.views.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovo.R;
import com.obnovo.model.ChatActivityMapDirectionEvent;
import com.obnovo.model.ChatEvent;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.EmplTripDetails;
import com.obnovo.model.TripInfo;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.DateUtil;
import com.obnovo.views.Chat;
import com.obnovo.views.ChatList;
import com.obnovo.views.ViewsContainer;
import com.obnovo.webservice.DriverApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

  /**
   * Passed with the overlay-permission settings intent to identify that request.
   */
  public static final int OVERLAY_REQUEST_CODE = 2421;
  /**
   * These statics are shared across instances. onCreate and tripDataParse fill them, and
   * PostSMSBuzz reads them.
   */
  public static String ROUTE_URL = "";
  public static String ROUTE_VEHICLE_NUMBER = "";
  public static String ROUTE_ID = "";
  public static String ROUTE_TIME = "";
  private Context context;
  private CommonSharedPreferences preferenceManager;
  private ArrayList tripInfoItems;
  private ChatList chatList;
  private Chat chat;
  private double endLat, endLng;
  /**
   * Holds "list" or "chat", or "" before the first swap. Both back handlers act only on the first
   * two values.
   */
  private String currentScreen = "";
  private Dialog smsBuzzDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window flags are set before super.onCreate. Setting the status bar color needs the
    // system-bar-background flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Window w = getWindow();
    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    w.setStatusBarColor(getResources().getColor(R.color.color_black));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    context = this;
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    toolbarTitle.setText("Live Chat");
    toolbarTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    preferenceManager = new CommonSharedPreferences(context);
    ROUTE_VEHICLE_NUMBER = preferenceManager.getVehicleNumber();
    ROUTE_URL = preferenceManager.getClientURL();
    // Comes from a static holder, and tripDataParse reads it right away, so it must be filled
    // before this activity starts.
    tripInfoItems = ViewsContainer.tripInfoList.getTripInofList();
    tripDataParse();

    ImageView navigatorBack = (ImageView) findViewById(R.id.navigator_back);

    navigatorBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (currentScreen) {
          case "list":
            finish();
            overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
            break;
          case "chat":
            tripChatList();
            break;
        }
      }
    });
    // The activity always opens on the list screen.
    tripChatList();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Checks first because EventBus throws if the same subscriber registers twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    // Unregistering here stops events from swapping fragments while the activity is not visible.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // When currentScreen is still "", neither case matches and back does nothing.
    switch (currentScreen) {
      case "list":
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
        break;
      case "chat":
        tripChatList();
        break;
    }
  }

  /**
   * Returns early if the list is already showing, so it is not recreated. Clearing chat lets the
   * next tripChatWithUser pass its own guard. commitAllowingStateLoss lets the swap happen even
   * after the state has been saved, though that swap can be lost on restore.
   */
  private void tripChatList() {
    if (chatList != null) {
      return;
    }
    chat = null;
    currentScreen = "list";
    chatList = new ChatList();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.chat_container, chatList)
        .commitAllowingStateLoss();
  }

  /**
   * EventBus delivers this by the onEvent method name. The route time must have three
   * whitespace-separated parts with a three-part date, for example "MM/DD/YYYY hh:mm:ss AM". It is
   * rewritten as "YYYY-MM-DD" followed by the converted time. Fewer parts throw an index
   * exception.
   */
  public void onEvent(ChatEvent event) {
    if (event != null) {
      Bundle bundle = new Bundle();
      bundle.putString("url", preferenceManager.getClientURL());
      bundle.putString("empID", event.getEmpID());
      bundle.putString("vehNumber", event.getVehNumber());
      bundle.putString("routeID", event.getRouteID());

      String[] routeTime = event.getRouteTime().split("\\s+");
      // Slash and dash separators both work, because slashes are turned into dashes first. For
      // example, "MM/DD/YYYY" splits into [MM, DD, YYYY], and that is reordered to "YYYY-MM-DD".
      String[] dateParts = routeTime[0].replace("/", "-").split("-");
      String routeDate = dateParts[2] + "-" + dateParts[0] + "-" + dateParts[1];
      String formattedTime =
          DateUtil.convert12To24(routeTime[1] + " " + routeTime[2]);
      bundle.putString("routeTime", routeDate + " " + formattedTime);
      tripChatWithUser(bundle);
    }
  }

  /**
   * Returns while a conversation is already open, so a second event cannot replace it. Clearing
   * chatList lets tripChatList rebuild the list afterwards.
   */
  private void tripChatWithUser(Bundle bundle) {
    if (chat != null) {
      return;
    }
    chatList = null;
    currentScreen = "chat";
    chat = new Chat();
    chat.setArguments(bundle);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.chat_container, chat)
        .commitAllowingStateLoss();
  }

  /**
   * Each trip overwrites both fields, so the last trip in the list sets them. ROUTE_TIME is the
   * pickup time of that trip's first employee, so every trip needs at least one employee or get(0)
   * throws.
   */
  private void tripDataParse() {
    int nData = tripInfoItems.size();
    if (nData == 0) {
      return;
    }

    for (int n = 0; n < nData; n++) {
      TripInfo tripInfo = (TripInfo) tripInfoItems.get(n);
      ROUTE_ID = tripInfo.getRouteNo();
      ArrayList<EmplTripDetails> empDetails = tripInfo.getEmplTripDetailsArrayList();
      empDetails.size();
      ROUTE_TIME = empDetails.get(0).getPickup_time();
    }
  }

  /**
   * Shows at most one confirm dialog at a time; a null smsBuzzDialog means none is open. Cancel
   * just closes it, yes posts the buzz for empID, and chat opens the conversation from bundle.
   */
  private void showSMSBuzz(final Bundle bundle, final String empID, String empName,
      final String mNumber, final String routeTime) {
    if (smsBuzzDialog != null) {
      return;
    }
    smsBuzzDialog = new Dialog(this);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The dialog is set up and shown on the UI thread, through runOnUiThread.
        smsBuzzDialog.setCancelable(false);
        smsBuzzDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        smsBuzzDialog.setContentView(R.layout.dialog_sms_buzz);
        Window window = smsBuzzDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        TextView tvMsg = (TextView) smsBuzzDialog.findViewById(R.id.tv_msg);

        TextView tvNo = (TextView) smsBuzzDialog.findViewById(R.id.tv_no);
        TextView tvYes = (TextView) smsBuzzDialog.findViewById(R.id.tv_yes);
        LinearLayout btnCancel = (LinearLayout) smsBuzzDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            smsBuzzDialog.cancel();
            smsBuzzDialog = null;
          }
        });
        LinearLayout btnYes = (LinearLayout) smsBuzzDialog.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            postSmsBuzz(empID);
            smsBuzzDialog.cancel();
          }
        });

        LinearLayout btnChat = (LinearLayout) smsBuzzDialog.findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            tripChatWithUser(bundle);
            smsBuzzDialog.cancel();
          }
        });
        // cancel() dismisses the dialog, which fires this listener. The yes and chat buttons
        // depend on it to reset the field, so that a later call can show a new dialog.
        smsBuzzDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (smsBuzzDialog != null) {
              smsBuzzDialog.cancel();
            }
            smsBuzzDialog = null;
          }
        });
        if (ChatActivity.this != null) {
          smsBuzzDialog.show();
        }
      }
    });
  }

  /**
   * Sends one JSON string with the keys VehNo, ROUTE_ID and EMP_ID. A JSONException while building
   * it means nothing is posted.
   */
  private void postSmsBuzz(String empID) {
    JSONObject params = new JSONObject();
    try {
      params.put("VehNo", ROUTE_VEHICLE_NUMBER);

      params.put("ROUTE_ID", ROUTE_ID);
      params.put("EMP_ID", empID);
      new PostSMSBuzz().execute(params.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts through DriverApi in the background, using the static URL and vehicle number. Only a
   * null reply is reported to the user.
   */
  private class PostSMSBuzz extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      return DriverApi.postSMSBuzz(ROUTE_URL, ROUTE_VEHICLE_NUMBER, params[0]);
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      if (s == null) {
        showToast("postSMSBuzz Result Error");
      }
    }
  }

  /**
   * A null context makes this a no-op instead of a crash.
   */
  private void showToast(String s) {
    if (context != null) {
      Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Acts only when both coordinates are non-empty; otherwise the event is ignored silently, and a
   * null event shows "Data Error". On Android M and later, the app needs permission to draw
   * overlays first. Without it, the user gets a toast and the settings screen opens, and this
   * request is dropped. endLat and endLng are stored and logged before navigation starts.
   */
  public void onEvent(ChatActivityMapDirectionEvent event) {
    if (event != null) {
      if (event.getDestLatitude() != null && event.getDestLongitude() != null
          && event.getDestLatitude().length() > 0 && event.getDestLongitude().length() > 0) {
        if (ConstVariableIC.modeofdev.equals("Y")) {
          Log.e("MapDirection",
              "GPS LatLng " + event.getDestLatitude() + ", " + event.getDestLongitude());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (context == null) {
            return;
          }
          if (Settings.canDrawOverlays(context)) {
            endLat = Double.valueOf(event.getDestLatitude());
            endLng = Double.valueOf(event.getDestLongitude());
            if (ConstVariableIC.modeofdev.equals("Y")) {
              Log.e("Map Direction", " Clicked So End lat: " + endLat + " lng: " + endLng);
            }
            mapDirection(event.getDestLatitude(), event.getDestLongitude());
          } else {
            if (context != null) {
              Toast.makeText(context, "Enable Draw Overlay Permission", Toast.LENGTH_LONG).show();
            }
            checkDrawOverlayPermission();
          }
        } else {
          endLat = Double.valueOf(event.getDestLatitude());
          endLng = Double.valueOf(event.getDestLongitude());
          if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e("Map Direction", " Clicked So End lat: " + endLat + " lng: " + endLng);
          }
          mapDirection(event.getDestLatitude(), event.getDestLongitude());
        }
      }
    } else {
      if (context != null) {
        CommonAlertDialogUtils.showToast(context, "Data Error");
      }
    }
  }

  /**
   * Opens the overlay settings screen only when permission is not yet granted. The request goes
   * out with OVERLAY_REQUEST_CODE.
   */
  public void checkDrawOverlayPermission() {
    /*  check if we already  have permission to draw over other apps*/
    if (context == null) {
      return;
    }
    String packageName = getPackageName();
    if (packageName == null || packageName.length() == 0) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(context)) {
        /* if not construct intent to request permission*/
        Intent intent =
            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        /* request permission via start activity for result */
        startActivityForResult(intent, OVERLAY_REQUEST_CODE);
      }
    }
  }

  /**
   * Builds a navigation URI. For example, "12.97" and "77.59" give
   * "google.navigation:q=12.97,77.59&mode=d", where mode d asks for driving directions. The intent
   * is pinned to the maps app's package and opens in a new task kept out of recents. If that app
   * is missing, startActivity throws ActivityNotFoundException and a toast is shown.
   */
  private void mapDirection(final String latitude, final String longitude) {
    if (latitude == null || latitude.length() == 0 || longitude == null
        || longitude.length() == 0) {
      return;
    }
    try {
      Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d");
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
      mapIntent.setPackage("com.google.android.apps.maps");
      mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startActivity(mapIntent);
    } catch (ActivityNotFoundException ne) {
      if (context != null) {
        CommonAlertDialogUtils.showToast(context, "GoogleMap Not Found");
      }
    }
  }
}
