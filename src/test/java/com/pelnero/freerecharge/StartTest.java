/*
 * Checks where the splash sends a start: a new device goes to Signup, a device with a Login row on
 * the server goes to Offers under that name, and a login remembered in ConfigUtil goes straight to
 * Offers. It also covers starting with Parse offline, and stopping or recreating the activity
 * while the splash runs.
 */
package com.pelnero.freerecharge;

import android.os.Bundle;

import com.pelnero.freerecharge.fragments.OfferFragment;
import com.pelnero.freerecharge.fragments.Signup;
import com.pelnero.freerecharge.fragments.SplashFragment;
import com.pelnero.freerecharge.models.Login;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start and the splash's three routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void newDeviceStartsOnSplashThenSignsUp() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        setDeviceId(newDeviceId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Running the pending transaction right after create shows the splash before start runs,
        // and the action bar stays hidden while it is shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof SplashFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        controller.start().resume().visible();
        // A new device has no Postback rows, so the header total shows 0.
        waitForText(activity, R.id.user_payout, "Total Earn :Rs. 0");
        waitForScreen(activity, Signup.class);
    }

    @Test
    public void knownDeviceGoesToOffersWithItsName() throws Exception {
        String device = newDeviceId();
        Login login = ParseObject.create(Login.class);
        login.setName("Ravi");
        login.setDeviceId(device);
        login.save();
        MainActivity activity = start(device);
        waitForScreen(activity, OfferFragment.class);
        assertEquals("Ravi", text(activity, R.id.user_name));
        assertTrue(ConfigUtil.getLogin());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void withNoNetworkANewDeviceStillReachesSignUp() throws Exception {
        goOffline();
        // Even with no server to reach, the splash must still move on, here to Signup.
        waitForScreen(start(null), Signup.class);
    }

    @Test
    public void leavingDuringTheSplashOrRecreatingStartsCleanly() throws Exception {
        setDeviceId(newDeviceId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        // The splash must still hand over while the activity is stopped with its state saved.
        waitForScreen(controller.get(), Signup.class);
        controller.restart().resume().recreate();
        MainActivity activity = controller.get();
        waitForScreen(activity, Signup.class);
        // After recreate exactly one fragment remains, so the restored Signup is not stacked on a
        // second splash.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rememberedLoginGoesStraightToOffers() throws Exception {
        MainActivity activity = startLoggedIn(null);
        assertEquals("Tester", text(activity, R.id.user_name));
    }
}
