/*
 * Runs BillingEngine against a test store under Robolectric, reading results as "type item"
 * strings. With the store unpaid, purchases return true but grant nothing; with it paid, both
 * products are reported. A second engine on the same activity stands in for a restart, where only
 * the product not flagged as consumable is reported as owned.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.TestStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.utils.ui.Menu.BillingResult;

@RunWith(RobolectricTestRunner.class)
public class BillingEngineTest {
    /**
     * gems_1 is flagged true and no_ads false in the second field, matching which product comes
     * back after the restart.
     */
    private final Utils.PayItem[] items = {new Utils.PayItem("gems_1", true, true, 0.99), new Utils.PayItem("no_ads", false, true, 2.99)};

    private static List<String> results(BillingEngine billing, int count) throws InterruptedException {
        List<String> results = new ArrayList<>();
        // Drains the queue on each pass and stops when count results are in or after 5 seconds, so
        // a shorter list can come back.
        AndroidGdx.await(5, () -> {
            for (BillingResult r = billing.getResult(); r != null; r = billing.getResult())
                results.add(r.type + (r.item != null ? " " + r.item : ""));
            return results.size() >= count;
        });
        return results;
    }

    @Test
    public void unpaidStoreGrantsNothingPaidPurchaseIsVerified() throws Exception {
        Activity activity = AndroidGdx.start();
        BillingEngine billing = new BillingEngine(activity, false, items, new DevToDev(activity, "unknown"));
        billing.resume();
        assertEquals(List.of("ItemsAvailable"), results(billing, 1));
        assertTrue(billing.buyItem("gems_1"));
        billing.restorePurchases();
        // The buy is accepted, yet neither it nor restore yields a result.
        assertEquals(List.of(), results(billing, 1));

        TestStore.setPaid(true);
        try {
            assertTrue(billing.buyItem("gems_1"));
            assertTrue(billing.buyItem("no_ads"));
            assertEquals(List.of("PurchaseItem gems_1", "PurchaseItem no_ads"), results(billing, 2));
        } finally {
            // The paid flag is reset in finally so a failure above does not leave the store paid.
            TestStore.setPaid(false);
        }
        billing.pause();

        // after a restart the store still owns the ad removal; the gems were consumed
        BillingEngine restarted = new BillingEngine(activity, false, items, new DevToDev(activity, "unknown"));
        restarted.resume();
        // After restart the store still owns no_ads, while gems_1 was consumed.
        assertEquals(List.of("ItemsAvailable", "PurchaseItem no_ads"), results(restarted, 2));
        restarted.pause();
        // All results were drained, so the queue is empty.
        assertNull(restarted.getResult());
    }
}
