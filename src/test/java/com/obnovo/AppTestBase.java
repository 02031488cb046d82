/*
 * Robolectric base class for app tests. Before each test it resets the app's static state and the
 * default EventBus, starts a Backend from the stubs JSON, and routes the JVM's http proxy and the
 * directions URL to that backend's port. Activity lifecycle callbacks keep lists of the activities
 * that are created, started and resumed. After each test, the activities still open are taken
 * through pause, stop and destroy as far as they got. AsyncTasks are then given up to 5 s to drain
 * before the backend stops. The helpers advance the main looper, and registered writes the stored
 * data of a registered vehicle.
 */
package com.obnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.obnovo.backend.Backend;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.TripInfoList;
import com.obnovo.systeminfo.Config;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;
import com.obnovo.views.DrawerActivity;
import com.obnovo.views.ViewsContainer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the stand-in back-end in-process for each test; the app's http:// requests reach it through the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new Backend for each test, created in startBackend and stopped in stopBackend.
     */
    protected Backend backend;
    protected Application app;
    /**
     * Activities from creation until destroyed. stopBackend closes the ones still here.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Activities between onStart and onStop, so stopBackend calls stop only for these.
     */
    private final List<Activity> started = new ArrayList<>();
    /**
     * Activities between onResume and onPause, so stopBackend calls pause only for these.
     */
    private final List<Activity> resumed = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        resetApp();
        // Started on port 0, and the actual port is read back through port().
        backend = new Backend("stubs/backend-data.json").start(0);
        // Every plain-http request made through the JVM's URL connections goes to the backend as a
        // proxy, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // An empty list means no host bypasses the proxy, not even localhost, which Java skips by
        // default.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("directions.url", "http://localhost:" + backend.port()); // Google Directions: the stand-in
        // Requests to this host go through the proxy set above, so they reach the backend.
        ConstVariableIC.URL_changing = "http://tms-service.example/TMSClientDriverURL/Service.asmx";
        // Robolectric's MediaPlayer needs media info for a data source. Every source is given a
        // 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
        });
    }

    /** The app's static state and a fresh EventBus: screens of earlier tests stay registered on the old one. */
    private static void resetApp() throws Exception {
        // EventBus keeps its default instance in this static field. Setting it to null makes the
        // next getDefault build a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // These static fields outlive a test, so each one is put back to its starting value.
        ViewsContainer.tripInfoList = new TripInfoList();
        ViewsContainer.isTripStarted = false;
        ViewsContainer.isKeyDisplayNavCampus = false;
        DrawerActivity.isActivityOpen = false;
        DrawerActivity.isTripStarted = false;
        DrawerActivity.isTripChat = false;
        DrawerActivity.isSliderOpen = false;
        DrawerActivity.isTollCapture = false;
        // The 30 s interval the app starts with, which the polling tests rely on.
        DrawerActivity.pollingInterval = 30;
        Config.latitude = 0;
        Config.longitude = 0;
        Config.speed = 0;
    }

    /** Closes the activities a test left open (their timers stop with them), then the back-end. */
    @After
    public void stopBackend() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Iterates a copy, because onActivityDestroyed removes entries from the list during the
        // loop.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.isDestroyed()) continue;
            if (!a.isFinishing()) a.finish();
            // Pause, stop and destroy follow the real order, and each step runs only if the
            // activity has reached the state before it.
            if (resumed.contains(a)) instrumentation.callActivityOnPause(a);
            if (started.contains(a)) instrumentation.callActivityOnStop(a);
            instrumentation.callActivityOnDestroy(a);
        }
        // what they sent as they closed (AsyncTasks) reaches this test's back-end, not the next one's
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each round runs what the background work posted to the main looper. The loop ends when
        // the executor is idle and its queue empty, or after 5 s.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // Stopped only after the drain, so requests sent while closing reach this backend.
        backend.stop();
    }

    /** Runs the main looper, letting AsyncTasks finish their background work, until the condition holds (10 s at most). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The looper is run before each check so that posted work counts. A 10 ms sleep lets
        // background threads move on, and after 10 s it fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            Thread.sleep(10);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idleFor(long millis) {
        // Moves the main looper's clock forward by that many milliseconds and runs the tasks that
        // fall due in the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Registers a vehicle in the preferences as a completed registration leaves it. */
    protected void registered(String vehicle, String driver, String mobile, String client) {
        // Uses the application context, so every activity sees the same stored registration.
        CommonSharedPreferences prefs = new CommonSharedPreferences(app);
        prefs.setVehicleNumber(vehicle);
        prefs.setDriverName(driver);
        prefs.setDriverMobileNumber(mobile);
        prefs.setClientCode(client);
        prefs.setClientURL(backend.clientUrl());
        // The saved JSON holds the same driver, mobile, vehicle, client code and backend URL as
        // the shared preferences above.
        PreferenceUtils.newInstance().save(app, "{\"username\":\"" + driver + "\",\"password\":\"" + mobile
                + "\",\"vechileno\":\"" + vehicle + "\",\"clientcode\":\"" + client + "\",\"URL\":\"" + backend.clientUrl() + "\"}");
    }
}
