/*
 * Each test builds one network's initialization from the shared ads context and a config carrying
 * that network's credential keys, then runs its price loaders and ad loaders through helpers that
 * load, show and record each callback as one word in a shared event list. A price loader hands the
 * ad loader it produces to the same show path, so bidding, loading and display all happen in one
 * call. drain idles the main looper before reading the list and then clears it, so each assertion
 * sees only the events of its own loader, joined by spaces and compared with a fixed sequence.
 */
package com.solrivia.ads.adnetwork;

import static com.solrivia.ads.BannerSize.BANNER_320x50;
import static com.solrivia.ads.mediation.AdFormat.BANNER;
import static com.solrivia.ads.mediation.AdFormat.INTERSTITIAL;
import static com.solrivia.ads.mediation.AdFormat.REWARDED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.AdsContextHolder;
import com.solrivia.ads.RewardedDisplayListener;
import com.solrivia.ads.SolriviaConnect;
import com.solrivia.ads.adnetwork.applovin.AppLovinInitialization;
import com.solrivia.ads.adnetwork.applovin.banner.AppLovinBannerAdLoader;
import com.solrivia.ads.adnetwork.applovin.interstitial.AppLovinInterstitialAdLoader;
import com.solrivia.ads.adnetwork.applovin.rewarded.AppLovinRewardedAdLoader;
import com.solrivia.ads.adnetwork.bigo.BigoInitialization;
import com.solrivia.ads.adnetwork.bigo.banner.BigoBannerAdLoader;
import com.solrivia.ads.adnetwork.bigo.banner.BigoBannerPriceLoader;
import com.solrivia.ads.adnetwork.bigo.interstitial.BigoInterstitialAdLoader;
import com.solrivia.ads.adnetwork.bigo.interstitial.BigoInterstitialPriceLoader;
import com.solrivia.ads.adnetwork.bigo.rewarded.BigoRewardedAdLoader;
import com.solrivia.ads.adnetwork.bigo.rewarded.BigoRewardedPriceLoader;
import com.solrivia.ads.adnetwork.mintegral.MintegralInitialization;
import com.solrivia.ads.adnetwork.mintegral.banner.MintegralBannerPriceLoader;
import com.solrivia.ads.adnetwork.mintegral.interstitial.MintegralInterstitialAdLoader;
import com.solrivia.ads.adnetwork.mintegral.interstitial.MintegralInterstitialIABAdLoader;
import com.solrivia.ads.adnetwork.pangle.PangleInitialization;
import com.solrivia.ads.adnetwork.pangle.banner.PangleBannerAdLoader;
import com.solrivia.ads.adnetwork.pangle.banner.PangleBannerPriceLoader;
import com.solrivia.ads.adnetwork.pangle.interstitial.PangleInterstitialAdLoader;
import com.solrivia.ads.adnetwork.pangle.rewarded.PangleRewardedAdLoader;
import com.solrivia.ads.adnetwork.pangle.rewarded.PangleRewardedPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.SolriviaInitialization;
import com.solrivia.ads.adnetwork.solrivia.banner.SolriviaBannerAdLoader;
import com.solrivia.ads.adnetwork.solrivia.interstitial.SolriviaInterstitialAdLoader;
import com.solrivia.ads.adnetwork.solrivia.interstitial.SolriviaInterstitialPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.rewarded.SolriviaRewardedAdLoader;
import com.solrivia.ads.adnetwork.solrivia.rewarded.SolriviaRewardedPriceLoader;
import com.solrivia.ads.adnetwork.startapp.StartAppInitialization;
import com.solrivia.ads.adnetwork.startapp.banner.StartAppBannerLoader;
import com.solrivia.ads.adnetwork.startapp.interstitial.StartAppInterstitialAdLoader;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each network's loaders, set up by the network's initialization and driven as the mediation core
 * drives them (price, load, show), where ConnectCustomAdapterTest's auctions don't reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkLoadersTest {
    /**
     * A banner records "view" when it hands over a non-null view, then onDisplayed from the
     * listener proxy.
     */
    private static final String BANNER_SHOWN = "view onDisplayed";
    /**
     * Full-screen interstitials report no view, only the listener's display and close calls in
     * that order.
     */
    private static final String INTERSTITIAL_SHOWN = "onDisplayed onClosed";
    /**
     * Rewarded ads add onRewarded between display and close; the proxy appends in call order, so a
     * reward reported after close would not match.
     */
    private static final String REWARDED_SHOWN = "onDisplayed onRewarded onClosed";
    /**
     * Passed to every loader; the tests never inspect its contents.
     */
    private final LogService log = new LogService();
    /**
     * Every listener method name, error string and "view" marker lands here in call order; drain
     * empties it after each assertion.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Any method invoked on this proxy, whatever its arguments, appends its own name to events, so
     * the expected strings capture exactly which display callbacks fired and in what order.
     */
    private final RewardedDisplayListener display = (RewardedDisplayListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{RewardedDisplayListener.class},
            (proxy, method, args) -> events.add(method.getName()));
    /**
     * Created fresh for each test; loaders use it as their context, and banner views become its
     * content view.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity to resumed before any loader is built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pairs alternate strings as key then value, so config("x", "a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws on the last key. No credentials gives an empty map.
     */
    private static AdNetworkConfig config(String name, String... credentials) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < credentials.length; i += 2) {
            map.put(credentials[i], credentials[i + 1]);
        }
        return new AdNetworkConfig(name, map, null);
    }

    /**
     * Every AdInfo here gets 0 as its second argument; only the format varies.
     */
    private static AdInfo info(AdFormat format) {
        return new AdInfo(format, 0);
    }

    /** Gets the bid, then loads and shows the priced ad; returns what happened. */
    private String price(AdNetworkPriceLoader loader) {
        // On success the price loader passes its ad loader straight to show, chaining bid and
        // display; its error callback appends the error string, so a failure shows up in the
        // compared string in place of the expected sequence.
        loader.load("main", (adLoader, adInfo) -> show(adLoader), events::add);
        return drain();
    }

    /**
     * The direct path with no bid step; the result is what drain collects after show.
     */
    private String load(AdNetworkAdLoader loader) {
        show(loader);
        return drain();
    }

    /** Loads and shows the ad; a banner's view is put on screen. */
    private void show(AdNetworkAdLoader loader) {
        // show receives three handlers: a view consumer, an error consumer and the recording
        // listener. A null view is skipped, so full-screen formats add no "view" word; a non-null
        // view replaces the activity's content.
        loader.load("main", (displayable, adInfo) -> displayable.show(view -> {
            if (view != null) {
                events.add("view");
                activity.setContentView(view);
            }
        }, events::add, display), events::add);
    }

    /** Runs what the networks posted to the main thread (AppLovin's set-up), then returns what happened. */
    private String drain() {
        // Without idling, callbacks the networks post to the main thread would not have run yet
        // and the string would come back short.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list joins to an empty string, which matches none of the expected sequences.
        String happened = String.join(" ", events);
        events.clear();
        return happened;
    }

    @Test
    public void appLovin() {
        // AppLovin's config needs only the SDKKey entry.
        AdNetworkInitialization init = new AppLovinInitialization(AdsContextHolder.getAdsContext());
        AdNetworkConfig cfg = config("applovin", "SDKKey", "key");
        assertEquals(BANNER_SHOWN, load(new AppLovinBannerAdLoader(init, activity, log, "s", cfg, 0, info(BANNER), BANNER_320x50)));
        assertEquals(INTERSTITIAL_SHOWN, load(new AppLovinInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL))));
        assertEquals(REWARDED_SHOWN, load(new AppLovinRewardedAdLoader(init, activity, log, "s", cfg, 0, info(REWARDED))));
    }

    @Test
    public void bigo() {
        AdNetworkInitialization init = new BigoInitialization(AdsContextHolder.getAdsContext());
        AdNetworkConfig cfg = config("bigo", "SlotId", "slot");
        // Bigo banners are expected to record only "view": the view arrives, but no onDisplayed
        // call is expected, unlike the banners checked against BANNER_SHOWN.
        assertEquals("view", price(new BigoBannerPriceLoader(init, activity, log, "s", cfg, 0, BANNER, BANNER_320x50)));
        // The ad loader variants here take a trailing null argument that the price loaders lack.
        assertEquals("view", load(new BigoBannerAdLoader(init, activity, log, "s", cfg, 0, info(BANNER), BANNER_320x50, null)));
        assertEquals(INTERSTITIAL_SHOWN, price(new BigoInterstitialPriceLoader(init, activity, log, "s", cfg, 0, INTERSTITIAL)));
        assertEquals(INTERSTITIAL_SHOWN, load(new BigoInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL), null)));
        assertEquals(REWARDED_SHOWN, price(new BigoRewardedPriceLoader(init, activity, log, "s", cfg, 0, REWARDED)));
        assertEquals(REWARDED_SHOWN, load(new BigoRewardedAdLoader(init, activity, log, "s", cfg, 0, info(REWARDED), null)));
    }

    @Test
    public void mintegral() {
        AdNetworkInitialization init = new MintegralInitialization(AdsContextHolder.getAdsContext());
        // Mintegral's config carries four credentials, shared by the banner price loader and both
        // interstitial loaders.
        AdNetworkConfig cfg = config("mintegral", "appId", "a", "appKey", "k", "placementId", "p", "adUnitId", "u");
        assertEquals(BANNER_SHOWN, price(new MintegralBannerPriceLoader(init, activity, log, "s", cfg, 0, BANNER, BANNER_320x50)));
        assertEquals(INTERSTITIAL_SHOWN, load(new MintegralInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL))));
        // The IAB interstitial loader takes an extra "token" string as its last argument.
        assertEquals(INTERSTITIAL_SHOWN, load(new MintegralInterstitialIABAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL), "token")));
    }

    @Test
    public void pangle() {
        AdNetworkInitialization init = new PangleInitialization(AdsContextHolder.getAdsContext());
        // Pangle's credential keys contain spaces, as written here.
        AdNetworkConfig cfg = config("pangle", "App ID", "app", "Slot ID", "slot");
        // Like Bigo, Pangle banners are expected to record "view" alone.
        assertEquals("view", price(new PangleBannerPriceLoader(init, activity, log, "s", cfg, 0, BANNER, BANNER_320x50)));
        assertEquals("view", load(new PangleBannerAdLoader(init, activity, log, "s", cfg, 0, info(BANNER), BANNER_320x50, null)));
        assertEquals(INTERSTITIAL_SHOWN, load(new PangleInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL), null)));
        assertEquals(REWARDED_SHOWN, price(new PangleRewardedPriceLoader(init, activity, log, "s", cfg, 0, REWARDED)));
        assertEquals(REWARDED_SHOWN, load(new PangleRewardedAdLoader(init, activity, log, "s", cfg, 0, info(REWARDED), null)));
    }

    @Test
    public void solrivia() {
        AdNetworkInitialization init = new SolriviaInitialization(AdsContextHolder.getAdsContext());
        // SolriviaConnect is initialized with the activity before any Solrivia loader runs; the
        // config itself has no credentials.
        SolriviaConnect.initialize(activity, "acc:key", null);
        AdNetworkConfig cfg = config("solrivia");
        assertEquals(BANNER_SHOWN, load(new SolriviaBannerAdLoader(init, activity, log, "s", cfg, 0, info(BANNER), BANNER_320x50, null)));
        assertEquals(INTERSTITIAL_SHOWN, price(new SolriviaInterstitialPriceLoader(init, activity, log, "s", cfg, 0, INTERSTITIAL)));
        assertEquals(INTERSTITIAL_SHOWN, load(new SolriviaInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL), null)));
        assertEquals(REWARDED_SHOWN, price(new SolriviaRewardedPriceLoader(init, activity, log, "s", cfg, 0, REWARDED)));
        assertEquals(REWARDED_SHOWN, load(new SolriviaRewardedAdLoader(init, activity, log, "s", cfg, 0, info(REWARDED), null)));
    }

    @Test
    public void startApp() {
        AdNetworkInitialization init = new StartAppInitialization(AdsContextHolder.getAdsContext());
        // StartApp gets an empty credential map.
        AdNetworkConfig cfg = config("startapp");
        assertEquals(BANNER_SHOWN, load(new StartAppBannerLoader(init, activity, log, "s", cfg, 0, info(BANNER), BANNER_320x50)));
        assertEquals(INTERSTITIAL_SHOWN, load(new StartAppInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(INTERSTITIAL))));
        // The rewarded case reuses StartAppInterstitialAdLoader with REWARDED ad info, yet still
        // expects onRewarded in the sequence.
        assertEquals(REWARDED_SHOWN, load(new StartAppInterstitialAdLoader(init, activity, log, "s", cfg, 0, info(REWARDED))));
    }
}
