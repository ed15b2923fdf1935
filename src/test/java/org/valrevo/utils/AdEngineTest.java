/*
 * Runs the ad engine under Robolectric with the activity and freshly read settings from
 * AndroidGdx. Results are read one by one from getResult, and the main thread's queue must be run,
 * through AndroidGdx.await, for shows, loads and banner changes to take effect. The tests cover
 * rewarded ads before and after resume, a reward ad that fails over a closing activity, the
 * interstitial timer, banner visibility, and removed ads that persist into new engines.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu.AdsResult;

@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {
    private Activity activity;
    private FrameLayout banner;

    private AdEngine start() {
        // Each start makes a new banner frame, so the checks below see the frame of the latest
        // engine.
        banner = new FrameLayout(activity);
        AdEngine ads = new AdEngine(activity, new FrameLayout(activity), new FrameLayout(activity), banner, "key", false,
                AdEngine.AdBannerPos.AdBannerBottom, AdEngine.AdType.AdBannerInterstitial);
        ads.initEngine(0);
        return ads;
    }

    @Test
    public void rewardedAdAfterInit() throws Exception {
        activity = AndroidGdx.start();
        AdEngine ads = start();
        assertFalse(Customization.get().getSdkReady());
        // Before resume the SDK is not ready and a rewarded ad cannot be shown.
        assertFalse(ads.showRewardAd(7, 100, "speedup"));
        ads.resume();
        // Waits up to 5 seconds for a rewarded ad to load after resume.
        AndroidGdx.await(5, ads::rewardAdReady);
        assertTrue(Customization.get().getSdkReady());
        assertTrue(ads.showRewardAd(7, 100, "speedup"));
        AndroidGdx.await(0, () -> true);
        // The first result after a show is AdNoop; the finished result with the passed param and
        // amount comes next.
        assertEquals(AdsResult.Type.AdNoop, ads.getResult().type);
        AdsResult result = ads.getResult();
        assertEquals(AdsResult.Type.AdFinish, result.type);
        assertEquals(7, result.param);
        assertEquals(100, result.amount, 0);

        // the next ad, shown over a closing activity, fails: no reward
        AndroidGdx.await(5, ads::rewardAdReady);
        ads.pause();
        activity.finish();
        // The show is accepted, but the result is AdFailed, still carrying param 3.
        assertTrue(ads.showRewardAd(3, 50, null));
        AndroidGdx.await(0, () -> true);
        result = ads.getResult();
        assertEquals(AdsResult.Type.AdFailed, result.type);
        assertEquals(3, result.param);
        // After the failure the result queue is empty.
        assertNull(ads.getResult());
    }

    @Test
    public void interstitialBannerAndRemovedAds() throws Exception {
        activity = AndroidGdx.start();
        // a player back a day after the first start: no first-start ad break, no recent interstitial
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // Both times set a day back so that neither the first-start pause nor a recent
        // interstitial blocks the show.
        RemoteSettings.putLong(AdEngine.REMOVE_ADS_AFTER_FIRST_START, dayAgo);
        RemoteSettings.putLong(AdEngine.LAST_AD_INTERSTITIAL_SHOW_TIME, dayAgo);
        AdEngine ads = start();
        ads.resume();
        // the first interstitial loads a minute after init
        AndroidGdx.await(90, ads::interstitialAdReady);
        assertTrue(ads.showInterstitialAd(false));
        AndroidGdx.await(0, () -> true);
        assertEquals(AdsResult.Type.AdNoop, ads.getResult().type);
        assertEquals(AdsResult.Type.AdIntrFinish, ads.getResult().type);
        ads.resetInterstitialTimer();
        // Resetting the timer makes the interstitial not ready again.
        assertFalse(ads.interstitialAdReady());

        assertTrue(ads.showBannerAd());
        AndroidGdx.await(0, () -> true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ads.hideBannerAd();
        AndroidGdx.await(0, () -> true);
        assertEquals(View.GONE, banner.getVisibility());

        ads.removeAd();
        ads.pause();
        // Ad removal is stored in settings, so a new engine starts with ads removed and refuses
        // the banner.
        assertTrue(start().isRemovedAds());
        assertFalse(start().showBannerAd());
    }
}
