/*
 * Drives MainActivity's navigation drawer through AppTest.select and checks which fragment ends up
 * in data_content and which intents the share, magic and rate items start. Every test starts from
 * a remembered login, so the Offers screen is already shown.
 */
package com.pelnero.freerecharge;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.pelnero.freerecharge.fragments.InviteFragment;
import com.pelnero.freerecharge.fragments.OfferFragment;
import com.pelnero.freerecharge.fragments.RedeemFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The drawer's items, and the Invite screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    @Test
    public void screenItemsSwapTheScreenAndCloseTheDrawer() throws Exception {
        MainActivity activity = startLoggedIn(null);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        select(activity, R.id.invite_item);
        // Robolectric draws no frames; the drawer's closing slide advances as each one is drawn.
        for (int i = 0; i < 50 && drawer.isDrawerOpen(Gravity.START); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's settling animation by one step, which is how it
            // finally reaches the closed state.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(shown(activity) instanceof InviteFragment);
        select(activity, R.id.redeem_item);
        Fragment redeem = shown(activity);
        assertTrue(redeem instanceof RedeemFragment);
        select(activity, R.id.redeem_item);
        // Choosing the item of the screen already shown keeps the same fragment instance instead
        // of building a new one.
        assertSame(redeem, shown(activity));
        select(activity, R.id.offer_item);
        assertTrue(shown(activity) instanceof OfferFragment);
    }

    @Test
    public void shareMagicAndRateOpenTheirIntents() throws Exception {
        MainActivity activity = startLoggedIn(null);
        select(activity, R.id.share_item);
        // Share and magic both send the same track link through a chooser.
        assertEquals(activity.getTrackLink(), sharedText(activity));
        select(activity, R.id.magic_item);
        assertEquals(activity.getTrackLink(), sharedText(activity));
        select(activity, R.id.rate_item);
        Intent rate = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this app's own package through the market scheme.
        assertEquals("market://details?id=com.pelnero.freerecharge", rate.getDataString());
    }

    @Test
    public void inviteShowsTheTrackLinkAndSharesIt() throws Exception {
        String device = newDeviceId();
        MainActivity activity = startLoggedIn(device);
        select(activity, R.id.invite_item);
        String text = text(activity, R.id.invite_text);
        // Because the id is fixed beforehand, the suffix proves that the link was built for this
        // device.
        assertTrue(text.endsWith("utm_medium%3D" + device));
        activity.findViewById(R.id.invite_button).performClick();
        assertEquals(text, sharedText(activity));
    }
}
