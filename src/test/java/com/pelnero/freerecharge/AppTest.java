/*
 * Base class for the Robolectric tests. Each test starts MainActivity under a chosen ANDROID_ID,
 * polls the UI while Parse's background work lands on the main looper, and reads results through
 * the fragment, view and started-intent helpers. Between steps, state is carried only by the Parse
 * server, ConfigUtil and Settings.Secure.
 */
package com.pelnero.freerecharge;

import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelnero.freerecharge.fragments.OfferFragment;
import com.pelnero.freerecharge.util.ConfigUtil;

import com.parse.Parse;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Helpers for tests that start the app against the local Parse Server (server/start): the host's
 * part (the device's ANDROID_ID), waiting for Parse's callbacks on the main looper, and resetting
 * Parse's static state after each test.
 */
public abstract class AppTest {

    /** Sets a new ANDROID_ID (or the given one) and starts MainActivity as the launcher would. */
    protected static MainActivity start(String deviceId) {
        // A null id means a fresh random one, so rows that earlier tests left on the server can't
        // match this device.
        setDeviceId(deviceId == null ? newDeviceId() : deviceId);
        // setup() runs create, start, postCreate, resume and visible before returning, but the
        // splash's background work may still be pending.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void setDeviceId(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    protected static String newDeviceId() {
        // A random UUID on every call keeps each test's Login, Postback and Redeem rows apart on
        // the shared server.
        return "test-" + UUID.randomUUID();
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, because Parse works on real background threads that
        // the paused looper does not drive.
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            // The sleep gives those threads time to post their callbacks, and idling then runs
            // what they posted on the main thread.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static Fragment shown(MainActivity activity) {
        // The screen shown is whatever fragment sits in data_content, which is null until the
        // first transaction has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.data_content);
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForScreen(final MainActivity activity, final Class<?> screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(shown(activity));
            }
        });
    }

    protected static void waitForText(final MainActivity activity, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Starts the app with a remembered login, as after sign up, and waits for the Offers screen. */
    protected static MainActivity startLoggedIn(String deviceId) throws Exception {
        // ConfigUtil is initialized before the activity exists, so the remembered login and name
        // are in place when the app reads them at start.
        ConfigUtil.init(RuntimeEnvironment.getApplication());
        ConfigUtil.setLogin(true);
        ConfigUtil.setUserName("Tester");
        MainActivity activity = start(deviceId);
        waitForScreen(activity, OfferFragment.class);
        return activity;
    }

    /** Chooses a drawer item, as a tap on it does. */
    protected static void select(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
        // Idling runs the fragment transaction that the item commits, so the new screen can be
        // read straight after.
        ShadowLooper.idleMainLooper();
    }

    protected static Intent nextStarted(MainActivity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the share chooser that the app has just opened. */
    protected static String sharedText(MainActivity activity) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share arrives as a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that
        // carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Sends Parse's requests to a port where nothing listens, as on a device with no network, and
     * shortens Parse's waits between retries so that they fail at once. The next start points Parse
     * back at the server; the short wait stays.
     */
    protected static void goOffline() throws Exception {
        // These Parse members are not public and are reached by reflection, so the names must
        // match the Parse SDK on the classpath.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        server.set(null, new URL("http://localhost:9/parse/"));
        Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        delay.setAccessible(true);
        // A delay of 1 ms lets Parse's retries run out almost at once instead of backing off.
        delay.invoke(null, 1L);
    }

    @After
    public void destroyParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        // Destroying Parse here lets the next test's start initialize it again instead of reusing
        // this test's client.
        destroy.invoke(null);
    }
}
