/*
 * Serves rewarded, interstitial and banner ads through the AppLovin MAX SDK to a game menu, and
 * gates interstitials with time, daily-count and ad-removal rules taken from remote config and
 * persisted settings. The constructor restores the saved counters, settles the ad type and starts
 * SDK initialization; initComplete then builds the main ad objects and two tiered multicall
 * controllers on the UI thread. A BackgroundWorkThread created by resume() calls process() about
 * once a second to retry loads by status, re-read config and tick the controllers. Show calls
 * compare the first loaded tier's revenue with the main ad's and pick one, while SDK callbacks
 * update statuses and queue Menu.AdsResult entries under a lock for getResult(). resume() must run
 * before pause(), because pause() releases the thread that resume() creates.
 */
package org.valrevo.utils;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

public class AdEngine implements Menu.AdsCallback {
    /**
     * Settings key for the absolute epoch-millisecond time until which ads are suppressed;
     * removeAd(int) and removeAdSet write it.
     */
    public static final String REM_AD_TIME = "RemBannerAdTime";
    public static final String LAST_AD_INTERSTITIAL_SHOW_TIME = "LastAdInterstitialShowTime";
    private static final String TAG = "AdEngine";
    /**
     * Settings key holding the first-launch time; if it is absent at construction, this is treated
     * as the first launch and a 30-minute ad-free period starts.
     */
    public static final String REMOVE_ADS_AFTER_FIRST_START = "AdRemoveFirstStartV2";
    public static final String AD_IS_ACTIVE = "AdIsActive";
    /**
     * Unit IDs used when the remote config has no mc_rv_fallback_id, mc_intr_fallback_id or
     * mc_banner_fallback_id value.
     */
    private static final String RV_FALLBACK_AD_UNIT_ID = "YOUR_RV_AD_UNIT_ID";
    private static final String INT_FALLBACK_AD_UNIT_ID = "YOUR_INTR_AD_UNIT_ID";
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Written after the first successful SDK initialization; at the next launch its presence is
     * passed to Customization.setSdkReady before the SDK reports back.
     */
    public static final String AD_SDK_READY = "AdSdkReady";
    /**
     * Holds the last applied start delay in seconds; process() compares it with the config value
     * and, when it changes, re-sets the ad-free window to that many minutes divided by 60.
     */
    public static final String INTR_START_TIME = "AdIntrStartTime";
    public static final String GAME_START_COUNTER = "GameStartCounter";

    /**
     * Start of the current 24-hour window for the interstitial and rewarded daily counters,
     * measured from the moment of reset and not by calendar day.
     */
    public static final String INTR_DAILY_COUNT_TIME = "AdIntrDailyCountTime";
    public static final String INTR_DAILY_SHOW_COUNT = "AdIntrDailyShowCount";
    public static final String RW_DAILY_SHOW_COUNT = "AdRwDailyShowCount";

    // multicall switches
    private static final String RC_INT_MULTICALL_ENABLED = "mc_intr_enabled";
    /**
     * Remote switches; a value above 0 enables the feature, and 0 or a missing value leaves it
     * off.
     */
    private static final String RC_RV_MULTICALL_ENABLED = "mc_rv_enabled";
    /**
     * When this value is 0 or below, showRewardAd and showInterstitialAd stop comparing prices and
     * prefer any ready tier over the main ad.
     */
    private static final String RC_PRICE_COMPARE_ENABLED = "mc_price_compare_enabled";

    // pass-level settings
    private static final String RC_PASS_MAX_DELAY_SEC = "mc_pass_max_delay_sec";

    // per-format settings
    private static final String RC_RV_FALLBACK_ID = "mc_rv_fallback_id";
    /**
     * Per-format config keys; the read values are in seconds and initMulticallConfigFromRemote
     * converts them to milliseconds.
     */
    private static final String RC_INT_FALLBACK_ID = "mc_intr_fallback_id";
    private static final String RC_BANNER_FALLBACK_ID = "mc_banner_fallback_id";
    /**
     * Tier lists are semicolon-separated unit IDs; the order in the list is the priority order
     * used by pickReadyTierIndex and continuePass.
     */
    private static final String RC_RV_MULTICALL_LIST = "mc_rv_tier_list";
    private static final String RC_INT_MULTICALL_LIST = "mc_intr_tier_list";
    private static final String RC_RV_PER_TIER_TIMEOUT = "mc_rv_per_tier_timeout_sec";
    private static final String RC_INT_PER_TIER_TIMEOUT = "mc_intr_per_tier_timeout_sec";
    private static final String RC_RV_TIER_COOLDOWN = "mc_rv_tier_cooldown_sec";
    private static final String RC_INT_TIER_COOLDOWN = "mc_intr_tier_cooldown_sec";

    // defaults
    private static final int MC_DEFAULT_TIER_COOLDOWN_SEC = 45;
    private static final int MC_DEFAULT_PER_TIER_TIMEOUT_SEC = 4;
    /**
     * Pass backoff factor: each failed pass doubles the wait before the next one, so 5 s becomes
     * 10 s, then 20 s, up to the pass maximum.
     */
    private static final float MC_DEFAULT_FB_MULTIPLIER = 2f;
    private static final int MC_DEFAULT_FB_INIT_DELAY_SEC = 2;
    private static final int MC_DEFAULT_FB_MAX_DELAY_SEC = 60;

    // pass throttle defaults
    private static final int MC_PASS_BASE_DELAY_SEC = 5;
    /**
     * Default cap on the pass backoff, in seconds (10 minutes), used when mc_pass_max_delay_sec is
     * missing.
     */
    private static final int MC_PASS_MAX_DELAY_SEC = 600;

    private final Activity m_activity;
    private final String m_appKey;
    /**
     * Set at the end of initComplete's UI runnable; it guards against running setup twice and
     * tells other methods that the ad objects exist.
     */
    private final AtomicBoolean m_initComplete = new AtomicBoolean(false);
    /**
     * Set once the delay requested through initEngine has run out; SDK setup completes only when
     * this flag is set and the SDK is also initialized.
     */
    private final AtomicBoolean m_initSdkReady = new AtomicBoolean(false);
    /**
     * Set at the end of the constructor; process() uses it with m_initSdkReady to start the
     * fallback timeout that forces initComplete.
     */
    private final AtomicBoolean m_initStart = new AtomicBoolean(false);

    /**
     * SDK callbacks and the multicall listeners push results here, and the menu drains them
     * through getResult(); every access holds m_locker.
     */
    private final ArrayDeque<Menu.AdsResult> m_adsResult;
    private final ReentrantLock m_locker;
    private BackgroundWorkThread m_backgroundWorkThread;
    private String m_countryCode = null;

    private MaxAdView m_bannerAd;
    private MaxRewardedAd m_rewardedAd;
    private MaxInterstitialAd m_interstitialAd;
    /**
     * Epoch milliseconds; ads are suppressed while the current time is before this value.
     */
    private long m_temporaryRemoveAdsTime;
    private long m_firstStartTime;
    private long m_interStartTime;
    private long m_interDailyCountTime;
    private int m_interDailyCount;
    private int m_rewardDailyCount;
    /**
     * When false, ads are suppressed regardless of the timer; checkShowAd and isRemovedAds both
     * read it.
     */
    private boolean adIsActive;
    /**
     * Incremented and saved on each construction, so it is at least 1 by the time checkShowAd
     * reads it.
     */
    private long gameStartCounter;
    private AdBannerPos m_adBannerPos;
    private AdType m_adType;
    /**
     * These count process() ticks (about one per second) spent in a failed or waiting status
     * before a reload is started.
     */
    private int m_rewardAdLoadCounter;
    private int m_interstitialAdLoadCounter;
    /**
     * Slow-device level from Customization. 0 makes the WaitLoad reload thresholds 0, so the
     * reload happens on the next tick; 1 gives 14 s for rewarded and 10 s for interstitial; 2
     * doubles both. Any value above 0 adds 90 s to the init delay during the first minute after
     * the first launch.
     */
    private int m_slowDevice = Customization.get().getSlowDevice();
    /**
     * Serves two purposes. Before init it counts down to -40 as a timeout that forces
     * initComplete; after init it counts down from 30 to space out config refreshes.
     */
    private int m_adTimeSetCounter = 0;

    /**
     * -1 means no init delay has been requested; a positive value is the number of process() ticks
     * left before m_initSdkReady is set.
     */
    private final AtomicInteger m_initDelay = new AtomicInteger(-1);

    /**
     * The *Last fields only remember the value logged last, so calcInterInterval logs a setting
     * again only when it changes.
     */
    private int m_interstitialInterval;
    private int m_interstitialIntervalLast;
    private int m_interDelayAfterReward;
    private int m_interDelayAfterRewardLast;
    private float m_interExtendedIntervalRate;
    private float m_interExtendedIntervalRateLast;
    private int m_interDailyCountMax;
    private int m_interDailyCountMaxLast;
    private int m_interRewardedThreshold;
    private int m_interRewardedThresholdLast;
    private int m_interRewardedThreshold0;
    private int m_interRewardedThreshold0Last;
    private int m_rewardDailyCountTarget;
    private int m_rewardDailyCountTargetLast;

    /**
     * Result code and amount of the rewarded show in progress, set before showing and echoed back
     * in the AdsResult when the user earns the reward or the display fails.
     */
    private int m_rewardAdResult;
    private double m_rewardAdAmount;

    /**
     * Counts AdFailed statuses since the last AdReady; from the second failure on, each one queues
     * an AdLoadFailed result.
     */
    private final AtomicInteger m_rewardAdStatusCounter;
    private AtomicReference<AdStatus> m_rewardAdStatus;
    private AtomicReference<AdStatus> m_interstitialAdStatus;

    private MultiCallRewarded m_rewardedMultiCall;
    private boolean m_rvMulticallEnabled;

    private MultiCallInterstitial m_interstitialMultiCall;
    private boolean m_intMulticallEnabled;

    private boolean m_priceCompDisable;

    /**
     * Multicall start countdowns: -1 means not scheduled, a positive value is the ticks left, and
     * 0 means the controller is ticked on every process() call.
     */
    private int m_mcRvStart = -1;
    private int m_mcIntrStart = -1;

    private MultiCallTimingConfig m_rvTimingConfig;
    private MultiCallTimingConfig m_intTimingConfig;

    /**
     * Reference time for the interstitial interval. It can hold a future time: after a rewarded ad
     * closes it is set to now plus the delay after a reward, which pushes the next interstitial
     * back.
     */
    private final AtomicLong m_interstitialLastShowTime;
    private FrameLayout adContainerView;

    /**
     * Runs when SDK initialization finishes: it records the country code, starts tracking, asks
     * for notification permission on the UI thread, and then tries initEngineInternal. That call
     * completes setup only if the initEngine delay has already run out; otherwise process()
     * completes it later.
     */
    AppLovinSdk.SdkInitializationListener initializationListener = new AppLovinSdk.SdkInitializationListener() {
        @Override
        public void onSdkInitialized(final AppLovinSdkConfiguration config) {
            m_countryCode = config.getCountryCode();
            Customization.getA().startTracking();
            m_activity.runOnUiThread(() -> NotifycationWorker.askNotificationPermission(m_activity));
            initEngineInternal();
            Customization.get().setSdkReady(true);
            // Written only once, so later launches know the SDK has initialized before.
            if (!RemoteSettings.contains(AD_SDK_READY))
                RemoteSettings.putBoolean(AD_SDK_READY, true);
        }
    };

    /**
     * The constructor restores persisted state, applies the remote and slow-device overrides to
     * the ad type, configures the consent flow and starts SDK initialization asynchronously; ad
     * objects are not created until initComplete.
     */
    public AdEngine(Activity activity, FrameLayout adGridBanner, FrameLayout interstitialContainer, FrameLayout adContainerView, String appKey, boolean isShift, AdBannerPos bannerPos, AdType adType) {
        m_appKey = appKey;
        m_activity = activity;
        m_adsResult = new ArrayDeque<>();
        m_locker = new ReentrantLock();
        m_countryCode = null;
        m_adTimeSetCounter = 0;

        Logger.log(TAG, "start");

        // The default of true means ads stay on unless removeAd() has saved false.
        adIsActive = RemoteSettings.getBoolean(AD_IS_ACTIVE, true);
        Logger.log(TAG, "adIsActive=" + adIsActive);

        long curTime = System.currentTimeMillis();
        // Defaulting to curTime means that with nothing stored no suppression is active.
        m_temporaryRemoveAdsTime = RemoteSettings.getLong(REM_AD_TIME, curTime);
        // First launch: the start time is saved and 30 ad-free minutes are added through
        // removeAd(30).
        if (!RemoteSettings.contains(REMOVE_ADS_AFTER_FIRST_START)) {
            RemoteSettings.putLong(REMOVE_ADS_AFTER_FIRST_START, curTime);
            m_firstStartTime = curTime;
            removeAd(30);
        } else {
            m_firstStartTime = RemoteSettings.getLong(REMOVE_ADS_AFTER_FIRST_START, curTime);
        }
        long d_time = m_temporaryRemoveAdsTime - curTime;
        if (d_time > 0) {
            Logger.log(TAG, "temporaryRemoveAdsTime=" + d_time / 1000);
        }

        m_interStartTime = RemoteSettings.getLong(INTR_START_TIME, 0);
        m_interDailyCountTime = RemoteSettings.getLong(INTR_DAILY_COUNT_TIME, 0);
        // Rolling daily window: if more than 86,400,000 ms have passed since the window started,
        // both daily counters restart at 0 and the window restarts now; otherwise the saved counts
        // are restored.
        if (curTime - m_interDailyCountTime > 24 * 3600 * 1000) {
            m_interDailyCountTime = curTime;
            RemoteSettings.putLong(INTR_DAILY_COUNT_TIME, curTime);
            m_interDailyCount = 0;
            m_rewardDailyCount = 0;
        } else {
            m_interDailyCount = RemoteSettings.getInteger(INTR_DAILY_SHOW_COUNT, 0);
            m_rewardDailyCount = RemoteSettings.getInteger(RW_DAILY_SHOW_COUNT, 0);
        }

        // Must come after m_firstStartTime is set, because the interval and reward target depend
        // on how many days have passed since the first launch.
        calcInterInterval();

        Logger.log(TAG, "interDailyCount=" + m_interDailyCount);
        Logger.log(TAG, "interStartTime=" + m_interStartTime);

        gameStartCounter = RemoteSettings.getLong(GAME_START_COUNTER, 0);
        gameStartCounter += 1;
        RemoteSettings.putLong(GAME_START_COUNTER, gameStartCounter);

        m_adBannerPos = bannerPos;
        m_adType = adType;
        m_rewardAdLoadCounter = 0;
        m_interstitialAdLoadCounter = 0;

        m_rewardAdStatusCounter = new AtomicInteger(0);
        m_rewardAdStatus = new AtomicReference<>(AdStatus.AdStop);
        m_interstitialAdStatus = new AtomicReference<>(AdStatus.AdStop);

        // A remote "AdType" index overrides the constructor argument; for example 2 selects
        // AdInterstitial. The default of 100 is out of range, so the argument is kept.
        int cfg_type = RemoteSettings.getIntegerRemote("AdType", 100);
        if (cfg_type >= 0 && cfg_type < AdType.values().length) {
            m_adType = AdType.values()[cfg_type];
        }

        this.adContainerView = adContainerView;
        // The banner container stays hidden until showBannerAd makes it visible.
        adContainerView.setVisibility(View.GONE);

        // With no saved show time the timer starts now, so the first interstitial cannot come
        // before one full interval has passed.
        m_interstitialLastShowTime = new AtomicLong(RemoteSettings.getLong(LAST_AD_INTERSTITIAL_SHOW_TIME, curTime));

        // Slow-device downgrade, applied only when the config value slow_device_ad is above 0.
        // Level 1 drops the banner from AdBannerInterstitial; levels above 1 keep rewarded ads
        // only. In both cases the interstitial timer restarts now.
        if (m_adType != AdType.AdNone && 0 < Customization.getConfig().getLong("slow_device_ad", 0)) {
            m_interstitialLastShowTime.set(curTime);
            if (m_slowDevice == 1 && m_adType == AdType.AdBannerInterstitial) {
                m_adType = AdType.AdInterstitial;
            }
            if (m_slowDevice > 1)
                m_adType = AdType.AdOnlyReward;
        }

        Logger.log(TAG, "ad type=" + m_adType);

        final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(m_appKey)
                .setMediationProvider("max")
                .setTestDeviceAdvertisingIds(new ArrayList<>(Arrays.asList(
                        "00000000-0000-0000-0000-000000000001",
                        "00000000-0000-0000-0000-000000000002",
                        "00000000-0000-0000-0000-000000000003",
                        "00000000-0000-0000-0000-000000000004",
                        "00000000-0000-0000-0000-000000000005",
                        "00000000-0000-0000-0000-000000000006"))).build();

        // Turns on the SDK's terms and privacy consent flow with the app's policy links before
        // initialization, which is when the SDK reads these settings.
        AppLovinSdk.getInstance(m_activity).getSettings().getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        AppLovinSdk.getInstance(m_activity).getSettings().getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://developer.example/privacy.html"));
        AppLovinSdk.getInstance(m_activity).getSettings().getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://developer.example/tos.html"));

        // When a logger is present, the consent flow is forced to use the GDPR geography.
        if (Logger.get() != null) {
            AppLovinSdk.getInstance(m_activity).getSettings().getTermsAndPrivacyPolicyFlowSettings()
                    .setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        }

        m_initStart.set(true);
        // Reports SDK readiness from the saved flag right away, before the asynchronous
        // initialization below finishes and sets it to true.
        Customization.get().setSdkReady(RemoteSettings.contains(AD_SDK_READY));

        AppLovinSdk.getInstance(m_activity).initialize(initConfig, initializationListener);
    }

    /**
     * No offerwall is supported; both offerwall calls report false.
     */
    @Override
    public boolean offerwallReady() {
        return false;
    }

    @Override
    public boolean showOfferwall() {
        return false;
    }

    /**
     * Recomputes the interstitial interval, the delay after a reward, the extended-interval rate
     * and the reward threshold. Each value is a config base plus a remote integer offset, and the
     * base depends on the age of the install. Example: 36 hours after the first launch with
     * intr_interval_1_v5 = 90 and IntrInterval1_v3 = -60 gives 30, which the clamp raises to 45 s.
     */
    private void calcInterInterval() {
        long curTime = System.currentTimeMillis();
        m_interDailyCountMax = (int) Customization.getConfig().getLong("intr_daily_cap_v5", 0);
        m_interstitialInterval = (int) Customization.getConfig().getLong("intr_interval_0_v5", 120);
        m_interstitialInterval += RemoteSettings.getIntegerRemote("IntrInterval0_v3", 0);
        // The branches run from the oldest install age down, so day 0 keeps the _0 values set
        // above, day 1 uses _1, day 2 uses _2, and day 3 or later uses _3.
        if (curTime - m_firstStartTime > 3 * 24 * 3600 * 1000) {
            m_interstitialInterval = (int) Customization.getConfig().getLong("intr_interval_3_v5", 60);
            m_interstitialInterval += RemoteSettings.getIntegerRemote("IntrInterval3_v3", 0);
        } else if (curTime - m_firstStartTime > 2 * 24 * 3600 * 1000) {
            m_interstitialInterval = (int) Customization.getConfig().getLong("intr_interval_2_v5", 60);
            m_interstitialInterval += RemoteSettings.getIntegerRemote("IntrInterval2_v3", 0);
        } else if (curTime - m_firstStartTime > 24 * 3600 * 1000) {
            m_interstitialInterval = (int) Customization.getConfig().getLong("intr_interval_1_v5", 90);
            m_interstitialInterval += RemoteSettings.getIntegerRemote("IntrInterval1_v3", 0);
        }
        // The interval is kept between 45 and 600 s, and the delay after a reward between 0 and
        // 600 s.
        m_interstitialInterval = MathUtils.clamp(m_interstitialInterval, 45, 600);
        m_interDelayAfterReward = (int) Customization.getConfig().getLong("intr_delay_after_rw_v5", 180);
        m_interDelayAfterReward += RemoteSettings.getIntegerRemote("IntrDelayAfterRw_v3", 0);
        m_interDelayAfterReward = MathUtils.clamp(m_interDelayAfterReward, 0, 600);

        m_interExtendedIntervalRate = Customization.getConfig().getFloat("intr_extended_interval_coef_v5", 1f);
        // The remote offset is an integer, so the float rate can only move by whole steps from
        // this source; for example 1.0 plus 1 gives 2.0.
        m_interExtendedIntervalRate += RemoteSettings.getIntegerRemote("IntrExtIntervalCoef_v3", 0);

        m_interRewardedThreshold0 = (int) Customization.getConfig().getLong("intr_rewarded_video_0_threshold_v5", 2);
        m_interRewardedThreshold0 += RemoteSettings.getIntegerRemote("IntrRWThreshold0_v3", 0);

        m_interRewardedThreshold = (int) Customization.getConfig().getLong("intr_rewarded_video_threshold_v5", 4);
        m_interRewardedThreshold += RemoteSettings.getIntegerRemote("IntrRWThreshold_v3", 0);

        // During the first 24 hours the day-0 threshold applies; after that the regular threshold
        // does. checkShowAd stretches the interval once the daily reward count reaches this
        // target.
        if (curTime - m_firstStartTime > 24 * 3600 * 1000) {
            m_rewardDailyCountTarget = m_interRewardedThreshold;
        } else
            m_rewardDailyCountTarget = m_interRewardedThreshold0;

        // The *Last fields start at 0, so the first call logs every value that is not 0.
        if (m_interstitialIntervalLast != m_interstitialInterval) {
            m_interstitialIntervalLast = m_interstitialInterval;
            Logger.log(TAG, "interstitialInterval=" + m_interstitialInterval);
        }

        if (m_interDailyCountMaxLast != m_interDailyCountMax) {
            m_interDailyCountMaxLast = m_interDailyCountMax;
            Logger.log(TAG, "interDailyCountMax=" + m_interDailyCountMax);
        }

        if (m_interDelayAfterRewardLast != m_interDelayAfterReward) {
            m_interDelayAfterRewardLast = m_interDelayAfterReward;
            Logger.log(TAG, "intr_delay_after_rw=" + m_interDelayAfterReward);
        }

        if (m_interExtendedIntervalRateLast != m_interExtendedIntervalRate) {
            m_interExtendedIntervalRateLast = m_interExtendedIntervalRate;
            Logger.log(TAG, "intr_extended_interval_coef=" + m_interExtendedIntervalRate);
        }

        if (m_interRewardedThreshold0Last != m_interRewardedThreshold0) {
            m_interRewardedThreshold0Last = m_interRewardedThreshold0;
            Logger.log(TAG, "intr_rewarded_video_0_threshold=" + m_interRewardedThreshold0);
        }

        if (m_interRewardedThresholdLast != m_interRewardedThreshold) {
            m_interRewardedThresholdLast = m_interRewardedThreshold;
            Logger.log(TAG, "intr_rewarded_video_threshold=" + m_interRewardedThreshold);
        }

        if (m_rewardDailyCountTargetLast != m_rewardDailyCountTarget) {
            m_rewardDailyCountTargetLast = m_rewardDailyCountTarget;
            Logger.log(TAG, "rewardDailyCountTarget=" + m_rewardDailyCountTarget);
        }
    }

    /**
     * Reads the multicall switches and timings and converts seconds to milliseconds. With
     * defaults, rewarded gets a 4000 ms per-tier timeout, a 45000 ms tier cooldown and a 600000 ms
     * pass cap. The switches read here can still be forced off in initComplete when a tier list is
     * empty.
     */
    private void initMulticallConfigFromRemote() {
        long mcIntEnabled = Customization.getConfig().getLong(RC_INT_MULTICALL_ENABLED, 0);
        m_intMulticallEnabled = mcIntEnabled > 0;
        long mcRvEnabled = Customization.getConfig().getLong(RC_RV_MULTICALL_ENABLED, 0);
        m_rvMulticallEnabled = mcRvEnabled > 0;

        long mcPriceCompEnabled = Customization.getConfig().getLong(RC_PRICE_COMPARE_ENABLED, 0);
        m_priceCompDisable = mcPriceCompEnabled <= 0;

        long passMaxDelaySec = Customization.getConfig().getLong(RC_PASS_MAX_DELAY_SEC, MC_PASS_MAX_DELAY_SEC);

        long rvPerTierTimeoutSec = Customization.getConfig().getLong(RC_RV_PER_TIER_TIMEOUT, MC_DEFAULT_PER_TIER_TIMEOUT_SEC);
        long rvTierCooldownSec = Customization.getConfig().getLong(RC_RV_TIER_COOLDOWN, MC_DEFAULT_TIER_COOLDOWN_SEC);

        long intPerTierTimeoutSec = Customization.getConfig().getLong(RC_INT_PER_TIER_TIMEOUT, MC_DEFAULT_PER_TIER_TIMEOUT_SEC);
        long intTierCooldownSec = Customization.getConfig().getLong(RC_INT_TIER_COOLDOWN, MC_DEFAULT_TIER_COOLDOWN_SEC);

        Logger.log(TAG, "MC RV  enabled=" + m_rvMulticallEnabled);
        Logger.log(TAG, "MC INT enabled=" + m_intMulticallEnabled);
        Logger.log(TAG, "MC priceComp enabled=" + !m_priceCompDisable);

        Logger.log(TAG, "MC passMaxDelayMs=" + passMaxDelaySec);
        Logger.log(TAG, "MC rvPerTierTimeout=" + rvPerTierTimeoutSec);
        Logger.log(TAG, "MC rvTierCooldown=" + rvTierCooldownSec);
        Logger.log(TAG, "MC intPerTierTimeout=" + intPerTierTimeoutSec);
        Logger.log(TAG, "MC intTierCooldown=" + intTierCooldownSec);

        m_rvTimingConfig = new MultiCallTimingConfig(rvPerTierTimeoutSec * 1000, rvTierCooldownSec * 1000, passMaxDelaySec * 1000);
        m_intTimingConfig = new MultiCallTimingConfig(intPerTierTimeoutSec * 1000, intTierCooldownSec * 1000, passMaxDelaySec * 1000);
    }

    /**
     * sec is the delay before setup, counted in process() ticks. On a slow device within 60 s of
     * the first launch, 90 is added, so initEngine(0) waits about 90 s. Any positive delay is
     * raised to at least 2 ticks; 0 or less completes at once if the SDK is ready.
     */
    @Override
    public void initEngine(int sec) {
        if (m_slowDevice > 0 && System.currentTimeMillis() - m_firstStartTime < 60 * 1000)
            sec += 90;
        if (sec <= 0) {
            m_initSdkReady.set(true);
            initEngineInternal();
        } else
            m_initDelay.set(java.lang.Math.max(2, sec));
    }

    /**
     * Called from the SDK listener, from initEngine and from process(); whichever of the SDK
     * callback and the delay comes second completes the setup.
     */
    private void initEngineInternal() {
        Logger.log(TAG, "initEngineInternal");
        if (m_initSdkReady.get() && AppLovinSdk.getInstance(m_activity).isInitialized()) {
            initComplete();
        }
    }

    /**
     * Utils.clearTextData is applied before splitting on ';'. Splitting an empty string gives one
     * empty element, which is why callers test element 0 for emptiness.
     */
    private String[] parseStringParam(String str) {
        return Utils.clearTextData(str).split(";");
    }

    /**
     * All setup runs on the UI thread. Runnables posted twice, from the normal path and from the
     * process() timeout, run one after the other, and the flag check at the start turns the later
     * one into a no-op.
     */
    private void initComplete() {
        m_activity.runOnUiThread(() -> {
            if (m_initComplete.get())
                return;
            Logger.log(TAG, "onInitializationComplete");

            // Rewarded starts in AdWaitLoad, so process() loads it after 14 × slow-device ticks;
            // interstitial starts in AdFailed and waits 60 ticks. If interstitials are disabled
            // the status stays AdStop and is never loaded.
            if (m_adType != AdType.AdNone)
                m_rewardAdStatus.set(AdStatus.AdWaitLoad);
            if (interstitialIsEnable()) {
                m_interstitialAdStatus.set(AdStatus.AdFailed);
            }

            // rewarded main
            String rv_id = Customization.getConfig().getString(RC_RV_FALLBACK_ID, RV_FALLBACK_AD_UNIT_ID);
            Logger.log(TAG, "MC " + RC_RV_FALLBACK_ID + "=" + rv_id);
            // Rewarded objects come from the SDK's getInstance factory for the unit ID, while
            // interstitial and banner objects are built directly; the same revenue listener is
            // attached to all of them.
            m_rewardedAd = MaxRewardedAd.getInstance(rv_id);
            m_rewardedAd.setListener(m_maxRewardedAdListener);
            m_rewardedAd.setRevenueListener(m_maxAdRevenueListener);

            // interstitial main
            String int_id = Customization.getConfig().getString(RC_INT_FALLBACK_ID, INT_FALLBACK_AD_UNIT_ID);
            Logger.log(TAG, "MC " + RC_INT_FALLBACK_ID + "=" + int_id);
            m_interstitialAd = new MaxInterstitialAd(int_id);
            m_interstitialAd.setListener(m_maxAdListener);
            m_interstitialAd.setRevenueListener(m_maxAdRevenueListener);

            // banner main
            if (bannerIsEnable()) {
                String banner_id = Customization.getConfig().getString(RC_BANNER_FALLBACK_ID, BANNER_AD_UNIT_ID);
                m_bannerAd = new MaxAdView(banner_id);
                m_bannerAd.setListener(m_maxAdViewAdListener);
                m_bannerAd.setRevenueListener(m_maxAdRevenueListener);

                // Banner height is 90 dp on tablets and 50 dp on phones, converted to pixels for
                // the layout params.
                boolean isTablet = AppLovinSdkUtils.isTablet(m_activity);
                int heightPx = AppLovinSdkUtils.dpToPx(m_activity, isTablet ? 90 : 50);

                m_bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
                m_bannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

                // The container is cleared first so a repeated setup cannot leave two banner views
                // in it.
                adContainerView.removeAllViews();
                adContainerView.addView(m_bannerAd);
            }

            // Must run before the controllers below are built, because it creates the timing
            // configs that they keep.
            initMulticallConfigFromRemote();

            // without a tier list the multicall stays off
            String[] intTierParams = parseStringParam(Customization.getConfig().getString(RC_INT_MULTICALL_LIST, ""));
            // With no tier list, a one-entry list is used and the switch is forced off, so the
            // controller still exists but onTick, hasReadyTier and showFromTier do nothing.
            if (intTierParams.length == 0 || intTierParams[0].isEmpty()) {
                intTierParams = new String[]{"123"};
                m_intMulticallEnabled = false;
            }

            String[] rvTierParams = parseStringParam(Customization.getConfig().getString(RC_RV_MULTICALL_LIST, ""));
            if (rvTierParams.length == 0 || rvTierParams[0].isEmpty()) {
                rvTierParams = new String[]{"123"};
                m_rvMulticallEnabled = false;
            }

            Logger.log(TAG, "MC intTierList=" + Arrays.toString(intTierParams));
            Logger.log(TAG, "MC rvTierList=" + Arrays.toString(rvTierParams));

            // Both controllers are created even when disabled, so after init the null checks
            // elsewhere only protect the window before this runnable has run.
            m_interstitialMultiCall = new MultiCallInterstitial(
                    m_activity,
                    m_intTimingConfig,
                    intTierParams,
                    m_intMulticallEnabled
            );
            m_rewardedMultiCall = new MultiCallRewarded(
                    m_activity,
                    m_rvTimingConfig,
                    rvTierParams,
                    m_rvMulticallEnabled
            );

            // Set last, so any thread that sees true can use the ad objects and controllers built
            // above.
            m_initComplete.set(true);
        });
    }

    /**
     * Opens the SDK mediation debugger on the UI thread, and only after setup has completed.
     */
    @Override
    public void debug() {
        if (!m_initComplete.get()) {
            Logger.log(TAG, "debug not init");
            return;
        }
        Logger.log(TAG, "debug start");
        m_activity.runOnUiThread(() -> AppLovinSdk.getInstance(m_activity).showMediationDebugger());
    }

    /**
     * True when a multicall tier holds a loaded ad or when the main rewarded ad is in AdReady.
     */
    @Override
    public boolean rewardAdReady() {
        if (m_rvMulticallEnabled && m_rewardedMultiCall != null) {
            if (m_rewardedMultiCall.hasReadyTier())
                return true;
        }

        return rewardedAdIsReady();
    }

    /**
     * Readiness here includes permission to show: before any load state is checked, checkShowAd
     * must pass the ad-removal, daily-cap and interval rules.
     */
    @Override
    public boolean interstitialAdReady() {
        if (!m_initComplete.get() || !interstitialIsEnable())
            return false;

        // показываем либо MC, либо основной
        if (!checkShowAd(true, false))
            return false;

        if (m_intMulticallEnabled && m_interstitialMultiCall != null) {
            if (m_interstitialMultiCall.hasReadyTier()) {
                return true;
            }
        }

        return m_interstitialAd.isReady();
    }

    /**
     * When multicall is on, the main ad's load price is the bar: the tier is shown if its price is
     * at least that (or if comparison is off), otherwise the main ad is shown. Example: tier 0.012
     * against main 0.008 shows the tier; tier 0.005 against main 0.008 shows the main ad. With no
     * loaded tier the price is -1 and showFromTier returns false, so the main ad is used.
     */
    @Override
    public boolean showRewardAd(int result, double amount, String placement) {
        if (m_rvMulticallEnabled && m_rewardedMultiCall != null) {
            double fbPrice = -1;

            // если нет основной -- всегда показываем
            if (rewardAdReady()) {
                fbPrice = m_rewardAdPrice;
            }

            if (m_rewardedMultiCall.getTierPrice() >= fbPrice || m_priceCompDisable) {
                if (m_rewardedMultiCall.showFromTier(result, amount, placement)) {
                    return true;
                }
            }
        }

        // иначе показываем основной
        return rewardedAdShow(result, amount, placement);
    }

    /**
     * Decides whether an ad may show now. Ads need adIsActive and an expired removal timer;
     * interstitials also need the daily cap and interval to allow it. Example: a 60 s interval, 4
     * rewards against a target of 4 and a rate of 1.5 give 90 s, and isFirstPlay doubles that to
     * 180 s.
     */
    private boolean checkShowAd(boolean isInter, boolean isFirstPlay) {
        if (gameStartCounter >= 1 && adIsActive) {
            long curTime = System.currentTimeMillis();
            if (curTime < m_temporaryRemoveAdsTime) {
                Logger.log(TAG, "checkShowAd 2 dt=" + ((m_temporaryRemoveAdsTime - curTime) / 1000));
                return false;
            }
            if (isInter) {
                // A cap of 0 or less means no daily limit; the cap only blocks once the count
                // exceeds the cap.
                if (m_interDailyCount > m_interDailyCountMax && m_interDailyCountMax > 0) {
                    Logger.log(TAG, "checkShowAd 3");
                    return false;
                }
                long timeTh = m_interstitialInterval * 1000L;
                // Compound assignment converts the float product back to long milliseconds.
                if (m_rewardDailyCount >= m_rewardDailyCountTarget)
                    timeTh *= m_interExtendedIntervalRate;
                if (isFirstPlay)
                    timeTh *= 2.0f;
                if (curTime - m_interstitialLastShowTime.get() < timeTh) {
                    Logger.log(TAG, "checkShowAd 4 d=" + ((timeTh - (curTime - m_interstitialLastShowTime.get())) / 1000));
                    return false;
                }
            }
            return true;
        }
        Logger.log(TAG, "checkShowAd 1");
        return false;
    }

    /**
     * The interstitial is shown from a tier when its price is not below the main ad's (or
     * comparison is off), otherwise from the main ad. On success the daily count goes up and the
     * interval timer restarts.
     */
    @Override
    public boolean showInterstitialAd(boolean isPlay) {
        // пока не готов, выходим
        if (!interstitialAdReady()) {
            return false;
        }

        boolean shown = false;

        if (m_intMulticallEnabled && m_interstitialMultiCall != null) {
            double fbPrice = -1;
            // если нет основной -- всегда показываем
            if (m_interstitialAdStatus.get() == AdStatus.AdReady) {
                fbPrice = m_interstitialAdPrice;
            }
            if ((m_interstitialMultiCall.getTierPrice() >= fbPrice || m_priceCompDisable) && m_interstitialMultiCall.showFromTier()) {
                shown = true;
            }
        }

        if (!shown) {
            boolean isReady = m_interstitialAd.isReady();
            Logger.log(TAG, "showInterstitialAd FallbackReady=" + isReady);
            if (isReady) {
                // The show is posted to the UI thread, so shown becomes true before the ad
                // appears; a display failure is handled later by m_maxAdListener.
                m_activity.runOnUiThread(() -> {
                    m_interstitialAd.showAd(m_activity);
                });
                shown = true;
            }
        }

        // Only the in-memory values change here; pause() writes the daily count and the show time
        // to settings.
        if (shown) {
            m_interDailyCount++;
            m_interstitialLastShowTime.set(System.currentTimeMillis());
            Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME");
        }

        return shown;
    }

    /**
     * Posts the banner load, starts auto-refresh and shows the container on the UI thread; the
     * return value reports that the rules allowed it, not that a banner loaded.
     */
    @Override
    public boolean showBannerAd() {
        Logger.log(TAG, "showBannerAd");
        if (!m_initComplete.get() || !bannerIsEnable())
            return false;
        if (checkShowAd(false, false)) {
            m_activity.runOnUiThread(() -> {
                if (m_bannerAd != null) {
                    Logger.log(TAG, "loadBanner");
                    m_bannerAd.loadAd();
                    m_bannerAd.startAutoRefresh();
                    adContainerView.setVisibility(View.VISIBLE);
                    m_bannerAd.setVisibility(View.VISIBLE);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Stops auto-refresh and hides the container; resume() restarts refresh only for a banner that
     * is still visible.
     */
    @Override
    public void hideBannerAd() {
        if (m_initComplete.get() && bannerIsEnable())
            m_activity.runOnUiThread(() -> {
                if (m_bannerAd != null) {
                    m_bannerAd.stopAutoRefresh();
                    adContainerView.setVisibility(View.GONE);
                    m_bannerAd.setVisibility(View.GONE);
                }
            });
    }

    /**
     * True while ads are permanently off or the timed removal has not expired.
     */
    @Override
    public boolean isRemovedAds() {
        return !adIsActive || System.currentTimeMillis() < m_temporaryRemoveAdsTime;
    }

    /**
     * Turns ads back on; removing the key makes the next launch fall back to the default of true.
     */
    @Override
    public void noRemoveAd() {
        Logger.log(TAG, "noRemBanerAd");

        adIsActive = true;
        if (RemoteSettings.contains(AD_IS_ACTIVE))
            RemoteSettings.remove(AD_IS_ACTIVE);
    }

    /**
     * Turns ads off permanently and hides the banner container. The stored value defaults to true
     * when absent, so false is written only when it is not already saved as false.
     */
    @Override
    public void removeAd() {
        Logger.log(TAG, "removeAd");

        adIsActive = false;
        m_activity.runOnUiThread(() -> adContainerView.setVisibility(View.GONE));
        if (adIsActive != RemoteSettings.getBoolean(AD_IS_ACTIVE, !adIsActive))
            RemoteSettings.putBoolean(AD_IS_ACTIVE, adIsActive);
    }

    /**
     * Extends the removal from whichever is later, now or the current end. Example: 10 minutes
     * left plus addMinutes = 30 ends 40 minutes from now; with the timer already expired it ends
     * 30 minutes from now.
     */
    @Override
    public void removeAd(int addMinutes) {
        long curTime = System.currentTimeMillis();
        m_temporaryRemoveAdsTime = m_temporaryRemoveAdsTime < curTime ? curTime : m_temporaryRemoveAdsTime;
        m_temporaryRemoveAdsTime += addMinutes * 60000L;
        RemoteSettings.putLong(REM_AD_TIME, m_temporaryRemoveAdsTime);

        long d_time = m_temporaryRemoveAdsTime - curTime;
        if (d_time > 0) {
            Logger.log(TAG, "temporaryRemoveAdsTime=" + d_time / 1000);
        }
    }

    /**
     * Replaces the removal end instead of extending it; 0 ends any active removal at once.
     */
    @Override
    public void removeAdSet(int addMinutes) {
        m_temporaryRemoveAdsTime = System.currentTimeMillis() + addMinutes * 60000L;
        RemoteSettings.putLong(REM_AD_TIME, m_temporaryRemoveAdsTime);
    }

    /**
     * Returns an empty string until setup has completed and the SDK has reported a country.
     */
    @Override
    public String getCountryCode() {
        if (!m_initComplete.get() || m_countryCode == null)
            return "";
        return m_countryCode;
    }

    /**
     * Returns the oldest queued result, or null when the queue is empty.
     */
    @Override
    public Menu.AdsResult getResult() {
        m_locker.lock();
        Menu.AdsResult result = m_adsResult.pollFirst();
        m_locker.unlock();
        return result;
    }

    /**
     * Restarts the interstitial interval from now without showing anything.
     */
    @Override
    public void resetInterstitialTimer() {
        m_interstitialLastShowTime.set(System.currentTimeMillis());
        Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME");
    }

    private void addResult(Menu.AdsResult result) {
        addResult(result, false);
    }

    /**
     * For results flagged as interstitial-related, a default-constructed AdsResult is queued
     * first; both are added under one lock so they stay next to each other in the queue.
     */
    private void addResult(Menu.AdsResult result, boolean isInter) {
        m_locker.lock();
        if (isInter) {
            m_adsResult.addLast(new Menu.AdsResult());
        }
        m_adsResult.addLast(result);
        m_locker.unlock();
    }

    /**
     * Needs both the tracked AdReady status and the SDK's own isReady. It stores the result and
     * amount for the reward callback, counts the reward toward the daily target and restarts the
     * interstitial timer; the timer is moved further ahead when the ad closes.
     */
    public boolean rewardedAdShow(int result, double amount, String placement) {
        if (rewardedAdIsReady())
            if (m_rewardedAd.isReady()) {
                m_rewardAdAmount = amount;
                m_rewardAdResult = result;
                m_rewardDailyCount++;

                m_activity.runOnUiThread(() -> {
                    if (placement != null && !placement.isEmpty())
                        m_rewardedAd.showAd(placement, m_activity);
                    else
                        m_rewardedAd.showAd(m_activity);
                });

                m_interstitialLastShowTime.set(System.currentTimeMillis());
                Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME");
                return true;
            }
        return false;
    }

    public boolean rewardedAdIsReady() {
        if (!m_initComplete.get())
            return false;
        return m_rewardAdStatus.get() == AdStatus.AdReady;
    }

    /**
     * Shared by the main and tier ads of every format; each paid impression's revenue, format,
     * network, unit and placement are forwarded to analytics.
     */
    MaxAdRevenueListener m_maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            final double revenue = ad.getRevenue();
            Logger.log(TAG, ad.getAdUnitId() + ": " + revenue + " " + "USD");

            Customization.getA().fbAdRevenue(
                    revenue,
                    ad.getFormat().getLabel(),
                    ad.getNetworkName(),
                    ad.getAdUnitId(),
                    ad.getPlacement());
        }
    };

    MaxRewardedAdListener m_maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            double revenue = ad.getRevenue();
            Logger.log(TAG, "rewarded: Loaded NetworkName=" + ad.getNetworkName() + " r=" + revenue);
            // The load revenue is kept as m_rewardAdPrice for comparison against multicall tiers.
            setRewardStatus(AdStatus.AdReady, revenue);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.log(TAG, "rewarded: Displayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.log(TAG, "rewarded: Hidden");
            // Closing sets AdWaitLoad so process() reloads, and moves the interstitial reference
            // time into the future. Example: a 180 s delay plus a 60 s interval means the next
            // interstitial may come 240 s after the reward closes.
            setRewardStatus(AdStatus.AdWaitLoad);
            long tLast = System.currentTimeMillis() + m_interDelayAfterReward * 1000L;
            m_interstitialLastShowTime.set(tLast);
            Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG, "rewarded: Clicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG, "rewarded: LoadFailed " + error.getMessage());
            // 204 = no fill
            if (error.getCode() == 204) {
                setRewardStatus(AdStatus.AdFailedNoFill);
            } else
                setRewardStatus(AdStatus.AdFailed);

            // sdk fb
            Customization.getA().fbRewardError("load", "" + error.getCode());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG, "rewarded: DisplayFailed");
            // A display failure reports AdFailed with the stored result code and zero amount, then
            // schedules a reload.
            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdFailed, 0.0, m_rewardAdResult));
            setRewardStatus(AdStatus.AdWaitLoad);

            // sdk fb
            Customization.getA().fbRewardError("display", "" + error.getCode());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            double revenue = ad.getRevenue();
            Logger.log(TAG, "rewarded: UserRewarded r=" + revenue);
            // Queued with the interstitial flag, so a default AdsResult comes before the AdFinish
            // entry that carries the amount, result code and revenue.
            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdFinish, m_rewardAdAmount, m_rewardAdResult, revenue), true);
        }
    };

    /**
     * Callbacks of the main interstitial; they drive m_interstitialAdStatus, which process() reads
     * to decide when to reload.
     */
    MaxAdListener m_maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            double revenue = ad.getRevenue();
            Logger.log(TAG, "interstitial: Loaded NetworkName=" + ad.getNetworkName() + " r=" + revenue);
            setInterstitialStatus(AdStatus.AdReady, revenue);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.log(TAG, "interstitial: Displayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.log(TAG, "interstitial: Hidden");
            // After closing, the status becomes AdFailedNoFill so process() reloads after 40
            // ticks, unless ads are removed by then.
            setInterstitialStatus(AdStatus.AdFailedNoFill);

            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdIntrFinish, 0.0, 0), true);
            Customization.getA().fbInterstitialFinish(ad.getRevenue());// sdk fb
            m_interstitialLastShowTime.set(System.currentTimeMillis());
            Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG, "interstitial: Clicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG, "interstitial: LoadFailed " + error.getMessage());
            // 204 = no fill
            if (error.getCode() == 204) {
                setInterstitialStatus(AdStatus.AdFailedNoFill);
            } else
                setInterstitialStatus(AdStatus.AdFailed);

            Customization.getA().fbInterstitialError("load", "" + error.getCode());// sdk fb
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG, "interstitial: DisplayFailed");
            // A display failure moves to AdWaitLoad, which reloads after 10 × slow-device ticks
            // even while ads are removed.
            setInterstitialStatus(AdStatus.AdWaitLoad);
            Customization.getA().fbInterstitialError("display", "" + error.getCode());// sdk fb
        }
    };

    /**
     * Banner callbacks only log; refresh and visibility are handled by showBannerAd, hideBannerAd,
     * pause and resume.
     */
    MaxAdViewAdListener m_maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            Logger.log(TAG, "banner: AdExpanded");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Logger.log(TAG, "banner: AdCollapsed");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.log(TAG, "banner: Loaded NetworkName=" + ad.getNetworkName());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG, "banner: Clicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG, "banner: LoadFailed " + error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG, "banner: DisplayFailed");
        }
    };

    /**
     * Runs about once a second on the background thread. Before setup completes it counts down the
     * init delay and a roughly 41-tick timeout that forces initComplete. After that it starts
     * reloads by status, refreshes config every 31 ticks, and ticks the multicall controllers once
     * their start countdowns reach 0.
     */
    private void process() {
        if (!m_initComplete.get()) {
            if (m_initDelay.get() > 0) {
                // Example: initEngine(5) sets the delay to 5, so m_initSdkReady turns true on the
                // fifth tick.
                if (m_initDelay.addAndGet(-1) == 0) {
                    m_initSdkReady.set(true);
                    initEngineInternal();
                }
            }

            if (m_initStart.get() && m_initSdkReady.get()) {
                --m_adTimeSetCounter;
                // The counter goes from 0 down to -41 before the forced setup, which runs even if
                // the SDK has not reported yet; the counter then restarts at 0.
                if (m_adTimeSetCounter < -40) {
                    initComplete();
                    m_adTimeSetCounter = 0;
                }
            }
        } else {
            // Rewarded retry waits, in ticks: 25 after an error, 10 after no fill, 14 ×
            // slow-device while waiting. Each reload also schedules the rewarded multicall start
            // and resets the interstitial counter, which delays the next interstitial reload.
            switch (m_rewardAdStatus.get()) {
                case AdFailed:
                    ++m_rewardAdLoadCounter;
                    if (m_rewardAdLoadCounter >= 25) {
                        m_rewardAdLoadCounter = 0;
                        setRewardStatus(AdStatus.AdLoading);
                        m_rewardedAd.loadAd();
                        startMcReward();
                        m_interstitialAdLoadCounter = 0;
                    }
                    break;
                case AdFailedNoFill:
                    ++m_rewardAdLoadCounter;
                    if (m_rewardAdLoadCounter >= 10) {
                        m_rewardAdLoadCounter = 0;
                        setRewardStatus(AdStatus.AdLoading);
                        m_rewardedAd.loadAd();
                        startMcReward();
                        m_interstitialAdLoadCounter = 0;
                    }
                    break;
                case AdWaitLoad:
                    ++m_rewardAdLoadCounter;
                    if (m_rewardAdLoadCounter >= 14 * m_slowDevice) {
                        m_rewardAdLoadCounter = 0;
                        setRewardStatus(AdStatus.AdLoading);
                        m_rewardedAd.loadAd();
                        startMcReward();
                        m_interstitialAdLoadCounter = 0;
                    }
                    break;
                default:
                    break;
            }

            switch (m_interstitialAdStatus.get()) {
                case AdFailed:
                    ++m_interstitialAdLoadCounter;
                    if (m_interstitialAdLoadCounter >= 60) {
                        // While ads are removed, the counter is held at the threshold, so the
                        // reload happens on the first tick after the removal ends.
                        if (isRemovedAds()) {
                            m_interstitialAdLoadCounter--;
                        } else {
                            m_interstitialAdLoadCounter = 0;
                            setInterstitialStatus(AdStatus.AdLoading);
                            m_interstitialAd.loadAd();
                            startMcIntr();
                        }
                    }
                    break;
                case AdFailedNoFill:
                    ++m_interstitialAdLoadCounter;
                    if (m_interstitialAdLoadCounter >= 40) {
                        if (isRemovedAds()) {
                            m_interstitialAdLoadCounter--;
                        } else {
                            m_interstitialAdLoadCounter = 0;
                            setInterstitialStatus(AdStatus.AdLoading);
                            m_interstitialAd.loadAd();
                            startMcIntr();
                        }
                    }
                    break;
                case AdWaitLoad:
                    ++m_interstitialAdLoadCounter;
                    if (m_interstitialAdLoadCounter >= 10 * m_slowDevice) {
                        m_interstitialAdLoadCounter = 0;
                        setInterstitialStatus(AdStatus.AdLoading);
                        m_interstitialAd.loadAd();
                        startMcIntr();
                    }
                    break;
                default:
                    break;
            }

            // The first tick after setup finds the counter below 0 and refreshes at once; after
            // that the refresh runs every 31 ticks.
            --m_adTimeSetCounter;
            if (m_adTimeSetCounter < 0) {
                m_adTimeSetCounter = 30;
                long intStartTime = Customization.getConfig().getLong("intr_start_time_v5", 0);
                int addStartTimeV2 = RemoteSettings.getIntegerRemote("IntrStartTime", 0);
                // A positive remote IntrStartTime overrides the config value. The removal window
                // is re-set only when the value differs from the stored one, so an unchanged value
                // is not applied again on each launch.
                intStartTime = addStartTimeV2 > 0 ? addStartTimeV2 : intStartTime;
                if (intStartTime != m_interStartTime) {
                    m_interStartTime = intStartTime;
                    RemoteSettings.putLong(INTR_START_TIME, m_interStartTime);
                    // Seconds are converted to whole minutes and clamped to 0–4320 (72 hours).
                    // Example: 1800 s sets ads off for 30 minutes from now.
                    int add = (int) (m_interStartTime / 60);
                    removeAdSet(MathUtils.clamp(add, 0, 72 * 60));
                }
                calcInterInterval();
            }

            // The countdowns stop at 0; from then on the matching controller is ticked on every
            // process() call.
            if (m_mcRvStart > 0)
                --m_mcRvStart;
            if (m_mcIntrStart > 0)
                --m_mcIntrStart;

            long now = System.currentTimeMillis();

            // The interstitial controller is ticked only when interstitials are enabled for the ad
            // type and ads are not removed; the rewarded controller has no such check.
            if (m_mcIntrStart == 0 && interstitialIsEnable() && !isRemovedAds() && m_interstitialMultiCall != null) {
                m_interstitialMultiCall.onTick(now);
            }

            if (m_mcRvStart == 0 && m_rewardedMultiCall != null)
                m_rewardedMultiCall.onTick(now);
        }
    }

    /**
     * Schedules the first rewarded multicall tick once, after max(per-tier timeout in seconds, 5)
     * ticks; for example a 4 s timeout gives 5. Later calls do nothing, because the countdown
     * never returns to -1.
     */
    private void startMcReward() {
        if (m_mcRvStart < 0)
            m_mcRvStart = java.lang.Math.max((int) (m_rvTimingConfig.perTierTimeoutMs / 1000), MC_PASS_BASE_DELAY_SEC);
    }

    private void startMcIntr() {
        if (m_mcIntrStart < 0)
            m_mcIntrStart = java.lang.Math.max((int) (m_intTimingConfig.perTierTimeoutMs / 1000), MC_PASS_BASE_DELAY_SEC);
    }

    private void setRewardStatus(AdStatus status) {
        setRewardStatus(status, 0);
    }

    private double m_rewardAdPrice;

    /**
     * Every status change also sets the price, and calls without a price pass 0, so
     * m_rewardAdPrice is nonzero only after a load. Two AdFailed statuses without an AdReady in
     * between start AdLoadFailed reports, and each further failure adds one more.
     */
    private void setRewardStatus(AdStatus status, double price) {
        m_rewardAdPrice = price;

        m_rewardAdStatus.set(status);
        if (status == AdStatus.AdFailed) {
            if (m_rewardAdStatusCounter.addAndGet(1) >= 2) {
                addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdLoadFailed, 0.0, 0));
            }
        } else if (status == AdStatus.AdReady) {
            m_rewardAdStatusCounter.set(0);
        }
        Logger.log(TAG, "rewarded: Status=" + status);
    }

    private double m_interstitialAdPrice;

    private void setInterstitialStatus(AdStatus status) {
        setInterstitialStatus(status, 0);
    }

    /**
     * As for rewarded, the price is kept only from a successful load and is reset to 0 on every
     * other status.
     */
    private void setInterstitialStatus(AdStatus status, double price) {
        m_interstitialAdPrice = price;

        m_interstitialAdStatus.set(status);
        Logger.log(TAG, "interstitial: Status=" + status);
    }

    /**
     * Only these two ad types allow interstitials; AdOnlyReward and AdNone leave them in AdStop.
     */
    private boolean interstitialIsEnable() {
        return m_adType == AdType.AdBannerInterstitial || m_adType == AdType.AdInterstitial;
    }

    private boolean bannerIsEnable() {
        return m_adType == AdType.AdBannerInterstitial || m_adType == AdType.AdBanner;
    }

    /**
     * Stops the tick thread, waiting up to 500 ms, then pauses banner refresh and saves the daily
     * counts and the interstitial show time. Those values change in memory without being saved
     * elsewhere, except that the tier listeners also save the show time.
     */
    public void pause() {
        m_backgroundWorkThread.release();
        m_backgroundWorkThread = null;

        m_activity.runOnUiThread(() -> {
            if (m_bannerAd != null) {
                m_bannerAd.stopAutoRefresh();
            }
        });

        RemoteSettings.putInteger(INTR_DAILY_SHOW_COUNT, m_interDailyCount, false);
        RemoteSettings.putInteger(RW_DAILY_SHOW_COUNT, m_rewardDailyCount, false);
        RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, m_interstitialLastShowTime.get());
    }

    /**
     * Starts a new tick thread (its constructor calls start()) and resumes banner refresh only if
     * the banner is still visible.
     */
    public void resume() {
        m_backgroundWorkThread = new BackgroundWorkThread();
        m_activity.runOnUiThread(() -> {
            if (m_bannerAd != null && m_bannerAd.getVisibility() == View.VISIBLE) {
                m_bannerAd.startAutoRefresh();
                m_bannerAd.loadAd();
            }
        });
    }

    public void destroy() {
    }

    /**
     * Formats allowed by each value: interstitials need AdInterstitial or AdBannerInterstitial,
     * banners need AdBanner or AdBannerInterstitial, and AdNone also keeps rewarded ads from ever
     * loading.
     */
    public enum AdType {
        AdNone,
        AdBanner,
        AdInterstitial,
        AdBannerInterstitial,
        AdOnlyReward
    }

    public enum AdBannerPos {
        AdBannerTop,
        AdBannerBottom
    }

    /**
     * process() starts reloads only from AdFailed, AdFailedNoFill and AdWaitLoad; AdLoading and
     * AdReady wait for SDK callbacks, and AdStop is never reloaded.
     */
    private enum AdStatus {
        AdLoading,
        AdReady,
        AdFailed,
        AdFailedNoFill,
        AdWaitLoad,
        AdNone,
        AdStop
    }

    /**
     * Loads ads from a priority list of unit IDs in passes. A pass tries tiers in order, one at a
     * time, each limited by the per-tier timeout and skipped while cooling down after a failure. A
     * pass ends when one tier loads; when every tier has been tried without success, the next pass
     * waits behind a doubling backoff. All state changes are synchronized on the controller, since
     * SDK callbacks and the tick thread both change it.
     */
    private abstract static class BaseMultiCallController {

        // shared fields
        protected final Activity activity;
        protected final MultiCallTimingConfig timing;
        protected final String[] adUnitIds;
        /**
         * When false, every public entry point returns early and no SDK objects are created.
         */
        protected boolean enabled;              // SDK state + RC switch

        // pass-аккаунтинг
        protected boolean passInProgress = false; // идёт ли последовательный проход по тирам
        /**
         * Index of the tier being loaded in the current pass; -1 means none.
         */
        protected int currentTierIndex = -1;      // какой тир сейчас «в работе» в пассе
        protected long currentTierLoadStartMs = 0; // когда начали грузить текущий тир в пассе

        // когда разрешено сделать следующую попытку пасса
        protected long nextPassAllowedAtMs = 0;

        // текущая задержка между пассами (базовая/экспоненциальная)
        protected long passBaseDelayMs = MC_PASS_BASE_DELAY_SEC * 1000L;
        /**
         * The base delay is 5 s; passFailed doubles the current delay up to the pass maximum, and
         * a success or a finished show resets it.
         */
        protected long passCurrentDelayMs = MC_PASS_BASE_DELAY_SEC * 1000L;

        // per-tier состояние
        protected final TierState[] tiers;

        BaseMultiCallController(
                Activity activity,
                MultiCallTimingConfig timing,
                String[] adUnitIds,
                boolean enabledAtStart
        ) {
            this.activity = activity;
            this.timing = timing;
            this.adUnitIds = adUnitIds;
            this.enabled = enabledAtStart;

            // One state entry per unit ID, at the same index as the ID and the SDK object.
            tiers = new TierState[adUnitIds.length];
            for (int i = 0; i < adUnitIds.length; i++) {
                tiers[i] = new TierState();
            }
        }

        // вызывать из общего тикера, every ~1s
        public synchronized void onTick(long nowMs) {
            // While a tier is loading, only its timeout is checked, and callbacks move the pass
            // forward otherwise. Outside a pass, a new one starts only after the backoff has run
            // out and only when no tier holds a loaded ad.
            if (!enabled) return;

            ensureSdkObjectsCreated();

            if (passInProgress && currentTierIndex >= 0) {
                if (nowMs - currentTierLoadStartMs >= timing.perTierTimeoutMs) {
                    tierLoadTimeout(nowMs, currentTierIndex);
                    continuePass(nowMs);
                }
                return;
            }

            if (!passInProgress && nowMs < nextPassAllowedAtMs) return;
            for (TierState ts : tiers) if (ts.hasLoadedAd) return;
            startNewPass(nowMs);
        }

        // --- новый пасс: всегда начинаем с первого тира ---
        private void startNewPass(long nowMs) {
            // The check below looks at tier 0 only; onTick has already returned when any tier
            // holds an ad, so the pass normally goes straight to continuePass.
            passInProgress = true;
            currentTierIndex = -1;
            currentTierLoadStartMs = 0;

            for (int i = 0; i < tiers.length; i++) {
                if (i >= 1) {
                    break;
                }
                if (tiers[i].hasLoadedAd) {
                    passSucceeded();
                    passInProgress = false;
                    return;
                }
            }
            continuePass(nowMs);
        }

        // --- продолжается пасс: ищем следующий тир, начиная после currentTierIndex ---
        private void continuePass(long nowMs) {
            // Loads the first tier after the current one that is neither cooling down nor loaded.
            // Example with three tiers: tier 0 fails, gets a 45 s cooldown and tier 1 starts
            // loading; if tiers 1 and 2 also fail, the pass fails.
            int nextIndex = currentTierIndex;

            for (int i = nextIndex + 1; i < tiers.length; i++) {
                TierState ts = tiers[i];

                if (nowMs < ts.cooldownUntilMs) continue;
                if (ts.hasLoadedAd) continue;

                currentTierIndex = i;
                currentTierLoadStartMs = nowMs;
                // loadTier returns without loading when the SDK object is missing, and then the
                // per-tier timeout moves the pass on.
                loadTier(i);
                return;
            }

            passFailed(nowMs);
        }

        // --- пасс успешен: сбрасываем задержку ---
        private void passSucceeded() {
            // Clears the backoff so the next pass may start at once.
            passCurrentDelayMs = passBaseDelayMs;
            nextPassAllowedAtMs = 0;
        }

        // --- пасс завершился без ready-тира ---
        private void passFailed(long nowMs) {
            // Schedules the next pass after the current delay, then doubles it for the pass after
            // that. Example: waits of 5, 10, 20, … 320 s, then 600 s once the cap is reached.
            passInProgress = false;
            currentTierIndex = -1;
            currentTierLoadStartMs = 0;

            nextPassAllowedAtMs = nowMs + passCurrentDelayMs;
            long nd = (long) (passCurrentDelayMs * MC_DEFAULT_FB_MULTIPLIER);
            passCurrentDelayMs = java.lang.Math.min(nd, timing.passMaxDelayMs);
        }

        // --- таймаут конкретного тира ---
        private void tierLoadTimeout(long nowMs, int tierIndex) {
            // A timed-out tier cools down like a failed one; if its load finishes later,
            // onTierLoaded still marks it loaded.
            TierState ts = tiers[tierIndex];
            ts.hasLoadedAd = false;
            ts.cooldownUntilMs = nowMs + timing.tierCooldownMs;
        }

        // ======= колбеки загрузки, зовёт адаптер =======
        public synchronized void onTierLoaded(long nowMs, double price, int tierIndex) {
            // Any tier that loads ends the pass and clears the backoff, whether or not it is the
            // tier the pass is waiting on.
            TierState ts = tiers[tierIndex];
            ts.hasLoadedAd = true;
            ts.price = price;
            ts.cooldownUntilMs = 0;

            passSucceeded();
            passInProgress = false;
            currentTierIndex = -1;
            currentTierLoadStartMs = 0;
        }

        public synchronized void onTierLoadFailed(long nowMs, int tierIndex) {
            // The pass moves on only when the failure belongs to its current tier, so a late
            // failure from a tier that already timed out does not skip the one now loading.
            TierState ts = tiers[tierIndex];
            ts.hasLoadedAd = false;
            ts.cooldownUntilMs = nowMs + timing.tierCooldownMs;

            if (passInProgress && tierIndex == currentTierIndex) continuePass(nowMs);
        }

        // ======= дисплей/закрытие полноэкранника =======
        public synchronized void onTierComplete(long nowMs, int tierIndex) {
            // Called after a tier's ad closes or fails to display; the tier is freed and the
            // backoff cleared, so the next tick starts a new pass at once.
            TierState ts = tiers[tierIndex];
            ts.hasLoadedAd = false;

            nextPassAllowedAtMs = 0;
            passCurrentDelayMs = passBaseDelayMs;

            passInProgress = false;
            currentTierIndex = -1;
            currentTierLoadStartMs = 0;
        }

        // ======= общая логика выбора готового тира (для interstitial/rewarded) =======

        // есть ли сейчас загруженный тир
        protected int pickReadyTierIndex() {
            // The lowest index wins, so list order decides which loaded tier is shown.
            synchronized (this) {
                for (int i = 0; i < tiers.length; i++) {
                    if (tiers[i].hasLoadedAd) {
                        return i;
                    }
                }
                return -1;
            }
        }

        // цена лучшего (первого загруженного) тира
        protected synchronized double tierPrice() {
            // This is the price of the first loaded tier in list order, not the highest price; -1
            // means no tier is loaded.
            for (TierState ts : tiers) {
                if (ts.hasLoadedAd) {
                    return ts.price;
                }
            }
            return -1.0;
        }

        // ======= абстрактные методы для разных форматов рекламы =======

        // создание объектов Max для всех тиров
        protected abstract void ensureSdkObjectsCreated();

        // загрузка конкретного тира (loadAd)
        protected abstract void loadTier(int index);

        // показ ready-тира (showAd)
        protected abstract void showTier(int index);

        /**
         * Each subclass implements one of the two show overloads and leaves the other empty.
         */
        protected abstract void showTier(int index, int result, double amount, String placement);
    }

    /**
     * Inner (non-static) class, so it can use the engine's reward fields, the interstitial timer,
     * addResult and the shared revenue listener.
     */
    private class MultiCallRewarded extends BaseMultiCallController {
        private final MaxRewardedAd[] rewardedTiers;

        MultiCallRewarded(Activity activity, MultiCallTimingConfig timing, String[] adUnitIds, boolean enabledAtStart) {
            super(activity, timing, adUnitIds, enabledAtStart);
            this.rewardedTiers = new MaxRewardedAd[adUnitIds.length];
        }

        @Override
        protected void ensureSdkObjectsCreated() {
            // SDK objects are created on the first enabled tick. Entries with an empty ID stay
            // null, so loadTier skips them and the pass moves on by timeout.
            for (int i = 0; i < adUnitIds.length; i++) {
                if (rewardedTiers[i] == null && adUnitIds[i] != null && !adUnitIds[i].isEmpty()) {
                    rewardedTiers[i] = MaxRewardedAd.getInstance(adUnitIds[i]);
                    rewardedTiers[i].setListener(new MultiCallRewardedListener(i));
                    rewardedTiers[i].setRevenueListener(m_maxAdRevenueListener);
                }
            }
        }

        @Override
        protected void loadTier(int index) {
            MaxRewardedAd ad = rewardedTiers[index];
            if (ad == null) return;
            Logger.log(TAG, "MC RV: load tier " + (index + 1));
            ad.loadAd();
        }

        @Override
        protected void showTier(int index, int result, double amount, String placement) {
            MaxRewardedAd ad = rewardedTiers[index];
            if (ad == null || !ad.isReady()) return;
            m_rewardAdAmount = amount;
            m_rewardAdResult = result;
            m_rewardDailyCount++;
            long tLast = System.currentTimeMillis();
            // показываем на UI-потоке
            activity.runOnUiThread(() -> {
                Logger.log(TAG, "MC RV: show tier " + (index + 1));
                if (placement != null && !placement.isEmpty()) {
                    ad.showAd(placement, m_activity);
                } else {
                    ad.showAd(m_activity);
                }
            });

            RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, tLast);
            Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME (MC RV)");
        }

        @Override
        protected void showTier(int index) {
        }

        /**
         * False while disabled, otherwise true if any tier holds a loaded ad.
         */
        public boolean hasReadyTier() {
            if (!enabled) return false;
            return pickReadyTierIndex() >= 0;
        }

        public double getTierPrice() {
            if (!enabled) return -1;
            return tierPrice();
        }

        /**
         * Checks the SDK's own isReady as well as the tier state; the tier stays marked loaded
         * until its ad closes or fails to display.
         */
        public boolean showFromTier(int result, double amount, String placement) {
            if (!enabled) return false;
            int index = pickReadyTierIndex();
            if (index < 0) return false;
            if (rewardedTiers[index] == null || !rewardedTiers[index].isReady()) return false;
            showTier(index, result, amount, placement);
            return true;
        }

        /**
         * One listener per tier, carrying that tier's index so callbacks update the right
         * TierState.
         */
        private class MultiCallRewardedListener implements MaxRewardedAdListener {
            private final int tierIndex;

            MultiCallRewardedListener(int tierIndex) {
                this.tierIndex = tierIndex;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                long now = System.currentTimeMillis();
                double r = maxAd.getRevenue();
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " loaded, net=" + maxAd.getNetworkName() + " r=" + r);
                onTierLoaded(now, r, tierIndex);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                long now = System.currentTimeMillis();
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " load failed " + maxError.getCode());
                onTierLoadFailed(now, tierIndex);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " displayed");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                double revenue = ad.getRevenue();
                Logger.log(TAG, "MC RV: user rewarded, r=" + revenue);
                // Queued the same way as the main rewarded ad: a default AdsResult first, then the
                // AdFinish entry.
                addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdFinish, m_rewardAdAmount, m_rewardAdResult, revenue), true);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " hidden");

                // Same delay after a reward as the main ad, also saved here, and then the tier is
                // freed so a new pass can start.
                long tLast = System.currentTimeMillis() + m_interDelayAfterReward * 1000L;
                m_interstitialLastShowTime.set(tLast);
                RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, tLast);
                long now = System.currentTimeMillis();
                onTierComplete(now, tierIndex);
                Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME (MC RV hidden)");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " clicked");
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // A display failure frees the tier without queuing a result for the menu, unlike
                // the main rewarded ad.
                Logger.log(TAG, "MC RV: tier " + (tierIndex + 1) + " display failed " + maxError.getCode());
                Customization.getA().fbRewardError("display_mc", "" + maxError.getCode());
                long now = System.currentTimeMillis();
                onTierComplete(now, tierIndex);
            }
        }
    }

    /**
     * Interstitial counterpart of MultiCallRewarded; showInterstitialAd updates the daily count
     * and timer after a successful show.
     */
    private class MultiCallInterstitial extends BaseMultiCallController {
        private final MaxInterstitialAd[] interstitialTiers;

        MultiCallInterstitial(Activity activity, MultiCallTimingConfig timing, String[] adUnitIds, boolean enabledAtStart) {
            super(activity, timing, adUnitIds, enabledAtStart);
            this.interstitialTiers = new MaxInterstitialAd[adUnitIds.length];
        }

        @Override
        protected void ensureSdkObjectsCreated() {
            for (int i = 0; i < adUnitIds.length; i++) {
                if (interstitialTiers[i] == null && adUnitIds[i] != null && !adUnitIds[i].isEmpty()) {
                    interstitialTiers[i] = new MaxInterstitialAd(adUnitIds[i]);
                    interstitialTiers[i].setListener(new MultiCallInterstitialListener(i));
                    interstitialTiers[i].setRevenueListener(m_maxAdRevenueListener);
                }
            }
        }

        @Override
        protected void loadTier(int index) {
            MaxInterstitialAd ad = interstitialTiers[index];
            if (ad == null) return;
            Logger.log(TAG, "MC INT: load tier " + (index + 1));
            ad.loadAd();
        }

        @Override
        protected void showTier(int index) {
            MaxInterstitialAd ad = interstitialTiers[index];
            if (ad == null || !ad.isReady()) return;
            long tLast = System.currentTimeMillis();
            activity.runOnUiThread(() -> {
                Logger.log(TAG, "MC INT: show tier " + (index + 1));
                ad.showAd(activity);
            });

            RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, tLast);
            Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME (MC INT)");
        }

        @Override
        protected void showTier(int index, int result, double amount, String placement) {
        }

        public boolean hasReadyTier() {
            if (!enabled) return false;
            return pickReadyTierIndex() >= 0;
        }

        public double getTierPrice() {
            if (!enabled) return -1;
            return tierPrice();
        }

        /**
         * Same checks as the rewarded version, without reward bookkeeping.
         */
        public boolean showFromTier() {
            if (!enabled) return false;
            int index = pickReadyTierIndex();
            if (index < 0) return false;
            if (interstitialTiers[index] == null || !interstitialTiers[index].isReady()) return false;
            showTier(index);
            return true;
        }

        private class MultiCallInterstitialListener implements MaxAdListener {
            private final int tierIndex;

            MultiCallInterstitialListener(int tierIndex) {
                this.tierIndex = tierIndex;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                long now = System.currentTimeMillis();
                double r = maxAd.getRevenue();
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " loaded, net=" + maxAd.getNetworkName() + " r=" + r);
                onTierLoaded(now, r, tierIndex);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " displayed");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " hidden");
                // Matches the main interstitial's hide handling (result, analytics, timer), and
                // also saves the time and frees the tier.
                addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdIntrFinish, 0.0, 0), true);
                Customization.getA().fbInterstitialFinish(maxAd.getRevenue());// sdk fb

                m_interstitialLastShowTime.set(System.currentTimeMillis());
                RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, System.currentTimeMillis());
                long now = System.currentTimeMillis();
                onTierComplete(now, tierIndex);
                Logger.log(TAG, "set LAST_AD_INTERSTITIAL_SHOW_TIME (MC INT hidden)");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " clicked");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                long now = System.currentTimeMillis();
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " load failed " + maxError.getCode());
                onTierLoadFailed(now, tierIndex);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Logger.log(TAG, "MC INT: tier " + (tierIndex + 1) + " display failed " + maxError.getCode());
                Customization.getA().fbInterstitialError("display_mc", "" + maxError.getCode());
                long now = System.currentTimeMillis();
                onTierComplete(now, tierIndex);
            }
        }
    }

    /**
     * Per-tier state, changed only under the controller's lock; price is the revenue reported at
     * load and is compared against the main ad's.
     */
    private static class TierState {
        boolean hasLoadedAd = false;
        long cooldownUntilMs = 0;
        double price = 0.0;
    }

    /**
     * All three values are in milliseconds; initMulticallConfigFromRemote builds one per format,
     * and both share the pass maximum.
     */
    private static class MultiCallTimingConfig {
        final long perTierTimeoutMs;
        final long tierCooldownMs;
        final long passMaxDelayMs;

        MultiCallTimingConfig(long perTierTimeoutMs, long tierCooldownMs, long passMaxDelayMs) {
            this.perTierTimeoutMs = perTierTimeoutMs;
            this.tierCooldownMs = tierCooldownMs;
            this.passMaxDelayMs = passMaxDelayMs;
        }
    }

    /**
     * Tick thread that starts itself in the constructor. It wakes every 50 ms and calls process()
     * once at least 1000 ms have passed since the last call, so ticks come roughly every 1.0–1.05
     * s plus the time process() takes.
     */
    private class BackgroundWorkThread extends Thread {
        private final AtomicBoolean running = new AtomicBoolean(true);

        BackgroundWorkThread() {
            start();
        }

        /**
         * Clears the run flag and waits up to 500 ms for the loop to exit; it waits again only if
         * interrupted, and returns after the timeout even if the thread is still inside process().
         */
        public void release() {
            running.set(false);
            boolean retry = true;
            while (retry) {
                try {
                    join(500);
                    retry = false;
                } catch (InterruptedException ignored) {
                }
            }
        }

        @Override
        public void run() {
            long st = System.nanoTime();

            while (running.get()) {
                long nst = System.nanoTime();
                // Nanoseconds are converted to milliseconds; using nanoTime keeps tick spacing
                // unaffected by wall-clock changes.
                if ((nst - st) / 1_000_000 >= 1000) {
                    process();
                    st = nst;
                }
                try {
                    sleep(50);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
