/*
 * Sends events, a purchase, ad revenue and a one-shot event through Analytics under Robolectric,
 * then checks the messages that each service logs under its own tag. A second Analytics on the
 * same activity stands in for a restart: it must see the same user id and must not send the
 * one-shot event again.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Collects the messages logged so far under one tag, in order.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsReachTheServices() {
        Activity activity = AndroidGdx.start();
        Analytics analytics = new Analytics(activity, "metrica-key", "", "");
        analytics.startTracking();
        analytics.fbEvent("ev_shop", "item", "gems_1");
        analytics.fbPurchase(0.99, "USD", "$0.99", "GPA.1234-5678-9012-34567", "gems_1", "");
        analytics.fbAdRevenue(0.02, "REWARDED", "AppLovin", "unit_rv", "speedup");
        analytics.fbEventOneShot("ev_first");

        // a restart: the same user, and the one-shot event is not sent again
        Analytics restarted = new Analytics(activity, "metrica-key", "", "");
        // Uses the same activity, so it reads what the first instance stored.
        restarted.fbEventOneShot("ev_first");
        assertEquals(analytics.getUserIdStr(), restarted.getUserIdStr());

        List<String> fa = log("FA");
        assertTrue(fa.contains("Logging event: name=ev_shop, params=Bundle[{item=gems_1}]"));
        assertTrue(fa.stream().anyMatch(m -> m.startsWith("Logging event: name=pu,") && m.contains("value=0.99") && m.contains("product_id=gems_1")));
        assertTrue(fa.stream().anyMatch(m -> m.startsWith("Logging event: name=ad_impression,") && m.contains("value=0.02") && m.contains("ad_unit_name=unit_rv")));
        // Exactly one ev_first event across both instances shows the one-shot flag was kept.
        assertEquals(1, fa.stream().filter(m -> m.startsWith("Logging event: name=ev_first,")).count());
        // The 0.99 USD purchase is logged as 990000 micros, that is 0.99 times 1,000,000.
        assertTrue(log("AppMetrica").contains("revenue 990000 micros USD gems_1 {\"OrderID\":\"GPA.1234-5678-9012-34567\", \"source\":\"Google Play\"}"));
        assertTrue(log("Adjust").stream().anyMatch(m -> m.startsWith("event di8byg ") && m.endsWith(" 0.99 USD")));
        assertTrue(log("Adjust").stream().anyMatch(m -> m.startsWith("ad revenue applovin_max_sdk 0.02 USD AppLovin unit_rv speedup")));
    }
}
