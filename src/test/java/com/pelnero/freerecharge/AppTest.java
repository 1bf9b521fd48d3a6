package com.pelnero.freerecharge;

import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.parse.Parse;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Helpers for tests that start the app against the local Parse Server (server/start): the host's
 * part (the device's ANDROID_ID), waiting for Parse's callbacks on the main looper, and resetting
 * Parse's static state after each test.
 */
public abstract class AppTest {

    /** Sets a new ANDROID_ID (or the given one) and starts MainActivity as the launcher would. */
    protected static MainActivity start(String deviceId) {
        setDeviceId(deviceId == null ? newDeviceId() : deviceId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void setDeviceId(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    protected static String newDeviceId() {
        return "test-" + UUID.randomUUID();
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.data_content);
    }

    @After
    public void destroyParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
