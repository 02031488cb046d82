package com.obnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obnovo.backend.Backend;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stand-in back-end in-process for each test; the app's http:// requests reach it through the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend("stubs/backend-data.json").start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("directions.url", "http://localhost:" + backend.port()); // Google Directions: the stand-in
        ConstVariableIC.URL_changing = "http://tms-service.example/TMSClientDriverURL/Service.asmx";
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, letting AsyncTasks finish their background work, until the condition holds (10 s at most). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Registers a vehicle in the preferences as a completed registration leaves it. */
    protected void registered(String vehicle, String driver, String mobile, String client) {
        CommonSharedPreferences prefs = new CommonSharedPreferences(app);
        prefs.setVehicleNumber(vehicle);
        prefs.setDriverName(driver);
        prefs.setDriverMobileNumber(mobile);
        prefs.setClientCode(client);
        prefs.setClientURL(backend.clientUrl());
        PreferenceUtils.newInstance().save(app, "{\"username\":\"" + driver + "\",\"password\":\"" + mobile
                + "\",\"vechileno\":\"" + vehicle + "\",\"clientcode\":\"" + client + "\",\"URL\":\"" + backend.clientUrl() + "\"}");
    }
}
