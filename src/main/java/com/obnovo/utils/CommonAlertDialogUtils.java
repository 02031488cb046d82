/*
 * Static helpers for transient UI feedback: styled snackbars, toasts, an unshown alert builder,
 * two kinds of progress spinner and a location-settings dialog. The snackbar with a custom
 * duration, the progress dialog, the progress HUD and the settings dialog are each kept in a
 * static field, so the matching cancel or query method can reach them from any later call. A fresh
 * show of the progress dialog or HUD overwrites its field, so cancel reaches only the most recent
 * one. showMsg picks a snackbar or a toast depending on the platform version.
 */
package com.obnovo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;

public class CommonAlertDialogUtils {

    private static ProgressDialog progressBar;
    private static KProgressHUD hudProgress;
    private static Snackbar snackBarWithDuration = null;
    private static Dialog dialog = null;

    public static void showSnackBar(Activity activity, String msg) {
        if (activity == null || msg == null) return;
        // The bar is anchored to the activity's content view; the LENGTH_LONG given here is
        // replaced by the 2500 ms set below.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.parseColor("#EE921F"));
        TextView textView = view.findViewById(com.obnovo.R.id.snackbar_text);
        // Allowing three lines makes longer messages wrap instead of being cut at the default line
        // limit.
        textView.setMaxLines(3);
        textView.setTextSize(18);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.setDuration(2500);
        snackbar.show();
    }

    /**
     * Behaves like showSnackBar, except for the black background and the smaller 16 text size.
     */
    public static void showSnackBarBlack(Activity activity, String msg) {
        if (activity == null || msg == null) return;
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.parseColor("#000000"));
        TextView textView = view.findViewById(com.obnovo.R.id.snackbar_text);
        textView.setMaxLines(3);
        textView.setTextSize(16);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.setDuration(2500);
        snackbar.show();
    }

    public static void showSnackBarWithDuration(Activity activity, String msg, int duration) {
        // While one timed snackbar is up, further calls are dropped, not queued, until onDismissed
        // clears the field. This check runs before the null checks.
        if (snackBarWithDuration != null) return;
        if (activity == null || msg == null) return;
        snackBarWithDuration = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View view = snackBarWithDuration.getView();
        view.setBackgroundColor(Color.parseColor("#F47C34"));
        TextView textView = view.findViewById(com.obnovo.R.id.snackbar_text);
        textView.setMaxLines(3);
        textView.setTextSize(15);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The duration is in seconds, and 0 means 5. For example, 0 becomes 5000 ms and 3 becomes
        // 3000 ms.
        final int finalDuration = (duration == 0) ? 5 : duration;
        snackBarWithDuration.setDuration(1000 * finalDuration);
        snackBarWithDuration.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Clearing the field here reopens showSnackBarWithDuration, whether the bar timed
                // out or was dismissed through dismissSnackBarWithDuration.
                snackBarWithDuration = null;
                // equals is called on ConstVariableIC.modeofdev itself, so that value must be
                // non-null for logging to work.
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("SnackBarWithDuration", "onDismissed");
                }
            }

            @Override
            public void onShown(Snackbar sb) {
                if (ConstVariableIC.modeofdev.equals("Y")) {
                    Log.e("SnackBarWithDuration", "onShown");
                }
            }
        });
        snackBarWithDuration.show();
    }

    public static void dismissSnackBarWithDuration() {
        if (snackBarWithDuration != null) {
            // The dismissal fires the onDismissed callback above, which clears the field.
            snackBarWithDuration.dismiss();
        }
    }

    public static void showToast(Context context, String msg) {
        if (context == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The builder is returned without being shown, so the caller can add buttons before calling
     * show.
     */
    public static AlertDialog.Builder dialogBox(Context mContext, String message, String title) {
        return new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setTitle(title);
    }

    public static void showProgressDialog(final Context mContext, String message) {
        // Each call replaces the static reference, so an earlier dialog still on screen can no
        // longer be reached by cancelProgressDialog.
        progressBar = new ProgressDialog(mContext);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setProgress(30);
        progressBar.setMax(100);
        progressBar.setMessage(message);
        progressBar.show();
    }

    public static void cancelProgressDialog() {
        if (progressBar != null) {
            // The reference is kept after cancelling, so a repeated call just cancels the same
            // dialog again.
            progressBar.cancel();
        }
    }

    public static void hudProgressShow(final Context mContext) {
        int backgroundColor = Color.parseColor("#808080");
        // Because the HUD is cancellable, the user can dismiss it; hudProgressIsRunning then
        // reports false, since it checks isShowing.
        hudProgress = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setBackgroundColor(backgroundColor)
                .setCornerRadius(6)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.3f)
                .show();

    }

    /**
     * Same HUD as the overload above, with a text label under the spinner.
     */
    public static void hudProgressShow(final Context mContext, String message) {
        int backgroundColor = Color.parseColor("#808080");
        hudProgress = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setBackgroundColor(backgroundColor)
                .setCornerRadius(6)
                .setLabel(message)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.3f)
        .show();
    }

    public static void hudProgressCancel() {
        if (hudProgress != null) {
            hudProgress.dismiss();
        }
    }

    public static boolean hudProgressIsRunning() {
        // Returns false before any HUD has been created, as well as after it is dismissed.
        return hudProgress != null && hudProgress.isShowing();
    }

    /**
     * Shares the static dialog field, so at most one settings dialog exists at a time. The button
     * hides it but leaves the field set, so later calls return early until cancelGPSDialog clears
     * it.
     */
    private static void showGPSDialog(final Context context) {
        if (dialog != null) return;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_enable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Button dialogButton = dialog.findViewById(R.id.btn_settings_location_alert);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    private static void cancelGPSDialog() {
        if (dialog != null) dialog.cancel();
        dialog = null;
    }

    public static void showMsg(Activity activity, Context context, String msg) {
        // API 31 and above require an activity for the black snackbar; older versions need only a
        // context for a toast. The other argument is ignored, and a null in the needed one shows
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (activity != null) showSnackBarBlack(activity, msg);
        } else {
            if (context != null) showToast(context, msg);
        }
    }
}
