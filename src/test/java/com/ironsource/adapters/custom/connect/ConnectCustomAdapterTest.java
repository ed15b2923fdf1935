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
import com.solrivia.ads.SolriviaConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does what the IronSource mediation SDK does with this custom adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectCustomAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private final AdData zone = new AdData(Map.of("zone", "main", "type", "interstitial"));
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A listener that records each call, with an int argument appended. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName() + (a != null && a[0] instanceof Integer ? a[0] : ""));
            args.add(a);
            return null;
        }));
    }

    /** Taps the close button of the test ad on screen. */
    private void closeAd() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
    }

    @Test
    public void initNeedsTheSdkKey() {
        new ConnectCustomAdapter().init(new AdData(Map.of()), activity, recorder(NetworkInitializationListener.class));
        new ConnectCustomAdapter().init(new AdData(Map.of("sdkkey", "acc:key")), activity,
                recorder(NetworkInitializationListener.class));
        assertEquals(List.of("onInitFailed1002", "onInitSuccess"), calls);
        assertTrue(SolriviaConnect.isInitialized());
    }

    @Test
    public void showBeforeLoadFails() {
        new ConnectCustomRewardedVideo(new NetworkSettings()).showAd(zone, recorder(RewardedVideoAdListener.class));
        new ConnectCustomInterstitial(new NetworkSettings()).showAd(zone, recorder(InterstitialAdListener.class));
        assertEquals(List.of("onAdShowFailed1", "onAdShowFailed1"), calls);
    }

    @Test
    public void loadsAndShowsRewardedInterstitialAndBanner() {
        new ConnectCustomAdapter().init(new AdData(Map.of("sdkkey", "acc:key")), activity,
                recorder(NetworkInitializationListener.class));
        ConnectCustomRewardedVideo rewarded = new ConnectCustomRewardedVideo(new NetworkSettings());
        rewarded.loadAd(zone, activity, recorder(RewardedVideoAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rewarded.isAdAvailable(zone));
        rewarded.showAd(zone, recorder(RewardedVideoAdListener.class));
        closeAd();

        ConnectCustomInterstitial interstitial = new ConnectCustomInterstitial(new NetworkSettings());
        interstitial.loadAd(zone, activity, recorder(InterstitialAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showAd(zone, recorder(InterstitialAdListener.class));
        closeAd();

        new ConnectCustomBanner(new NetworkSettings()).loadAd(zone, activity, ISBannerSize.BANNER,
                recorder(BannerAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        activity.setContentView((View) args.get(args.size() - 1)[0]);

        assertEquals(List.of("onInitSuccess",
                "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdRewarded", "onAdClosed",
                "onAdLoadSuccess", "onAdOpened", "onAdShowSuccess", "onAdClosed",
                "onAdLoadSuccess", "onAdOpened", "onAdScreenPresented"), calls);
    }
}
