/*
 * Robolectric tests that drive the custom adapter classes as the IronSource mediation SDK would,
 * recording each listener call through a dynamic proxy. Each test checks two sequences: the
 * listener method names, and the Mediation log lines that say which network served each format and
 * at what price. loadRewarded is the shared path: init with an sdk key, load, idle the main
 * looper, check that an ad is available, then show. Tests that change shared state restore it in
 * finally.
 */
package com.ironsource.adapters.custom.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.solrivia.ads.MediationSdkConfigProviderFactory;
import com.solrivia.ads.SolriviaConnect;
import com.solrivia.ads.TestAdView;
import com.solrivia.ads.mediation.AdFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Does what the IronSource mediation SDK does with this custom adapter; the ads come from the
 * SDK's network loaders through the mediation core's stand-in and its config.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectCustomAdapterTest {
    /**
     * Shared by every recorder in a test, so the assertions see one order across the init, load
     * and show listeners.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Raw arguments that run parallel to calls; tests read the last entry to reach the banner view
     * the listener received.
     */
    private final List<Object[]> args = new ArrayList<>();
    /**
     * One zone is reused for every format; the logged format follows the adapter class, so a
     * banner logs BANNER despite this interstitial type.
     */
    private final AdData zone = new AdData(Map.of("zone", "main", "type", "interstitial"));
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A listener that records each call, with an int argument appended. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            // Only the first argument is checked for an int; a method with no parameters receives
            // a null array and gets no suffix.
            calls.add(method.getName() + (a != null && a[0] instanceof Integer ? a[0] : ""));
            args.add(a);
            return null;
        }));
    }

    /** What the mediation core logged: each network that served or failed. */
    private static List<String> mediationLog() {
        // Only the message text is kept, dropping level and tag.
        return ShadowLog.getLogsForTag("Mediation").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void loadRewarded() {
        new ConnectCustomAdapter().init(new AdData(Map.of("sdkkey", "acc:key")), activity,
                recorder(NetworkInitializationListener.class));
        ConnectCustomRewardedVideo rewarded = new ConnectCustomRewardedVideo(new NetworkSettings());
        rewarded.loadAd(zone, activity, recorder(RewardedVideoAdListener.class));
        // Loads finish on the main looper; without idling it, the ad would not yet be available
        // and the assert would fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rewarded.isAdAvailable(zone));
        rewarded.showAd(zone, recorder(RewardedVideoAdListener.class));
    }

    @Test
    public void initNeedsTheSdkKey() {
        new ConnectCustomAdapter().init(new AdData(Map.of()), activity, recorder(NetworkInitializationListener.class));
        new ConnectCustomAdapter().init(new AdData(Map.of("sdkkey", "acc:key")), activity,
                recorder(NetworkInitializationListener.class));
        // The init without sdkkey fails with code 1002 and the one with a key succeeds, leaving
        // SolriviaConnect initialized.
        assertEquals(List.of("onInitFailed1002", "onInitSuccess"), calls);
        assertTrue(SolriviaConnect.isInitialized());
    }

    @Test
    public void showBeforeLoadFails() {
        new ConnectCustomRewardedVideo(new NetworkSettings()).showAd(zone, recorder(RewardedVideoAdListener.class));
        new ConnectCustomInterstitial(new NetworkSettings()).showAd(zone, recorder(InterstitialAdListener.class));
        // Showing with nothing loaded reports show failure code 1 for both rewarded and
        // interstitial.
        assertEquals(List.of("onAdShowFailed1", "onAdShowFailed1"), calls);
    }

    @Test
    public void loadsAndShowsRewardedInterstitialAndBanner() {
        loadRewarded();

        ConnectCustomInterstitial interstitial = new ConnectCustomInterstitial(new NetworkSettings());
        interstitial.loadAd(zone, activity, recorder(InterstitialAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showAd(zone, recorder(InterstitialAdListener.class));

        new ConnectCustomBanner(new NetworkSettings()).loadAd(zone, activity, ISBannerSize.BANNER,
                recorder(BannerAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The banner view is the first argument of the last recorded call, onAdLoadSuccess; the
        // expected list ends with opened and screen-presented after it is attached.
        activity.setContentView((View) args.get(args.size() - 1)[0]);

        // onInitSuccess appears once because only loadRewarded calls init.
        assertEquals(List.of("onInitSuccess",
                "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdRewarded", "onAdClosed",
                "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdClosed",
                "onAdLoadSuccess", "onAdOpened", "onAdScreenPresented"), calls);
        // the best price: google's configured eCPM, pangle's bid (its configured eCPM, as the
        // network reports none) and solrivia's (the exchange clears at the floor)
        assertEquals(List.of("REWARDED: google served at 12.0", "INTERSTITIAL: pangle served at 7.0",
                "BANNER: solrivia served at 1.5"), mediationLog());
    }

    @Test
    public void theNextNetworkServesWhenTheBestFails() {
        // the config server's rewarded google entry loses its ad unit for this load
        List<Map<String, String>> google = new ArrayList<>();
        // The callback fills google before google.get(0) runs, so retrieval here is synchronous.
        MediationSdkConfigProviderFactory.getInstance().getMediationSdkConfigProvider(activity).retrieveSdkConfig(config ->
                config.adNetworks.get(AdFormat.REWARDED).stream().filter(network -> network.getName().equals("google"))
                        .forEach(network -> google.add(network.getCredentials())));
        // Removing placementId from the live credentials makes google's load fail, so the next
        // network serves.
        String unit = google.get(0).remove("placementId");
        try {
            loadRewarded();
        } finally {
            // Restored even if the load throws, so later tests see the google entry intact.
            google.get(0).put("placementId", unit);
        }
        assertEquals(List.of("onInitSuccess", "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdRewarded", "onAdClosed"), calls);
        // With google out, pangle serves rewarded at 10.0, which differs from the 7.0 it gets for
        // interstitial.
        assertEquals(List.of("REWARDED: google failed: AdUnitId is null", "REWARDED: pangle served at 10.0"), mediationLog());
    }

    @Test
    public void testModeServesTheTestAdViewAndAsksNoNetwork() {
        SolriviaConnect.setTestMode(true);
        try {
            loadRewarded();
            ViewGroup content = activity.findViewById(android.R.id.content);
            TestAdView ad = (TestAdView) content.getChildAt(0);
            // Clicking the close button removes the test view from the content.
            ad.getChildAt(ad.getChildCount() - 1).performClick(); // its close button
            assertEquals(0, content.getChildCount());

            new ConnectCustomBanner(new NetworkSettings()).loadAd(zone, activity, ISBannerSize.BANNER,
                    recorder(BannerAdListener.class));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((ViewGroup) args.get(args.size() - 1)[0]).getChildAt(0) instanceof TestAdView);
        } finally {
            SolriviaConnect.setTestMode(false);
        }
        assertEquals(List.of("onInitSuccess", "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdRewarded", "onAdClosed",
                "onAdLoadSuccess"), calls);
        // No Mediation lines appear: test mode asks no network.
        assertEquals(List.of(), mediationLog());
    }
}
