/*
 * build() must run before show() or the getters, since the dialog and both pickers are null until
 * then; each build() makes fresh pickers. The month picker's index 0 to 11 maps straight onto the
 * months array, and the getters read the pickers' live values, so a positive listener can call
 * them once OK is pressed.
 */
package com.obnovo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month and year dialog: two pickers, starting at the current month and year. The years run to
 * the next one: the caller refuses a month ahead itself.
 */
public class MonthYearPicker {

    private static final int YEARS_BACK = 20;

    /**
     * getMonths() can return a thirteenth entry; copyOf keeps exactly the twelve that the picker's
     * 0 to 11 range displays.
     */
    private final String[] months = Arrays.copyOf(new DateFormatSymbols(Locale.ENGLISH).getMonths(), 12);
    private Activity activity;
    private AlertDialog dialog;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(months);
        // Calendar.MONTH is zero-based, matching both the picker range and the months index.
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        yearPicker = new NumberPicker(activity);
        // For current year Y the wheel runs from Y−20 to Y+1.
        yearPicker.setMinValue(year - YEARS_BACK);
        yearPicker.setMaxValue(year + 1);
        yearPicker.setValue(year);
        // Without wrapping, scrolling past the first year stops there instead of jumping to the
        // last.
        yearPicker.setWrapSelectorWheel(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        dialog = new AlertDialog.Builder(activity)
                .setTitle("Select Month")
                .setView(layout)
                .setPositiveButton("OK", positive)
                .setNegativeButton("Cancel", negative)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public String getSelectedMonthName() {
        return months[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
