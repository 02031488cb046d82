// Stand-in for com.kaopiz:kprogresshud (KProgressHUD), which no registry here serves: a small
// progress dialog (a spinner and an optional label on a rounded box) with the members the app calls.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final GradientDrawable background = new GradientDrawable();
    private final TextView label;
    private final float density;

    private KProgressHUD(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = Math.round(20 * density);
        box.setPadding(padding, padding, padding, padding);
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(TextView.GONE);
        box.addView(label);

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The one style the stand-in has: the indeterminate spinner. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    /** The box's corner radius in dp. */
    public KProgressHUD setCornerRadius(float radius) {
        background.setCornerRadius(radius * density);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** The platform spinner keeps its own pace; the value is accepted for the callers. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
