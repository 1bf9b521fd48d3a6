/*
 * Starts MainActivity under a fresh device id so that the splash routes to Signup, then fills the
 * form and taps sign up. A valid form should save one Login row, remember the login in ConfigUtil
 * and show Offers with the entered name. An email without an at sign should get a toast and leave
 * no row.
 */
package com.pelnero.freerecharge;

import android.widget.EditText;

import com.pelnero.freerecharge.fragments.OfferFragment;
import com.pelnero.freerecharge.fragments.Signup;
import com.pelnero.freerecharge.models.Login;
import com.pelnero.freerecharge.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sign up. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTest {

    private static MainActivity signUp(String device, String email) throws Exception {
        MainActivity activity = start(device);
        // The form can only be filled once the splash has moved on to Signup.
        waitForScreen(activity, Signup.class);
        ((EditText) activity.findViewById(R.id.editTextName)).setText("Asha");
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextNumber)).setText("9876543210");
        activity.findViewById(R.id.signup).performClick();
        return activity;
    }

    @Test
    public void validFormSavesLoginAndOpensOffers() throws Exception {
        String device = newDeviceId();
        MainActivity activity = signUp(device, "asha@example.com");
        waitForScreen(activity, OfferFragment.class);
        assertEquals("Asha", text(activity, R.id.user_name));
        assertTrue(ConfigUtil.getLogin());
        List<Login> rows = Login.getQuery().whereEqualTo("deviceId", device).find();
        assertEquals(1, rows.size());
        assertEquals("Asha", rows.get(0).getName());
        // Offers is the screen now recorded as showing: choosing it again does not rebuild it.
        OfferFragment offers = (OfferFragment) shown(activity);
        select(activity, R.id.offer_item);
        assertSame(offers, shown(activity));
    }

    @Test
    public void badEmailShowsToastAndSavesNothing() throws Exception {
        String device = newDeviceId();
        MainActivity activity = signUp(device, "asha.example.com");
        // There is no state to wait for on this path, so the test sleeps briefly and idles to let
        // any late callback land before checking that nothing happened.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("please insert valid email !", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof Signup);
        // count() asks the server, so a zero shows that no Login row was saved for this device.
        assertEquals(0, Login.getQuery().whereEqualTo("deviceId", device).count());
    }
}
