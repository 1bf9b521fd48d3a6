/*
 * Seeds Postback and Redeem rows for one device on the server, then drives the Redeem screen's
 * form and checks the balance text, the toasts and the Redeem rows left behind. One test works out
 * the balance before and after a request. The other checks that with Parse offline the screen
 * reports the failure and shows a zero balance.
 */
package com.pelnero.freerecharge;

import android.widget.EditText;
import android.widget.RadioButton;

import com.pelnero.freerecharge.models.Postback;
import com.pelnero.freerecharge.models.Redeem;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet balance, a recharge request, and the two radios. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends AppTest {

    /**
     * Fills the three fields with a fixed phone number and operator, so only the amount differs
     * between calls.
     */
    private static void request(MainActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.mobile_number_edit)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.operator_edit)).setText("Airtel");
        ((EditText) activity.findViewById(R.id.amount_edit)).setText(amount);
        activity.findViewById(R.id.recahrge_btn).performClick();
    }

    @Test
    public void balanceIsEarnedLessRedeemedAndARequestLowersIt() throws Exception {
        String device = newDeviceId();
        for (int payout : new int[] {100, 30}) {
            Postback postback = ParseObject.create(Postback.class);
            postback.setDeviceId(device);
            postback.setPayout(payout);
            postback.save();
        }
        Redeem redeemed = ParseObject.create(Redeem.class);
        redeemed.setDeviceId(device);
        redeemed.setAmount(50);
        redeemed.save();
        MainActivity activity = startLoggedIn(device);
        select(activity, R.id.redeem_item);
        // The balance is the sum of payouts less the sum of redeemed amounts: 100 plus 30 minus 50
        // gives 80.
        waitForText(activity, R.id.balance_text, "Wallet Bal. is Rs. 80");

        request(activity, "40");
        assertEquals("invalid amount !", ShadowToast.getTextOfLatestToast());
        // An amount too large for an int gets the same toast as the refused 40.
        request(activity, "99999999999");
        assertEquals("invalid amount !", ShadowToast.getTextOfLatestToast());
        request(activity, "60");
        // The accepted 60 is saved as a new Redeem row, and the shown balance drops from 80 to 20.
        waitForText(activity, R.id.balance_text, "Wallet Bal. is Rs. 20");
        // Two rows are expected: the seeded 50 and the new 60.
        assertEquals(2, Redeem.getQuery().whereEqualTo("deviceId", device).count());
        assertEquals(1, Redeem.getQuery().whereEqualTo("deviceId", device).whereEqualTo("amount", 60).count());

        RadioButton normal = (RadioButton) activity.findViewById(R.id.normal_radio);
        RadioButton special = (RadioButton) activity.findViewById(R.id.special_radio);
        // Normal and special behave as one group, so checking either one clears the other.
        normal.performClick();
        assertTrue(normal.isChecked());
        assertFalse(special.isChecked());
        special.performClick();
        assertTrue(special.isChecked());
        assertFalse(normal.isChecked());
    }

    @Test
    public void withNoNetworkTheBalanceFailsVisibly() throws Exception {
        MainActivity activity = startLoggedIn(null);
        goOffline();
        select(activity, R.id.redeem_item);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance request shows a progress dialog, and its closing marks the end of
                // the request.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to get balance:"));
        assertEquals("Wallet Bal. is Rs. 0", text(activity, R.id.balance_text));
    }
}
