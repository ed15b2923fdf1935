// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation), which runs the auction
// over the network loaders in com.solrivia.ads.adnetwork: it gets the config through the SDK's
// provider and, on the main thread, asks each network listed for the format for its ad: a bidding
// network through its price loader, any other through its ad loader at its configured eCPM. Each
// loader initializes its network first, through the network's initialization. The highest price
// loads and the lower ones are told they lost; a network that fails passes the turn to the next
// highest, and the last error goes to the caller when all fail. The winner and each failure are
// logged (tag "Mediation"). In the SDK's test mode no network is asked: the ad is the SDK's
// TestAdView, titled with the format (a banner's view, or a full-screen view over the activity's
// content whose close button removes it and reports the reward, for a rewarded ad, and the close).
package com.solrivia.ads.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.AdNetworkInitialization;
import com.solrivia.ads.AdNetworkPriceLoader;
import com.solrivia.ads.AdsContextHolder;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseAdNetworkAdLoader;
import com.solrivia.ads.BaseAdNetworkFormatFactory;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.MediationSdkConfigProviderFactory;
import com.solrivia.ads.RewardedDisplayListener;
import com.solrivia.ads.SolriviaConnect;
import com.solrivia.ads.TestAdView;
import com.solrivia.ads.adnetwork.applovin.AppLovinInitialization;
import com.solrivia.ads.adnetwork.applovin.banner.AppLovinBannerAdLoader;
import com.solrivia.ads.adnetwork.applovin.interstitial.AppLovinInterstitialAdLoader;
import com.solrivia.ads.adnetwork.applovin.rewarded.AppLovinRewardedAdLoader;
import com.solrivia.ads.adnetwork.bigo.BigoInitialization;
import com.solrivia.ads.adnetwork.bigo.banner.BigoBannerPriceLoader;
import com.solrivia.ads.adnetwork.bigo.interstitial.BigoInterstitialPriceLoader;
import com.solrivia.ads.adnetwork.bigo.rewarded.BigoRewardedPriceLoader;
import com.solrivia.ads.adnetwork.google.GoogleInitialization;
import com.solrivia.ads.adnetwork.google.rewarded.GoogleRewardedAdLoader;
import com.solrivia.ads.adnetwork.mintegral.MintegralInitialization;
import com.solrivia.ads.adnetwork.mintegral.banner.MintegralBannerPriceLoader;
import com.solrivia.ads.adnetwork.mintegral.interstitial.MintegralInterstitialAdLoader;
import com.solrivia.ads.adnetwork.pangle.PangleInitialization;
import com.solrivia.ads.adnetwork.pangle.banner.PangleBannerPriceLoader;
import com.solrivia.ads.adnetwork.pangle.interstitial.PangleInterstitialPriceLoader;
import com.solrivia.ads.adnetwork.pangle.rewarded.PangleRewardedPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.SolriviaInitialization;
import com.solrivia.ads.adnetwork.solrivia.banner.SolriviaBannerPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.interstitial.SolriviaInterstitialPriceLoader;
import com.solrivia.ads.adnetwork.solrivia.rewarded.SolriviaRewardedPriceLoader;
import com.solrivia.ads.adnetwork.startapp.StartAppInitialization;
import com.solrivia.ads.adnetwork.startapp.banner.StartAppBannerLoader;
import com.solrivia.ads.adnetwork.startapp.interstitial.StartAppInterstitialAdLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All methods are static. Each auction keeps its state in locals that its callbacks capture, so
 * separate loadAd calls share only INITIALIZATIONS. That map is built when the class is first
 * used, which is when AdsContextHolder.getAdsContext() is read for every network.
 */
public final class Mediation {
    private static final String TAG = "Mediation";
    /**
     * One per network, so a network that is set up once is not set up again.
     */
    private static final Map<String, AdNetworkInitialization> INITIALIZATIONS = Map.of(
            "applovin", new AppLovinInitialization(AdsContextHolder.getAdsContext()),
            "bigo", new BigoInitialization(AdsContextHolder.getAdsContext()),
            "google", new GoogleInitialization(AdsContextHolder.getAdsContext()),
            "mintegral", new MintegralInitialization(AdsContextHolder.getAdsContext()),
            "pangle", new PangleInitialization(AdsContextHolder.getAdsContext()),
            "solrivia", new SolriviaInitialization(AdsContextHolder.getAdsContext()),
            "startapp", new StartAppInitialization(AdsContextHolder.getAdsContext()));

    private Mediation() {
    }

    /**
     * One candidate in the auction: its config entry, the loader that will fetch the ad, and the
     * AdInfo whose price ranks it.
     */
    private static final class Bid {
        final AdNetworkConfig network;
        final AdNetworkAdLoader adLoader;
        final AdInfo adInfo;

        Bid(AdNetworkConfig network, AdNetworkAdLoader adLoader, AdInfo adInfo) {
            this.network = network;
            this.adLoader = adLoader;
            this.adInfo = adInfo;
        }
    }

    public static void loadAd(Activity activity, AdFormat format, BannerSize bannerSize, String zone,
                              AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // This failure is reported synchronously on the caller's thread. Every other outcome
        // arrives through a post to the main thread.
        if (!SolriviaConnect.isInitialized()) {
            errorListener.onError("SDK is not initialized");
            return;
        }
        if (SolriviaConnect.isTestMode()) {
            // The success is posted rather than called directly, so it reaches the caller on the
            // main thread after loadAd has returned. The test ad carries price 0.
            new Handler(Looper.getMainLooper()).post(() -> successListener.onSuccess(testAd(activity, format), new AdInfo(format, 0)));
            return;
        }
        // The auction is posted to the main thread whatever thread the provider calls back on. A
        // format missing from config.adNetworks gets an empty list, which ends in the "no network
        // for" error.
        MediationSdkConfigProviderFactory.getInstance().getMediationSdkConfigProvider(activity).retrieveSdkConfig(config ->
                new Handler(Looper.getMainLooper()).post(() -> auction(activity, format, bannerSize, zone,
                        config.adNetworks.getOrDefault(format, List.of()), successListener, errorListener)));
    }

    private static AdNetworkDisplayable testAd(Activity activity, AdFormat format) {
        return new AdNetworkDisplayable() {
            @Override
            public void show(SuccessListener successListener, ErrorListener errorListener, DisplayListener displayListener) {
                // Each show builds a fresh view, so showing a full-screen test ad twice adds two
                // views.
                TestAdView view = new TestAdView(activity);
                view.setTitle("Test " + format);
                view.setDisplayListener(displayListener);
                // A banner is handed to the caller to place. It is never added to the content
                // here, and no close handler is set on it.
                if (format == AdFormat.BANNER) {
                    successListener.onSuccess(view);
                    return;
                }
                // The view covers the activity's content frame at full size until its close button
                // removes it.
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The steps run in a fixed order: the view leaves the screen, then the reward is
                // reported (only for REWARDED with a RewardedDisplayListener), then onClosed. A
                // listener therefore sees the reward before the close.
                view.setOnClose(() -> {
                    content.removeView(view);
                    if (format == AdFormat.REWARDED && displayListener instanceof RewardedDisplayListener) {
                        ((RewardedDisplayListener) displayListener).onRewarded("Test");
                    }
                    displayListener.onClosed("Test");
                });
                content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The success carries null because the full-screen view is already on screen and
                // held by the content frame. Callers of a non-banner show must accept a null view.
                successListener.onSuccess(null);
            }

            @Override
            public boolean isReady() {
                // The test ad is always ready, and destroy has nothing to release, since its views
                // are made only inside show.
                return true;
            }

            @Override
            public void destroy() {
            }
        };
    }

    /**
     * Collects a price from every network, then loads from the highest; equal prices keep the
     * config's order.
     */
    private static void auction(Activity activity, AdFormat format, BannerSize bannerSize, String zone, List<AdNetworkConfig> networks,
                                AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // One log service and one session id serve each auction, shared by every loader made for
        // it.
        LogService logService = new LogService();
        String logSessionId = UUID.randomUUID().toString();
        List<Bid> bids = new ArrayList<>();
        // One-element arrays let the lambdas below change these values, because captured locals
        // must be effectively final. lastError starts as the message for a format with no
        // networks.
        String[] lastError = {"no network for " + format};
        // The count is one more than the number of networks. The extra count is released by the
        // run after the loop, so loaders that answer synchronously can't bring it to zero before
        // every network has been started. With two networks it starts at 3; each answer and the
        // final run take one, and ranking happens on the third.
        int[] waiting = {networks.size() + 1};
        Runnable priced = () -> {
            if (--waiting[0] == 0) {
                // Bids are ordered highest price first. List.sort is stable, so equal prices stay
                // in the order their bids were added, which for price loaders is the order they
                // answered. For example, 1.0, 2.5, 2.5 added in that order become 2.5, 2.5, 1.0,
                // with the two 2.5 bids as they were.
                bids.sort(Comparator.comparingDouble((Bid bid) -> bid.adInfo.getPrice()).reversed());
                load(bids, 0, zone, lastError[0], successListener, errorListener);
            }
        };
        for (int i = 0; i < networks.size(); i++) {
            AdNetworkConfig network = networks.get(i);
            // i is the network's position in the config list for this format.
            Object loader = loader(activity, network, i, format, bannerSize, logService, logSessionId);
            if (loader instanceof AdNetworkPriceLoader) {
                ((AdNetworkPriceLoader) loader).load(zone, (adLoader, adInfo) -> {
                    bids.add(new Bid(network, adLoader, adInfo));
                    priced.run();
                }, error -> {
                    Log.w(TAG, format + ": " + network.getName() + " failed: " + error);
                    lastError[0] = error;
                    priced.run();
                });
            } else {
                // Anything that is not a price loader is treated as a BaseAdNetworkAdLoader. Its
                // bid is the fixed AdInfo built in loader() from the configured eCPM, added at
                // once.
                BaseAdNetworkAdLoader adLoader = (BaseAdNetworkAdLoader) loader;
                bids.add(new Bid(network, adLoader, adLoader.getAdInfo()));
                priced.run();
            }
        }
        // This run releases the extra count from the initial value.
        priced.run();
    }

    /**
     * Bids are tried in turn by recursion: bids[next] loads, and on failure the call moves to next
     * + 1, carrying that failure's message.
     */
    private static void load(List<Bid> bids, int next, String zone, String lastError,
                             AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        // This check also covers an empty list. In that case the caller gets the last pricing
        // error or the no-network message.
        if (next == bids.size()) {
            errorListener.onError(lastError);
            return;
        }
        Bid bid = bids.get(next);
        bid.adLoader.load(zone, (displayable, adInfo) -> {
            // Only bids ranked below the winner are told they lost; those above it have already
            // failed. For example, with A 2.0, B 1.5 and C 1.0, if A fails and B loads, only C
            // gets notifyLose.
            for (Bid lost : bids.subList(next + 1, bids.size())) {
                lost.adLoader.notifyLose();
            }
            // The logged format and price come from the AdInfo the loader hands back on success,
            // not from bid.adInfo.
            Log.i(TAG, adInfo.getAdFormat() + ": " + bid.network.getName() + " served at " + adInfo.getPrice());
            successListener.onSuccess(displayable, adInfo);
        }, error -> {
            Log.w(TAG, bid.adInfo.getAdFormat() + ": " + bid.network.getName() + " failed: " + error);
            // This error replaces the earlier message, so when every bid fails the caller sees the
            // last network's error.
            load(bids, next + 1, zone, error, successListener, errorListener);
        });
    }

    /**
     * The network's price loader where it bids for the format, else its ad loader.
     */
    private static Object loader(Activity activity, AdNetworkConfig network, int index, AdFormat format, BannerSize size,
                                 LogService log, String session) {
        // The lookup gives null for a name not in INITIALIZATIONS. Such a name also has no case
        // below, so it reaches the default and throws.
        AdNetworkInitialization init = INITIALIZATIONS.get(network.getName());
        // Only the ad loaders use this AdInfo. Price loaders receive the format and report their
        // own price instead.
        AdInfo adInfo = new AdInfo(format, BaseAdNetworkFormatFactory.getDefaultPrice(network.getEcpm()));
        // The key joins the network name, matched case-sensitively, with the format's enum name,
        // for example "bigo BANNER".
        switch (network.getName() + " " + format) {
            case "applovin BANNER":
                return new AppLovinBannerAdLoader(init, activity, log, session, network, index, adInfo, size);
            case "applovin INTERSTITIAL":
                return new AppLovinInterstitialAdLoader(init, activity, log, session, network, index, adInfo);
            case "applovin REWARDED":
                return new AppLovinRewardedAdLoader(init, activity, log, session, network, index, adInfo);
            case "bigo BANNER":
                return new BigoBannerPriceLoader(init, activity, log, session, network, index, format, size);
            case "bigo INTERSTITIAL":
                return new BigoInterstitialPriceLoader(init, activity, log, session, network, index, format);
            case "bigo REWARDED":
                return new BigoRewardedPriceLoader(init, activity, log, session, network, index, format);
            case "google REWARDED":
                return new GoogleRewardedAdLoader(init, activity, log, session, network, index, adInfo);
            case "mintegral BANNER":
                return new MintegralBannerPriceLoader(init, activity, log, session, network, index, format, size);
            case "mintegral INTERSTITIAL":
                return new MintegralInterstitialAdLoader(init, activity, log, session, network, index, adInfo);
            case "pangle BANNER":
                return new PangleBannerPriceLoader(init, activity, log, session, network, index, format, size);
            case "pangle INTERSTITIAL":
                return new PangleInterstitialPriceLoader(init, activity, log, session, network, index, format);
            case "pangle REWARDED":
                return new PangleRewardedPriceLoader(init, activity, log, session, network, index, format);
            case "solrivia BANNER":
                return new SolriviaBannerPriceLoader(init, activity, log, session, network, index, format, size);
            case "solrivia INTERSTITIAL":
                return new SolriviaInterstitialPriceLoader(init, activity, log, session, network, index, format);
            case "solrivia REWARDED":
                return new SolriviaRewardedPriceLoader(init, activity, log, session, network, index, format);
            case "startapp BANNER":
                return new StartAppBannerLoader(init, activity, log, session, network, index, adInfo, size);
            // StartApp's rewarded slot uses the interstitial loader as well.
            case "startapp INTERSTITIAL":
            case "startapp REWARDED":
                return new StartAppInterstitialAdLoader(init, activity, log, session, network, index, adInfo);
            // Any pair not listed, such as "google BANNER", throws. The exception is raised inside
            // the posted auction and is not passed to errorListener.
            default:
                throw new IllegalArgumentException("no loader for " + network.getName() + " " + format);
        }
    }
}
