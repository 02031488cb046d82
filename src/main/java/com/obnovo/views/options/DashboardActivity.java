/*
 * Shows a dashboard of three tiles for trips, statistics and info. A tap on a tile opens
 * DrawerActivity with a SCREEN extra of "DB", "STATS" or "INFO" and then finishes the dashboard,
 * but only when a network check passes. A CheckGpsStatus timer runs from onResume until onStop,
 * onUserLeaveHint or onDestroy. A non-null checkGpsStatus marks a running timer, so repeated start
 * or stop calls do nothing extra.
 */
package com.obnovo.views.options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.utils.CheckGpsStatus;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.views.DrawerActivity;

public class DashboardActivity extends AppCompatActivity {

    public static final String TAG = "Dashboard";
    private Context context;

    private CommonSharedPreferences preferenceManager;

    private CheckGpsStatus checkGpsStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set and the action bar hidden before super.onCreate.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.color_black));

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        context = DashboardActivity.this;

        preferenceManager = new CommonSharedPreferences(context);

        LinearLayout trips = findViewById(R.id.trips);
        trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps are ignored; checkInternetConnection has already shown the
                // snackbar.
                if (checkInternetConnection()) {
                    navigateToDrawerScreen("DB");
                }
            }
        });

        LinearLayout stats = findViewById(R.id.stats);
        stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
                    navigateToDrawerScreen("STATS");
                }
            }
        });

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
                    navigateToDrawerScreen("INFO");
                }
            }
        });

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "URL " + preferenceManager.getClientURL());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips the base key handling and reports every key as unhandled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "onResume");
        }

        // The result is ignored here; the call is made only to show the offline snackbar.
        checkInternetConnection();

        startGpsCheck();
    }

    @Override
    protected void onStop() {

        stopGpsCheck();

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        stopGpsCheck();

        super.onDestroy();

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "onDestroy");
        }

    }

    @Override
    protected void onUserLeaveHint() {
        stopGpsCheck();

        super.onUserLeaveHint();

        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "onLeave");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean checkInternetConnection() {
        boolean isInternetConnect = NetConnectionUtil.checkInternetConenction(getBaseContext());
        if (!isInternetConnect) {

            // Posted to the main looper so the snackbar is shown from the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CommonAlertDialogUtils.showSnackBar(DashboardActivity.this,
                            "Internet Not Available");
                }
            });
        }

        return isInternetConnect;
    }

    private void startGpsCheck() {
        // The null check keeps a second resume from starting another timer while one is running.
        if (checkGpsStatus == null) {
            checkGpsStatus = new CheckGpsStatus(context);
            checkGpsStatus.startTimer();
        }
    }

    private void stopGpsCheck() {
        if (checkGpsStatus != null) {
            checkGpsStatus.stopTimer();
            // Clearing the reference lets the next startGpsCheck create a fresh checker, and makes
            // later stop calls do nothing.
            checkGpsStatus = null;
        }
    }

    private void navigateToDrawerScreen(@NonNull String screenCalled) {
        if (ConstVariableIC.modeofdev.equals("Y")) {
            Log.e(TAG, "Screen Called " + screenCalled);
        }

        Intent drawerActivityIntent = new Intent(DashboardActivity.this,
                DrawerActivity.class);
        // Tells the drawer screen which tile was picked, under the "SCREEN" key.
        drawerActivityIntent.putExtra("SCREEN", screenCalled);

        startActivity(drawerActivityIntent);

        // Replaces the default transition with a slide, and must follow startActivity to apply to
        // it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Finishing means the dashboard is not kept beneath the drawer screen.
        finish();
    }
}
