package com.obnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovo.views.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the stand-in back-end, then the launcher activity in Robolectric,
 * printing what the first screen holds (and the screen it opens after 3 s).
 * Not a test: its name keeps it out of the test run.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in back-end at http://127.0.0.1:" + backend.port());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        idleFor(3000);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next != null) {
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
