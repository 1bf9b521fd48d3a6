/*
 * Seeds five OfferWall rows on the server before each test, starts a logged-in MainActivity and
 * waits until the four active rows are laid out. The tests then tap rows and fake package installs
 * by broadcast. The Fifty offer's package is built from the device id, so each run's install
 * matches only its own seed, and the later Postback lookup by deviceId sees only this run's
 * credit.
 */
package com.pelnero.freerecharge;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnero.freerecharge.models.OfferWall;
import com.pelnero.freerecharge.models.Postback;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The offer list, tapping an offer, and the credit for installing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OfferTest extends AppTest {
    private String device;
    private String pack;
    private MainActivity activity;
    private RecyclerView list;

    /**
     * Builds a row the way the server stores it, giving offer_trag and hot_offer the name plus a
     * suffix so each row's text can be matched.
     */
    private static void offer(String name, String pack, int payout, boolean active, boolean myApp) throws Exception {
        ParseObject offer = ParseObject.create(OfferWall.class);
        offer.put("offer_name", name);
        offer.put("url", "https://play.google.com/store/apps/details?id=" + pack);
        offer.put("payout", payout);
        offer.put("isActive", active);
        offer.put("icon", "");
        offer.put("offer_trag", name + " tag");
        offer.put("hot_offer", name + " hot");
        offer.put("myApp", myApp);
        offer.save();
    }

    private String row(int position, int id) {
        // Reads a bound row by its child index, which needs all four rows laid out; the h800dp
        // screen leaves room for them.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        list.getChildAt(position).findViewById(R.id.ic_download).performClick();
    }

    /** The list holds only the offers seeded here: earlier ones are deleted first. */
    @Before
    public void openOffers() throws Exception {
        // Earlier rows are deleted first, so the four-child wait and the row order depend only on
        // the rows seeded below.
        ParseObject.deleteAll(OfferWall.getQuery().find());
        device = newDeviceId();
        pack = "com.example.fifty" + device.hashCode();
        offer("Ten", "com.example.ten", 10, true, false);
        offer("Fifty", pack, 50, true, false);
        offer("TwentyFive", "com.example.twentyfive", 25, true, false);
        // This offer has the highest payout, 90, but is inactive, so it must never appear.
        offer("Off", "com.example.off", 90, false, false);
        offer("Own", "com.pelnero.freerecharge", 5, true, true);
        activity = startLoggedIn(device);
        list = (RecyclerView) activity.findViewById(R.id.offer_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The four children are Ten, Fifty and TwentyFive plus the own entry; Off is
                // filtered out.
                return list.getChildCount() == 4;
            }
        });
    }

    @Test
    public void listsActiveOffersByPayoutAndOpensThem() throws Exception {
        // The rows come out by falling payout, 50, 25, 10 and then 5, not in the order they were
        // seeded.
        assertEquals("Fifty", row(0, R.id.offer_name));
        assertEquals("Rs. 50", row(0, R.id.payout));
        assertEquals("Fifty tag", row(0, R.id.about_offer));
        assertEquals("Fifty hot", row(0, R.id.hottag));
        assertEquals("TwentyFive", row(1, R.id.offer_name));
        assertEquals("Ten", row(2, R.id.offer_name));
        assertEquals("Rs. 5", row(3, R.id.payout));
        assertNull("the own entry uses my_app_share", list.getChildAt(3).findViewById(R.id.offer_name));
        tap(0);
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, view.getDataString());
        // The pending package is the whole url, and the amount is the tapped offer's payout of 50.
        assertEquals(view.getDataString(), ConfigUtil.getLastPackageName());
        assertEquals(50, ConfigUtil.getLastPackageAmount());
        tap(3);
        // Tapping the own entry shares the track link instead of opening a url.
        assertEquals(activity.getTrackLink(), sharedText(activity));
    }

    private static void installed(String pack) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
        // Idling lets the registered receiver handle the broadcast on the main thread.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installingTheTappedOfferEarnsItsPayout() throws Exception {
        tap(0);
        // Installing a package other than the tapped one leaves the pending url in place.
        installed("com.example.ten");
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, ConfigUtil.getLastPackageName());
        installed(pack);
        waitForText(activity, R.id.user_payout, "Total Earn :Rs. 50");
        // A saved credit clears the pending url to an empty string and raises the header's total
        // by exactly the payout.
        assertEquals("", ConfigUtil.getLastPackageName());
        List<Postback> rows = Postback.getQuery().whereEqualTo("deviceId", device).find();
        assertEquals(1, rows.size());
        assertEquals(50, rows.get(0).getPayout());
        assertEquals(pack, rows.get(0).getPackageName());
    }

    @Test
    public void aCreditThatFailsToSaveStaysPending() throws Exception {
        tap(0);
        goOffline();
        installed(pack);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                // A refresh_balance as the latest broadcast is taken as the sign that the credit
                // attempt has finished, even though it failed to save.
                return "refresh_balance".equals(sent.get(sent.size() - 1).getAction());
            }
        });
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, ConfigUtil.getLastPackageName());
        // With the save failed, the pending url and payout are both still stored.
        assertEquals(50, ConfigUtil.getLastPackageAmount());
    }
}
