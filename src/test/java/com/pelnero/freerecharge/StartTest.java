package com.pelnero.freerecharge;

import android.widget.TextView;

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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the start and the splash's three routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static Callable<Boolean> leftSplash(final MainActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(shown(activity) instanceof SplashFragment);
            }
        };
    }

    private static String header(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newDeviceStartsOnSplashThenSignsUp() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        setDeviceId(newDeviceId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof SplashFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        controller.start().resume().visible();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header(activity, R.id.user_payout).equals("Total Earn :Rs. 0");
            }
        });
        waitUntil(leftSplash(activity));
        assertTrue(shown(activity) instanceof Signup);
    }

    @Test
    public void knownDeviceGoesToOffersWithItsName() throws Exception {
        String device = newDeviceId();
        Login login = ParseObject.create(Login.class);
        login.setName("Ravi");
        login.setDeviceId(device);
        login.save();
        MainActivity activity = start(device);
        waitUntil(leftSplash(activity));
        assertTrue(shown(activity) instanceof OfferFragment);
        assertEquals("Ravi", header(activity, R.id.user_name));
        assertTrue(ConfigUtil.getLogin());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void rememberedLoginGoesStraightToOffers() throws Exception {
        ConfigUtil.init(RuntimeEnvironment.getApplication());
        ConfigUtil.setLogin(true);
        ConfigUtil.setUserName("Mina");
        MainActivity activity = start(null);
        waitUntil(leftSplash(activity));
        assertTrue(shown(activity) instanceof OfferFragment);
        assertEquals("Mina", header(activity, R.id.user_name));
    }
}
