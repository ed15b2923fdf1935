/*
 * Forwards game, ad, purchase and progress events to three analytics SDKs (AppMetrica, Firebase
 * Analytics and Adjust), and keeps per-install counters and flags in RemoteSettings so that
 * milestone and one-shot events fire once. The constructor activates the SDKs, derives a stored
 * user id and a variant label, and sets install and day-one flags. Adjust stays disabled until
 * startTracking enables it and sends those flags. resume restores the counters from storage and
 * starts a one-second ticker thread that advances play time; pause stops that thread and writes
 * the counters back, so resume must run before each pause. Most callbacks attach the current play
 * minute as a "time" parameter, and the revenue paths share atomic totals that are checked against
 * fixed thresholds.
 */
package org.valrevo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.badlogic.gdx.math.MathUtils;
import com.google.common.util.concurrent.AtomicDouble;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.ExternalAttributions;
import io.appmetrica.analytics.Revenue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

/**
 * Implements the menu's analytics callback. The instance holds mutable counters that are written
 * both by callers and by the ticker thread, which is why most of them are atomics.
 */
public class Analytics implements Menu.AnalyticsCallback {
    /**
     * Keys under which counters, flags and ids live in RemoteSettings. Every read supplies a
     * default, so renaming a key makes existing installs start again from that default.
     */
    private static final String SETTINGS_AD_IMPRESSIONS_COUNT = "ad_impressions_count";
    private static final String SETTINGS_AD_REVENUE = "ad_revenue";
    private static final String SETTINGS_AD_RW_IMPRESSIONS_COUNT = "ad_rw_impressions_count";
    private static final String SETTINGS_AIRDROP_NEW_COUNT = "ad_airdrop_new_count";
    private static final String SETTINGS_AIRDROP_USED_COUNT = "ad_airdrop_used_count";
    private static final String SETTINGS_ANIMALS_COUNT = "ad_animals_count";
    private static final String SETTINGS_ATTRIBUTION_NETWORK = "attribution_network";
    private static final String SETTINGS_GLOBAL_LEVEL = "game_level";
    private static final String SETTINGS_PLAY_TIME_SECOND = "play_time_second";
    private static final String SETTINGS_QUEST_COUNT = "quest_count";
    private static final String SETTINGS_REWARD_WATCH_COUNT = "reward_watch_count";
    private static final String SETTINGS_TAP_COUNT = "ad_tap_count";
    private static final String SETTINGS_TIME_FIRST_START = "time_first_start";
    private static final String SETTINGS_TOTAL_REVENUE = "total_revenue";
    private static final String SETTINGS_TOTAL_REWARD_WATCH_COUNT = "reward_watch_count_total";
    /**
     * The four usd_* keys mark that the first-crossing event for a running-total threshold was
     * already sent; they are loaded into the m_usd* flags at construction.
     */
    private static final String SETTINGS_USD_0_5_SEND = "usd_0_5_send";
    private static final String SETTINGS_USD_1_5_SEND = "usd_1_5_send";
    private static final String SETTINGS_USD_1_SEND = "usd_1_send";
    private static final String SETTINGS_USD_2_SEND = "usd_2_send";
    private static final String SETTINGS_USER_ID = "user_id";
    private final static String TAG = "Analytics";

    /**
     * Assigned once in the constructor; every Firebase log call goes through it.
     */
    private FirebaseAnalytics m_firebaseAnalytics;
    /**
     * Null until resume creates it and set back to null by pause, so pause dereferences it and
     * needs a resume first.
     */
    private BackgroundWorkThread m_backgroundWorkThread;

    /**
     * Whole minutes of play, derived from m_playTimeSeconds / 60 by process and resume; getTimeStr
     * and getTime read it, and it is the "time" value sent with most events.
     */
    private AtomicInteger m_playTimeMinute = new AtomicInteger();
    /**
     * Total play seconds across sessions: restored in resume, incremented once per tick by the
     * ticker thread, and saved in pause.
     */
    private AtomicInteger m_playTimeSeconds = new AtomicInteger();

    /**
     * Counts every fbAdRevenue call, banners included; exact values of this count select the
     * impression milestone events.
     */
    private final AtomicInteger m_adImpressionsCount = new AtomicInteger();
    /**
     * Running revenue total in billionths of a unit, kept as a long so that concurrent additions
     * stay exact; for example 0.0123 adds 12,300,000.
     */
    private final AtomicLong m_totalRevenuePart = new AtomicLong();

    /**
     * Whether the first-crossing event for each running-total threshold was already sent; each
     * flag is set in memory and persisted at the same moment it first turns true.
     */
    private boolean m_usd0_5Send = RemoteSettings.getBoolean(SETTINGS_USD_0_5_SEND, false);
    private boolean m_usd1_5Send = RemoteSettings.getBoolean(SETTINGS_USD_1_5_SEND, false);
    private boolean m_usd1Send = RemoteSettings.getBoolean(SETTINGS_USD_1_SEND, false);
    private boolean m_usd2Send = RemoteSettings.getBoolean(SETTINGS_USD_2_SEND, false);

    /**
     * Running ad revenue in dollars, used for the Adjust revenue milestones and the
     * revenue-per-impression ratio; it is saved as a float in pause and read back in resume.
     */
    private final AtomicDouble m_adRevenue = new AtomicDouble();
    /**
     * Reward-video finish count, sent as "total" in the rv_finish event.
     */
    private final AtomicInteger m_adRwImpressionsCount = new AtomicInteger();
    /**
     * Airdrop counters, sent as "total_amount"; new airdrops add the reported count and used
     * airdrops add one.
     */
    private final AtomicInteger m_counterAirdropNew = new AtomicInteger();
    private final AtomicInteger m_counterAirdropUsed = new AtomicInteger();
    /**
     * Animal and tap counters; fbCounterEvent reports them only on every 5th and every 50th
     * increment.
     */
    private final AtomicInteger m_counterAnimals = new AtomicInteger();
    private final AtomicInteger m_counterTap = new AtomicInteger();

    /**
     * Skus reported as shown offers and held in memory only; fbPurchase removes a sku to report
     * the offer as purchased, so each showing yields at most one offer purchase report.
     */
    private final Set<String> m_arrOffers = new HashSet<>();

    /**
     * Latest attribution network, restored from storage (default "none") and replaced by the
     * Adjust attribution listener.
     */
    private String m_attributionNetwork = RemoteSettings.getString(SETTINGS_ATTRIBUTION_NETWORK, "none");
    /**
     * Count of fbProgress calls, persisted on each call; it is sent as "level" by the reward and
     * purchase events.
     */
    private AtomicInteger m_level = new AtomicInteger(RemoteSettings.getInteger(SETTINGS_GLOBAL_LEVEL, 0));
    /**
     * Number of completed quests, persisted each time fbQuest sees the status "completed".
     */
    private AtomicInteger m_questCount = new AtomicInteger(RemoteSettings.getInteger(SETTINGS_QUEST_COUNT, 0));

    /**
     * Stored per-install id; see the constructor for how its bits are built.
     */
    private final long m_userId;
    private final String m_userIdStr;
    /**
     * Variant number taken from the remote config, with its label sent as "version" on most Adjust
     * events.
     */
    private final int m_variant;
    private final String m_variantStr;

    /**
     * Set by the constructor and consumed once by startTracking, which clears each flag after
     * sending its Adjust event.
     */
    private boolean m_sendInstall;
    private boolean m_sendDayOne;

    /**
     * Activates AppMetrica, Firebase and Adjust, creates the per-install id and first-start time
     * on first run, and decides which install and day-one events startTracking should send.
     * defTracker and store are tested with isEmpty, so neither may be null.
     */
    public Analytics(Context context, String appMetricaKey, String defTracker, final String store) {
        // Current wall-clock time in milliseconds; it is used for the first-start time, the low
        // bits of the user id and the day-one check.
        long t = Calendar.getInstance().getTime().getTime();

        boolean isFirstStart = false;
        // The first-start time is written only when it is missing, so isFirstStart is true only in
        // the run that creates it.
        if(!RemoteSettings.contains(SETTINGS_TIME_FIRST_START)) {
            RemoteSettings.putLong(SETTINGS_TIME_FIRST_START, t);
            isFirstStart = true;
        }

        if(!RemoteSettings.contains(SETTINGS_USER_ID)) {
            // High 16 bits come from MathUtils.random() * 65535, which gives 0..65534, and low 48
            // bits from the millisecond clock. For example, random 0.5 gives 32767 (0x7FFF), and t
            // = 0x0123456789AB gives the id 0x7FFF0123456789AB.
            RemoteSettings.putLong(SETTINGS_USER_ID, (long)(MathUtils.random() * 65535.0f) << 48 | (t & 0xffffffffffffL));
        }

        // Read back from storage so that every later run reuses the id created on the first run
        // instead of making a new one.
        m_userId = RemoteSettings.getLong(SETTINGS_USER_ID, 0);
        // Uppercase hex without padding, so 0x7FFF0123456789AB becomes "7FFF0123456789AB", and a
        // zero random part yields a shorter string.
        m_userIdStr = String.format(Locale.ENGLISH, "%X", m_userId);

        // The config default 99999 lies outside 0..13, so a missing value ends in the "unknown"
        // label.
        m_variant = (int) Customization.getConfig().getLong("variant_value", 99999);
        // Maps the numbers 0 to 13 to the labels variant_a to variant_n; any other number,
        // negative values included, falls to "unknown".
        switch(m_variant) {
            case 0: m_variantStr = "variant_a"; break;
            case 1: m_variantStr = "variant_b"; break;
            case 2: m_variantStr = "variant_c"; break;
            case 3: m_variantStr = "variant_d"; break;
            case 4: m_variantStr = "variant_e"; break;
            case 5: m_variantStr = "variant_f"; break;
            case 6: m_variantStr = "variant_g"; break;
            case 7: m_variantStr = "variant_h"; break;
            case 8: m_variantStr = "variant_i"; break;
            case 9: m_variantStr = "variant_j"; break;
            case 10: m_variantStr = "variant_k"; break;
            case 11: m_variantStr = "variant_l"; break;
            case 12: m_variantStr = "variant_m"; break;
            case 13: m_variantStr = "variant_n"; break;
            default: m_variantStr = "unknown"; break;
        }

        Logger.log(TAG, "version=" + m_variantStr);

        // ------------------- appmetrica START -------------------
        AppMetricaConfig.Builder configBuilder = AppMetricaConfig.newConfigBuilder(appMetricaKey);
        // AppMetrica library logging is turned on only when a Logger instance exists.
        if(Logger.get()!=null) {
            configBuilder.withLogs();
        }

        // Activated with the application context rather than the passed context.
        AppMetrica.activate(context.getApplicationContext(), configBuilder.build());
        // ------------------- appmetrica END -------------------


        m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // ------------------- Adjust START -------------------

        final AdjustConfig adjustConfig = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Runs whenever Adjust reports attribution. It forwards the attribution to AppMetrica,
        // persists the network name and reports an "attribution" event carrying the current play
        // minute.
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override public void onAttributionChanged(AdjustAttribution attribution) {
                AppMetrica.reportExternalAttribution(ExternalAttributions.adjust(attribution));

                Map<String,Object> params = new HashMap<>();
                params.put("time", getTimeStr());

                // With a null attribution the network is stored as the literal string "null" and
                // no trackerName is sent.
                if(attribution!=null) {
                    params.put("network", attribution.network);
                    params.put("trackerName", attribution.trackerName);
                    m_attributionNetwork = attribution.network;
                } else {
                    m_attributionNetwork = "null";
                    params.put("network", m_attributionNetwork);
                }

                // Persisted so that a later construction starts from this network rather than
                // "none".
                RemoteSettings.putString(SETTINGS_ATTRIBUTION_NETWORK, m_attributionNetwork);

                yaEvent("attribution", params);
            }
        });

        // A default tracker is set only for a non-empty value, so an empty string leaves the
        // Adjust config untouched.
        if(!defTracker.isEmpty()) {
            adjustConfig.setDefaultTracker(defTracker);
        }

        // The SDK is initialised and then disabled at once; it stays disabled until startTracking
        // calls Adjust.enable.
        Adjust.initSdk(adjustConfig);
        Adjust.disable();

        // Only the run that recorded the first start sets the install flag, so if startTracking is
        // not called in that run, later runs do not set it again.
        if(isFirstStart) {
            m_sendInstall = true; // install
        }

        long time_first_start = RemoteSettings.getLong(SETTINGS_TIME_FIRST_START, 0);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. The flag is set on every launch at least one day
        // after the first start, and adjustOneShot in startTracking keeps the event to a single
        // send.
        if(time_first_start>0 && (t - time_first_start) >= 24 /*hours*/ * 60 /*min*/ * 60 /*sec*/ * 1000) {
            m_sendDayOne = true;
        }

        String testName = Customization.getConfig().getString("test_name", "");
        String groupName = Customization.getConfig().getString("group_name", "");
        // The test event is sent when either the test name or the group name is non-empty, and
        // both values are included even if one of them is empty.
        if(!testName.isEmpty() || !groupName.isEmpty()) {
            Map<String,Object> param = new HashMap<>();
            param.put("name", testName);
            param.put("group", groupName);
            yaEvent("firebase_Test", param);
        }

        // send other store name
        if(!store.isEmpty()) {
            // The one-shot key includes the store name, so each distinct store value is reported
            // once per install.
            yaEventOneShot("other_store", "store", store);
        }
    }

    /**
     * Enables Adjust, sends the pending install and day-one events, then grants all four Firebase
     * consent types. The install and day-one events are tracked after Adjust.enable runs.
     */
    @Override public void startTracking() {
        Logger.log(TAG, "startTracking");
        Adjust.enable();

        if(m_sendInstall) {
            m_sendInstall = false;
            // Tracked directly and not through adjustOneShot; only clearing m_sendInstall stops a
            // repeat within the same instance.
            Adjust.trackEvent(new AdjustEvent("jvzpfa")); // install
        }

        if(m_sendDayOne) {
            m_sendDayOne = false;
            // Goes through adjustOneShot because m_sendDayOne is set again on every launch after
            // the first day.
            adjustOneShot("v5zc0u");
        }

        // EnumMap keyed by the Firebase consent types; each of the four entries set here is
        // GRANTED.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> currentConsentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        currentConsentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        currentConsentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        currentConsentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
        currentConsentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        m_firebaseAnalytics.setConsent(currentConsentSettings);
    }

    // ------------------- Firebase -------------------
    @Override public void fbWriteLog(String name) {
        // Logs the named event with an empty parameter bundle.
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Reports a level start to Firebase, Adjust and AppMetrica; Adjust receives the level as a
     * string, and AppMetrica receives it as a number under "number".
     */
    @Override public void fbLevelStart(long level) {
        Logger.log(TAG, "fbLevelStart " + level);

        // FireBase
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.LEVEL_NAME, level);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("picm54");

        adjustEvent.addCallbackParameter("level", level+"");
        adjustEvent.addCallbackParameter("time", getTimeStr());
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("time", getTimeStr());
        paramY.put("number", level);
        yaEvent("level_start", paramY);
    }

    @Override public void fbLevelScore(long level, long score) {
        Bundle params = new Bundle();
        // Custom "level" and "score" keys are used with the standard POST_SCORE event.
        params.putLong("level", level);
        params.putLong("score", score);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
    }

    @Override public void fbSpendVC(String name, int value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        // The integer amount is widened to a double for the VALUE parameter, and the currency name
        // is always "coins".
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }

    @Override public void fbEarnVC(int value) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params);
    }

    @Override public void fbContent(String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
        // The same name fills both the content type and the item id.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override public void fbEvent(String name, String keyStr, String valueStr) {
        Bundle params = new Bundle();
        params.putString(keyStr, valueStr);
        m_firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Sends a USD-valued event under any name; the other overloads share the name but carry
     * different payloads.
     */
    @Override public void fbEvent(String name, double dp) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        m_firebaseAnalytics.logEvent(name, params);

        Logger.log(TAG, "fbEvent name=" + name + " rev=" + dp);
    }

    @Override public void fbEvent(String name) {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(name, params);
    }

    // ------------------- ya -------------------

    @Override public void yaEvent(String name) {
        // Sends an empty parameter map rather than no map.
        Map<String,Object> param = new HashMap<>();
        AppMetrica.reportEvent(name, param);
        Logger.log(TAG, "yaEvent name=" + name);
    }

    @Override public void yaEvent(String name, String keyStr, String valueStr) {
        Map<String,Object> param = new HashMap<>();
        param.put(keyStr, valueStr);
        AppMetrica.reportEvent(name, param);
        Logger.log(TAG, "yaEvent name=" + name);
    }

    /**
     * The caller's map goes to AppMetrica unchanged, and param must not be null because its size
     * is logged.
     */
    @Override public void yaEvent(String name, Map<String,Object> param) {
        AppMetrica.reportEvent(name, param);
        Logger.log(TAG, "yaEvent name=" + name + " param size=" + param.size());
    }

    @Override public void fbEventOneShot(String name) {
        // The marker is "key_" + name, the same pattern used by the single-argument yaEventOneShot
        // and by adjustOneShot, so equal strings across these helpers share one marker and the
        // first helper to run blocks the others.
        final String key = "key_" + name;
        if(!RemoteSettings.contains(key)) {
            Bundle params = new Bundle();
            m_firebaseAnalytics.logEvent(name, params);
            // The marker is written after the event is logged, so two threads that pass the
            // contains check together can both send it.
            RemoteSettings.putBoolean(key, true);
        }
    }

    @Override public void yaEventOneShot(String name) {
        final String key = "key_" + name;
        if(!RemoteSettings.contains(key)) {
            Map<String,Object> param = new HashMap<>();
            AppMetrica.reportEvent(name, param);
            Logger.log(TAG, "yaEventOneShot name=" + name + " param size=" + param.size());
            RemoteSettings.putBoolean(key, true);
        }
    }

    @Override public void yaEventOneShot(String name, String keyStr, String valueStr) {
        // Key and value are appended without separators; for example ("playtime", "time", "005")
        // gives "key_playtimetime005", so each distinct value gets its own marker.
        final String key = "key_" + name + keyStr + valueStr;
        if(!RemoteSettings.contains(key)) {
            Map<String,Object> param = new HashMap<>();
            param.put(keyStr, valueStr);
            AppMetrica.reportEvent(name, param);
            Logger.log(TAG, "yaEventOneShot name=" + name + " param=" + keyStr);
            RemoteSettings.putBoolean(key, true);
        }
    }

    @Override public void fbAdjustEventOneShot(String adjustToken) {
        adjustOneShot(adjustToken);
    }

    /**
     * Tracks an Adjust event at most once per install, using the RemoteSettings marker "key_" +
     * token.
     */
    private void adjustOneShot(String adjustToken) {
        final String key = "key_" + adjustToken;
        if(!RemoteSettings.contains(key)) {
            AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
            Adjust.trackEvent(adjustEvent);
            RemoteSettings.putBoolean(key, true);
        }
    }

    /**
     * Only the value from the first call is ever sent; later calls with a different value do
     * nothing.
     */
    @Override public void fbEventOneShot(String name, long value) {
        final String key = "key_" + name;
        if(!RemoteSettings.contains(key)) {
            Bundle params = new Bundle();
            params.putLong(FirebaseAnalytics.Param.VALUE, value);
            m_firebaseAnalytics.logEvent(name, params);
            RemoteSettings.putBoolean(key, true);
        }
    }

    /**
     * The marker ignores keyStr and valueStr, unlike yaEventOneShot, so only the first key/value
     * pair for a name is reported.
     */
    @Override public void fbEventOneShot(String name, String keyStr, String valueStr) {
        final String key = "key_" + name;
        if(!RemoteSettings.contains(key)) {
            Bundle params = new Bundle();
            params.putString(keyStr, valueStr);
            m_firebaseAnalytics.logEvent(name, params);
            RemoteSettings.putBoolean(key, true);
        }
    }

    /**
     * Logs "total_revenue" with just this call's amount; the running sum is kept separately by
     * totalRevenuePart.
     */
    private void totalRevenue(double dp, String currency) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        m_firebaseAnalytics.logEvent("total_revenue", params);
    }

    private void sendRevenue(String name, double dp, String currency) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        m_firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Adds dp to the running total and, when the config enables it, sends threshold events at 0.5,
     * 1, 1.5 and 2. The first crossing of a threshold sends the running total d, and each later
     * call past it sends only dp. Example: calls of 0.3 and then 0.25 give d = 0.55, which sends
     * total_rev_0_5_usd with 0.55; a later 0.1 gives d = 0.65 and sends 0.1.
     */
    private void totalRevenuePart(double dp) {
        // Converts to billionths with a truncating cast, so any fraction below one billionth is
        // dropped; the addition happens before the config check, so the total keeps growing while
        // sending is off.
        long prev = m_totalRevenuePart.addAndGet((long)(dp * 1000000000.0));
        double d = prev / 1000000000.0;

        // A config value of zero or below, or a missing one, turns off all threshold events for
        // this call.
        if(Customization.getConfig().getLong("send_total_rev_by_usd", 0) <= 0) {
            return;
        }

        // The thresholds are checked independently, so a jump from 0.4 to 1.2 sends the
        // first-crossing events for both 0.5 and 1 in the same call, each carrying d = 1.2.
        if(d >= 0.5) {
            if (m_usd0_5Send) {
                // Only the 0.5 threshold is also reported to AppMetrica, with the amount sent as a
                // string.
                yaEvent("total_rev_0_5_usd", "rev", dp + "");
                sendRevenue("total_rev_0_5_usd", dp, "USD");
            } else {
                m_usd0_5Send = true;
                RemoteSettings.putBoolean(SETTINGS_USD_0_5_SEND, true);
                yaEvent("total_rev_0_5_usd", "rev", d + "");
                sendRevenue("total_rev_0_5_usd", d, "USD");
            }
        }

        if(d >= 1.0) {
            if (m_usd1Send) {
                sendRevenue("total_rev_1_usd", dp, "USD");
            } else {
                m_usd1Send = true;
                RemoteSettings.putBoolean(SETTINGS_USD_1_SEND, true);
                sendRevenue("total_rev_1_usd", d, "USD");
            }
        }

        if(d >= 1.5) {
            if (m_usd1_5Send) {
                sendRevenue("total_rev_1_5_usd", dp, "USD");
            } else {
                m_usd1_5Send = true;
                RemoteSettings.putBoolean(SETTINGS_USD_1_5_SEND, true);
                sendRevenue("total_rev_1_5_usd", d, "USD");
            }
        }

        if(d >= 2.0) {
            if (m_usd2Send) {
                sendRevenue("total_rev_2_usd", dp, "USD");
            } else {
                m_usd2Send = true;
                RemoteSettings.putBoolean(SETTINGS_USD_2_SEND, true);
                sendRevenue("total_rev_2_usd", d, "USD");
            }
        }
    }

    /**
     * Reports one ad impression's revenue. It logs Firebase events (gated for banners), advances
     * the Adjust revenue and impression milestones, and sends ad revenue to both Adjust and
     * AppMetrica. type is compared with equals, so it must not be null.
     */
    @Override public void fbAdRevenue(double dp, String type, String source, String unitId, String placement) {
        final String timeStr = getTimeStr();

        long long_send_impression = Customization.getConfig().getLong("banner_send_impression", 0);
        boolean isBanner = type.equals("BANNER");

        // Non-banner formats always get all four Firebase actions below. For banners, the config
        // value works as a bit mask: 1 for AD_IMPRESSION, 2 for ad_impression_mediation, 4 for
        // total_revenue and 8 for the running total. For example, 5 enables only the first and the
        // third.
        if(!isBanner || long_send_impression > 0) {
            final String AD_PLATFORM = "applovin_max_sdk";
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, AD_PLATFORM);
            params.putString(FirebaseAnalytics.Param.AD_SOURCE, source);
            params.putString(FirebaseAnalytics.Param.AD_FORMAT, type);
            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, unitId);
            params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

            if(!isBanner || (long_send_impression & 1) != 0) {
                m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
            }

            if(!isBanner || (long_send_impression & 2) != 0) {
                m_firebaseAnalytics.logEvent("ad_impression_mediation", params);
            }

            if(!isBanner || (long_send_impression & 4) != 0) {
                totalRevenue(dp, "USD");
            }

            if(!isBanner || (long_send_impression & 8) != 0) {
                totalRevenuePart(dp);
            }
        }

        // Ad revenue is accumulated for every format, whatever the banner mask, and each threshold
        // reaching the sum fires its Adjust one-shot; a sum that jumps past several thresholds
        // fires all of them in one call.
        m_adRevenue.addAndGet(dp);
        if(m_adRevenue.get()>=0.5) adjustOneShot("cpywse"); // rev 50c
        if(m_adRevenue.get()>=1) adjustOneShot("dou20i"); // rev $1
        if(m_adRevenue.get()>=2) adjustOneShot("4hz5mi"); // rev $2
        if(m_adRevenue.get()>=4) adjustOneShot("y6kgv4"); // rev $4
        if(m_adRevenue.get()>=6) adjustOneShot("oweywc"); // rev $6
        if(m_adRevenue.get()>=7) adjustOneShot("68wwqi"); // rev $7
        if(m_adRevenue.get()>=10) adjustOneShot("juer75"); // rev $10
        if(m_adRevenue.get()>=15) adjustOneShot("n6asmb"); // rev $15

        // impressions (send only 1,5,10,20,...)
        int cnt = m_adImpressionsCount.addAndGet(1);

        int impressions = 0;
        String adiid = null;
        switch (cnt) {
            case 1: impressions = 1; adiid = "xqhhb6"; break;
            case 5: impressions = 5; adiid = "o2k6ui"; break;
            case 10: impressions = 10; adiid = "gyfg8o"; break;
            case 20: impressions = 20; adiid = "qaterk"; break;
            case 25: impressions = 25; adiid = "870hmq"; break;
            case 45: impressions = 45; adiid = "s0lg0v"; break;
            case 100: impressions = 100; adiid = "vtwit9"; break;
            case 200: impressions = 200; adiid = "bqriag"; break;
            case 500: impressions = 500; adiid = "t01gs9"; break;
        }

        if(adiid != null) {
            Adjust.trackEvent(new AdjustEvent(adiid));
            // The Firebase event name is built from the count, for example "ad_impression_45".
            m_firebaseAnalytics.logEvent("ad_impression_" + impressions, new Bundle());
        }

        // test parameter rev/impressions
        int totalImpressions = m_adImpressionsCount.get();
        if(totalImpressions>0) {
            float revImpressions = (float)(m_adRevenue.get() / totalImpressions);
            if(revImpressions>=5.0f) adjustOneShot("qy0kt5"); // rev 5$ impressions
            if(revImpressions>=15.0f) adjustOneShot("dlp5qx"); // rev 15$ impressions
            if(revImpressions>=25.0f) adjustOneShot("b2arrj"); // rev 25$ impressions
            if(revImpressions>=35.0f) adjustOneShot("p33mdx"); // rev 35$ impressions
            if(revImpressions>=45.0f) adjustOneShot("1s8g5z"); // rev 45$ impressions
            if(revImpressions>=65.0f) adjustOneShot("rmnolw"); // rev 65$ impressions
            if(revImpressions>=85.0f) adjustOneShot("e1iytd"); // rev 85$ impressions
            if(revImpressions>=100.0f) adjustOneShot("uoxeov"); // rev 100$ impressions
        }

        // Adjust receives every impression's revenue in USD; the placement is added only when it
        // is non-null.
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adjustAdRevenue.setRevenue(dp, "USD");
        adjustAdRevenue.setAdRevenueNetwork(source);
        adjustAdRevenue.setAdRevenueUnit(unitId);
        if(placement!=null) {
            adjustAdRevenue.setAdRevenuePlacement(placement);
        }
        adjustAdRevenue.addCallbackParameter("time", timeStr);
        adjustAdRevenue.addPartnerParameter("ad_format", type);
        adjustAdRevenue.addPartnerParameter("ad_unit_id", unitId);
        Adjust.trackAdRevenue(adjustAdRevenue);

        // "BANNER" and "REWARDED" map directly, and any other type string is reported to
        // AppMetrica as an interstitial.
        AdType adType = type.equals("BANNER") ? AdType.BANNER : (type.equals("REWARDED") ? AdType.REWARDED : AdType.INTERSTITIAL);
        // new BigDecimal(double) keeps the exact binary value of dp, so 0.1 arrives as
        // 0.1000000000000000055511151231257827...
        AdRevenue adRevenue = AdRevenue.newBuilder(new BigDecimal(dp), Currency.getInstance("USD"))
            .withAdNetwork(source)
            .withAdUnitId(unitId)
            .withAdType(adType)
            .build();

        AppMetrica.reportAdRevenue(adRevenue);

        Logger.log(TAG, "fbAdRevenue t=" + timeStr + " format=" + type);
    }

    /**
     * Sends the same upgrade fields to Firebase and AppMetrica; the full name is name(id)_level,
     * so "axe", "7", "3" gives "axe(7)_3".
     */
    @Override public void fbCharacterUpgrade(String id, String name, String upgradeLevel, String location) {
        String craftFullName = name + "(" + id + ")" + "_" + upgradeLevel;
        String timeStr = getTimeStr();

        Bundle params = new Bundle();
        params.putString("time", timeStr);
        params.putString("name", name);
        params.putString("level", upgradeLevel);
        params.putString("location", location);
        params.putString("id", id);
        params.putString("full_name", craftFullName);
        m_firebaseAnalytics.logEvent("character_upgrade", params);

        Map<String,Object> paramY = new HashMap<>();
        paramY.put("time", timeStr);
        paramY.put("name", name);
        paramY.put("level", upgradeLevel);
        paramY.put("location", location);
        paramY.put("id", id);
        paramY.put("full_name", craftFullName);
        yaEvent("character_upgrade", paramY);

        Logger.log(TAG, "fbCharacterUpgrade t=" + timeStr + " p=" + craftFullName);
    }

    /**
     * Each call counts as one level: m_level is incremented and persisted before sending. The
     * "level" parameter carries the room argument, not m_level. The full name is
     * building_name_room_type, for example "b1_p_3_start".
     */
    @Override public void fbProgress(String name, String room, String building, String type) {
        String craftFullName = building + "_" + name + "_" + room + "_" + type;
        String timeStr = getTimeStr();

        // The incremented value is saved at once, so the level count survives even if pause never
        // runs.
        RemoteSettings.putInteger(SETTINGS_GLOBAL_LEVEL, m_level.addAndGet(1));

        // FireBase
        Bundle params = new Bundle();
        params.putString("time", timeStr);
        params.putString("place_name", name);
        params.putString("level", room);
        params.putString("location", building);
        params.putString("status", type);
        params.putString("craft_full_name", craftFullName);
        m_firebaseAnalytics.logEvent("progress", params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("xu5f2m");

        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("place_name", name);
        adjustEvent.addCallbackParameter("level", room);
        adjustEvent.addCallbackParameter("location", building);
        adjustEvent.addCallbackParameter("status", type);
        adjustEvent.addCallbackParameter("craft_full_name", craftFullName);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("time", timeStr);
        paramY.put("place_name", name);
        paramY.put("level", room);
        paramY.put("location", building);
        paramY.put("status", type);
        paramY.put("craft_full_name", craftFullName);
        yaEvent("progress", paramY);

        Logger.log(TAG, "fbProgress t=" + timeStr + " p=" + craftFullName);
    }

    /**
     * Called by process when the play minute changes, for minutes up to 60, and carries that
     * minute as "time".
     */
    private void fbTime(int cur) {
        AdjustEvent adjustEvent = new AdjustEvent("5hdcws");

        adjustEvent.addCallbackParameter("time", cur+"");
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "fbTime " + cur);
    }

    /**
     * Reports a finished reward video to Firebase, Adjust and AppMetrica, then runs rewardFinish
     * to advance the persisted watch milestones. The "level" sent is the fbProgress count.
     */
    @Override public void fbRewardFinish(String placement, boolean stack, double dp) {
        String timeStr = getTimeStr();
        String levelStr = m_level.get() + "";

        // Firebase
        Bundle params = new Bundle();
        params.putString("level", levelStr);
        params.putString("time", timeStr);
        params.putString("placement", placement);
        params.putString("event_name", placement + " event");
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        m_firebaseAnalytics.logEvent("reward_finish", params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("13ipol");

        adjustEvent.addCallbackParameter("level", levelStr);
        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("placement", placement);
        adjustEvent.addCallbackParameter("reward_stack", stack ? "yes" : "no");
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        // Each call increments the reward-video counter, so "total" includes this video.
        paramY.put("total", m_adRwImpressionsCount.addAndGet(1));
        paramY.put("location", Customization.getCurLocation());
        paramY.put("placement", placement);
        paramY.put("time", timeStr);
        yaEvent("rv_finish", paramY);

        Logger.log(TAG, "fbRewardFinish " + timeStr);

        rewardFinish();
    }

    /**
     * Reports a finished interstitial; Firebase gets the level and revenue, and Adjust gets only
     * the time and the variant.
     */
    @Override public void fbInterstitialFinish(double dp) {
        String timeStr = getTimeStr();
        String levelStr = m_level.get() + "";

        // Firebase
        Bundle params = new Bundle();
        params.putString("level", levelStr);
        params.putString("time", timeStr);
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        m_firebaseAnalytics.logEvent("interstitial_finish", params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("8h4m3s");

        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "fbInterstitialFinish " + timeStr);
    }

    /**
     * Each loading step is reported once per install to both Firebase and AppMetrica; the marker
     * is written after both sends.
     */
    @Override public void fbLoading(String step) {
        final String key = "key_loading_" + step;
        if(!RemoteSettings.contains(key)) {
            fbEvent("loading", "step", step);
            yaEvent("loading", "loading_step", step);
            RemoteSettings.putBoolean(key, true);
            Logger.log(TAG, "fbLoading step=" + step);
        }
    }

    @Override public void fbTutorial(int step, String state) {
        String timeStr = getTimeStr();
        // Zero-padded to three digits, so 7 becomes "007" and 1234 stays "1234"; the full step
        // name then reads, for example, "007_start".
        final String stepStr = String.format(Locale.ENGLISH, "%03d", step);
        final String stepName = stepStr + "_" + state;

        // Firebase
        Bundle params = new Bundle();
        params.putString("step", stepStr);
        params.putString("step_name", state);
        params.putString("time", timeStr);

        m_firebaseAnalytics.logEvent("tutorial", params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("y1r0r2");

        adjustEvent.addCallbackParameter("step", stepStr);
        adjustEvent.addCallbackParameter("step_name", state);
        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("time", timeStr);
        paramY.put("step", stepStr);
        paramY.put("step_name", state);
        paramY.put("full_step_name", stepName);
        yaEvent("tutorial", paramY);

        Logger.log(TAG, "fbTutorial t=" + timeStr + " s=" + state + " " + stepStr);
    }

    /**
     * Reports a purchase to Firebase, Adjust and AppMetrica, first closing a shown offer with the
     * same product id. dp also feeds total_revenue and the running total checked by
     * totalRevenuePart, whatever currency is passed.
     */
    @Override public void fbPurchase(double dp, String currency, String orderInfo, String tId, String pId, String type) {
        // remove returns true only if the sku was added by an fbOffer "show" in this process, so
        // an offer purchase is reported at most once per showing.
        if(m_arrOffers.remove(pId)) {
            fbOffer(pId, OfferStatus.purch, OfferType.popup, tId);
        }

        String timeStr = getTimeStr();
        String levelStr = m_level.get() + "";

        // send Total revenue
        totalRevenue(dp, currency);
        totalRevenuePart(dp);

        // Firebase
        Bundle params = new Bundle();
        params.putString("revenue", orderInfo);
        params.putString("product_id", pId);
        params.putString("level", levelStr);
        params.putString("time", timeStr);
        params.putString("transaction_id", tId);
        params.putDouble(FirebaseAnalytics.Param.VALUE, dp);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        m_firebaseAnalytics.logEvent("pu", params);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("di8byg");

        adjustEvent.setRevenue(dp, currency);
        adjustEvent.addCallbackParameter("currency", currency);
        adjustEvent.addCallbackParameter("revenue", orderInfo);
        adjustEvent.addCallbackParameter("product_id", pId);
        adjustEvent.addCallbackParameter("sku", pId);
        adjustEvent.addCallbackParameter("transaction_id", tId);
        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("time", timeStr);
        paramY.put("currency", currency);
        paramY.put("revenue", orderInfo);
        paramY.put("product_id", pId);
        paramY.put("transaction_id", tId);
        yaEvent("purchase", paramY);

        // yandex revenue
        Revenue revenue = Revenue.newBuilder((long)(dp * 1000000), Currency.getInstance(currency))
            .withProductID(pId)
            .withPayload("{\"OrderID\":\"" + tId + "\", \"source\":\"Google Play\"}")
            .build();
        AppMetrica.reportRevenue(revenue);

        Logger.log(TAG, "fbPurchase t=" + timeStr + " dp=" + dp + " c=" + currency + " p=" + orderInfo + " pId=" + pId + " tId=" + tId);
    }

    /**
     * Logs a plain Firebase event; fbEvent(String) sends it with an empty bundle.
     */
    @Override public void fbPurchaseFailed() {
        fbEvent("purchase_not_verify");
        Logger.log(TAG, "purchase_not_verify");
    }

    /**
     * Sends a generic subscription event to every service, then a sku-specific one for prem_sub_7
     * or prem_sub_30. Firebase gets the numeric dp, and AppMetrica gets the price string.
     */
    @Override public void fbSub(double dp, String sku, String price) {
        String timeStr = getTimeStr();

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("sku", sku);
        paramY.put("time", timeStr);
        paramY.put("value", price);
        AppMetrica.reportEvent("subscription_new", paramY);

        // all
        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("time", timeStr);
        params.putDouble("value", dp);
        params.putString("currency", "USD");
        m_firebaseAnalytics.logEvent("sub_all", params);

        AdjustEvent adjustEvent = new AdjustEvent("rioed0"); // sub_all
        adjustEvent.addCallbackParameter("sku", sku);
        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjustEvent);

        // prem_sub_7
        if(sku.equals("prem_sub_7")) {
            // The same params bundle is reused, so sub_7 carries the same fields as sub_all.
            m_firebaseAnalytics.logEvent("sub_7", params);

            adjustEvent = new AdjustEvent("x89pk3");  // sub_7
            adjustEvent.addCallbackParameter("sku", sku);
            adjustEvent.addCallbackParameter("time", timeStr);
            adjustEvent.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjustEvent);
        }

        // prem_sub_30
        if(sku.equals("prem_sub_30")) {
            m_firebaseAnalytics.logEvent("sub_30", params);

            adjustEvent = new AdjustEvent("u37ei4"); // sub_30
            adjustEvent.addCallbackParameter("sku", sku);
            adjustEvent.addCallbackParameter("time", timeStr);
            adjustEvent.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjustEvent);
        }

        Logger.log(TAG, "fbSub t=" + timeStr + " pId=" + sku + " pr=" + price);
    }

    /**
     * The marker is written before sending, so this event goes at most once per install even if a
     * send fails.
     */
    @Override public void fbUniquePurchase() {
        final String uniquePurchaseStr = "key_unique_purchase";
        if(!RemoteSettings.contains(uniquePurchaseStr)) {
            RemoteSettings.putBoolean(uniquePurchaseStr, true);

            String timeStr = getTimeStr();

            // Firebase
            Bundle params = new Bundle();
            params.putString("time", timeStr);
            m_firebaseAnalytics.logEvent("unique_pu", params);

            // Adjust
            AdjustEvent adjustEvent = new AdjustEvent("www6w1");

            adjustEvent.addCallbackParameter("time", timeStr);
            adjustEvent.addCallbackParameter("version", m_variantStr);

            Adjust.trackEvent(adjustEvent);

            Logger.log(TAG, "fbUniquePurchase " + timeStr);
        }
    }

    /**
     * The two error strings go under error_type and error_code to both Firebase and Adjust.
     */
    @Override public void fbInterstitialError(String networkError, String mediationError) {
        Bundle params = new Bundle();
        params.putString("error_type", networkError);
        params.putString("error_code", mediationError);
        m_firebaseAnalytics.logEvent("interstitial_error", params);

        AdjustEvent adjustEvent = new AdjustEvent("1l9kh7");
        adjustEvent.addCallbackParameter("error_type", networkError);
        adjustEvent.addCallbackParameter("error_code", mediationError);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "fbInterstitialError");
    }

    /**
     * Same layout as fbInterstitialError, but with the reward event names and the reward token.
     */
    @Override public void fbRewardError(String networkError, String mediationError) {
        Bundle params = new Bundle();
        params.putString("error_type", networkError);
        params.putString("error_code", mediationError);
        m_firebaseAnalytics.logEvent("reward_error", params);

        AdjustEvent adjustEvent = new AdjustEvent("1y719l");
        adjustEvent.addCallbackParameter("error_type", networkError);
        adjustEvent.addCallbackParameter("error_code", mediationError);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "fbRewardError");
    }

    /**
     * Reports an offer status to Adjust and AppMetrica using the enum constant names as strings. A
     * "show" status records the sku so that fbPurchase can later report the purchase of that
     * offer.
     */
    @Override public void fbOffer(String sku, Menu.AnalyticsCallback.OfferStatus status, Menu.AnalyticsCallback.OfferType offerType, String transactionId) {
        String timeStr = getTimeStr();

        // Firebase
        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("type", offerType.name());
        params.putString("status", status.name());
        params.putString("transaction_id", transactionId);
        params.putString("time", timeStr);

        // Adjust
        AdjustEvent adjustEvent = new AdjustEvent("qktm5t");
        adjustEvent.addCallbackParameter("sku", sku);
        adjustEvent.addCallbackParameter("type", offerType.name());
        adjustEvent.addCallbackParameter("status", status.name());
        adjustEvent.addCallbackParameter("transaction_id", transactionId);
        adjustEvent.addCallbackParameter("time", timeStr);
        adjustEvent.addCallbackParameter("version", m_variantStr);

        Adjust.trackEvent(adjustEvent);

        // yandex
        if(status == Menu.AnalyticsCallback.OfferStatus.show) {
            m_arrOffers.add(sku);
        }

        Map<String,Object> paramY = new HashMap<>();
        paramY.put("sku", sku);
        paramY.put("type", offerType.name());
        paramY.put("status", status.name());
        paramY.put("transaction_id", transactionId);
        paramY.put("time", timeStr);
        AppMetrica.reportEvent("offer", paramY);

        Logger.log(TAG, "fbOffer t=" + timeStr);
    }

    /**
     * Only the status "completed" advances and persists the quest count; other statuses report the
     * current count. For example, with a count of 2, "started" gives "loc_type_2_name_started",
     * and the next "completed" gives count 3.
     */
    @Override public void fbQuest(String questId, String name, String type, String location, String status) {
        int count;
        if(status.equals("completed")) {
            count = m_questCount.addAndGet(1);
            RemoteSettings.putInteger(SETTINGS_QUEST_COUNT, count);
        } else {
            count = m_questCount.get();
        }

        String fullName = location + "_" + type + "_" + count + "_" + name + "_" + status;
        String timeStr = getTimeStr();

        Map<String, Object> params = new HashMap<>();
        params.put("number", String.valueOf(count));
        params.put("name", name);
        params.put("location", location);
        params.put("type", type);
        params.put("status", status);
        params.put("full_name", fullName);
        params.put("time", timeStr);

        yaEvent("quest", params);

        Logger.log(TAG, "quest fullName=" + fullName);
    }

    /**
     * Each full name location_number_name_type is reported once per install; the marker is written
     * before sending.
     */
    @Override public void fbQuestLocation(String number, String name, String location, String type) {
        String fullName = location + "_" + number + "_" + name + "_" + type;
        final String key = "key_quest_location_" + fullName;

        if(RemoteSettings.contains(key)) {
            return;
        }

        RemoteSettings.putBoolean(key,true);
        String timeStr = getTimeStr();

        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        params.put("name", name);
        params.put("location", location);
        params.put("status", type);
        params.put("full_name", fullName);
        params.put("time", timeStr);

        yaEvent("quest_location", params);

        Logger.log(TAG, "quest_location fullName=" + fullName);
    }

    /**
     * Reported on every call; the full name is location_type_chest_number.
     */
    @Override public void fbQuestChest(String number, String type, String location) {
        String fullName = location + "_" + type + "_chest_" + number;
        String timeStr = getTimeStr();

        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        params.put("location", location);
        params.put("type", type);
        params.put("full_name", fullName);
        params.put("time", timeStr);

        yaEvent("quest_chest", params);

        Logger.log(TAG, "quest_chest fullName=" + fullName);
    }

    @Override public void fbBoosterUsed(String fullName, String type) {
        String timeStr = getTimeStr();
        // String.valueOf is applied to whatever Customization.getCurLocation returns, so a null
        // result becomes the string "null".
        String location = String.valueOf(Customization.getCurLocation());

        // Firebase
        Bundle params = new Bundle();
        params.putString("name", fullName);
        params.putString("location", location);
        params.putString("type", type);
        params.putString("time", timeStr);
        m_firebaseAnalytics.logEvent("booster_used", params);

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("name", fullName);
        paramY.put("location", location);
        paramY.put("type", type);
        paramY.put("time", timeStr);
        yaEvent("booster_used", paramY);

        Logger.log(TAG, "booster_used fullName=" + fullName);
    }

    @Override public void fbAirdropNew(int count, String type) {
        String timeStr = getTimeStr();
        String location = String.valueOf(Customization.getCurLocation());

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("location", location);
        paramY.put("type", type);
        paramY.put("time", timeStr);
        // The counter advances by the reported count, which may be more than one, and the new
        // total is sent as a string.
        paramY.put("total_amount", String.valueOf(m_counterAirdropNew.addAndGet(count)));
        yaEvent("airdrop_new", paramY);

        Logger.log(TAG, "airdrop_new type=" + type);
    }

    @Override public void fbAirdropUsed(String type, String craftType) {
        String timeStr = getTimeStr();
        String location = String.valueOf(Customization.getCurLocation());

        // yandex
        Map<String,Object> paramY = new HashMap<>();
        paramY.put("location", location);
        paramY.put("resource_type", type);
        paramY.put("type", craftType);
        paramY.put("time", timeStr);
        paramY.put("total_amount", String.valueOf(m_counterAirdropUsed.addAndGet(1)));
        yaEvent("airdrop_used", paramY);

        Logger.log(TAG, "airdrop_used type=" + craftType + " res=" + type);
    }

    /**
     * Counts animal and tap events and reports only every 5th animal and every 50th tap; for
     * example, tap 100 is sent and tap 101 is not. Enum constants without a case leave eventName
     * null and send nothing.
     */
    @Override public void fbCounterEvent(Menu.AnalyticsCallback.CounterEvent event) {
        String timeStr = getTimeStr();
        String location = String.valueOf(Customization.getCurLocation());

        int count = 0;
        String eventName = null;
        switch (event) {
            case Animals:
                count = m_counterAnimals.addAndGet(1);
                if(count % 5 == 0) {
                    eventName = "count_animals_collected";
                }
                break;
            case Tap:
                count = m_counterTap.addAndGet(1);
                if(count % 50 == 0) {
                    eventName = "count_tap_speed_up";
                }
                break;
        }

        if(eventName!=null) {
            Map<String,Object> paramY = new HashMap<>();
            paramY.put("location", location);
            paramY.put("total_amount", String.valueOf(count));
            yaEvent(eventName, paramY);

            Logger.log(TAG, eventName + " total_amount=" + count);
        }
    }

    /**
     * Day-zero milestone sent from rewardFinish when the first-day reward count reaches 10; the
     * fbRv20d0 method below is the same for 20.
     */
    private void fbRv10d0() {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent("rv_10d0", params);

        AdjustEvent adjustEvent = new AdjustEvent("pwz3g1");
        adjustEvent.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "rv_10d0");
    }

    private void fbRv20d0() {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent("rv_20d0", params);

        AdjustEvent adjustEvent = new AdjustEvent("k5ymeh");
        adjustEvent.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, "rv_20d0");
    }

    /**
     * The Firebase event is named after the enum constant, for example "rv_10", and each constant
     * maps to its own Adjust token; the default branch is reached only by a constant without a
     * case.
     */
    private void fbRvCount(RvCount type) {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(type.name(), params);

        String adjustToken = "";
        switch (type) {
            case rv_5: adjustToken = "y2gmr7"; break;
            case rv_10: adjustToken = "q9lbel"; break;
            case rv_15: adjustToken = "wm4t4f"; break;
            case rv_20: adjustToken = "g6qxol"; break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        adjustEvent.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjustEvent);

        Logger.log(TAG, type.name());
   }

    /**
     * The play minute as a decimal string, attached as "time" to most events.
     */
    public String getTimeStr() {
        return "" + m_playTimeMinute.get();
    }

    @Override public int getTime() {
        return m_playTimeMinute.get();
    }

    @Override public int getVariant() {
        return m_variant;
    }

    @Override public long getUserId() {
        return m_userId;
    }

    @Override public String getUserIdStr() {
        return m_userIdStr;
    }

    @Override public String getVariantStr() {
        return m_variantStr;
    }

    /**
     * Advances two persisted reward-watch counters: a lifetime count with milestones at 5, 10, 15
     * and 20, and a first-day count with milestones at 10 and 20.
     */
    private void rewardFinish() {
        // --------------------------------
        int without_limit = RemoteSettings.getInteger(SETTINGS_TOTAL_REWARD_WATCH_COUNT, 0);

        // The lifetime count stops growing at 21; for example, a stored 20 becomes 21 with no
        // event, and later calls leave it at 21.
        if(without_limit < 21) {
            ++without_limit;
            RemoteSettings.putInteger(SETTINGS_TOTAL_REWARD_WATCH_COUNT, without_limit);

            switch (without_limit) {
                case 5: fbRvCount(RvCount.rv_5); break;
                case 10: fbRvCount(RvCount.rv_10); break;
                case 15: fbRvCount(RvCount.rv_15); break;
                case 20: fbRvCount(RvCount.rv_20); break;
            }
        }

        // --------------------------------
        int count_0d = RemoteSettings.getInteger(SETTINGS_REWARD_WATCH_COUNT, 0);
        // The first-day count grows only while it is below 20 and less than 86,400,000 ms have
        // passed since the stored first-start time.
        if(count_0d <20 && (Calendar.getInstance().getTime().getTime() - RemoteSettings.getLong(SETTINGS_TIME_FIRST_START, 0)) < 24 * 60 * 60 * 1000) {
            count_0d++;
            RemoteSettings.putInteger(SETTINGS_REWARD_WATCH_COUNT, count_0d);

            if(count_0d == 10) {
                fbRv10d0();
            }

            if(count_0d == 20) {
                fbRv20d0();
            }
        }
    }

    /**
     * Lifetime reward-watch milestones; the constant names double as the Firebase event names.
     */
    private enum RvCount {
        rv_5, rv_10, rv_15, rv_20
    }

    /**
     * Runs once per tick on the ticker thread. It adds a second and derives the minute; for
     * example, seconds going from 119 to 120 give minute 2, which differs from 1 and sends
     * fbTime(2). After minute 60 the minute still updates, but no Adjust event is sent.
     */
    private void process() {
        int cur = m_playTimeSeconds.addAndGet(1) / 60;
        if(m_playTimeMinute.get() != cur) {
            if(cur<=60) {
                fbTime(cur);
            }
            m_playTimeMinute.set(cur);
        }
    }


    /**
     * Stops and joins the ticker thread before reading the counters, so no tick runs while they
     * are written; then it pauses the SDK sessions and persists each counter.
     */
    public void pause(Activity activity) {
        m_backgroundWorkThread.release();
        m_backgroundWorkThread = null;

        Adjust.onPause();
        AppMetrica.pauseSession(activity);

        // The third argument is false on every write except the last, the tap count, which passes
        // true.
        RemoteSettings.putInteger(SETTINGS_PLAY_TIME_SECOND, m_playTimeSeconds.get(), false);
        RemoteSettings.putInteger(SETTINGS_AD_IMPRESSIONS_COUNT, m_adImpressionsCount.get(), false);
        RemoteSettings.putLong(SETTINGS_TOTAL_REVENUE, m_totalRevenuePart.get(), false);
        // Ad revenue is stored as a float, so the value read back in resume can differ slightly
        // from the double kept in memory.
        RemoteSettings.putFloat(SETTINGS_AD_REVENUE, (float)m_adRevenue.get(), false);
        RemoteSettings.putInteger(SETTINGS_AD_RW_IMPRESSIONS_COUNT, m_adRwImpressionsCount.get(), false);
        RemoteSettings.putInteger(SETTINGS_AIRDROP_NEW_COUNT, m_counterAirdropNew.get(), false);
        RemoteSettings.putInteger(SETTINGS_AIRDROP_USED_COUNT, m_counterAirdropUsed.get(), false);
        RemoteSettings.putInteger(SETTINGS_ANIMALS_COUNT, m_counterAnimals.get(), false);
        RemoteSettings.putInteger(SETTINGS_TAP_COUNT, m_counterTap.get(), true);

    }

    /**
     * Resumes the SDK sessions, replaces the in-memory counters with the stored ones, starts the
     * ticker and checks the play-time milestones.
     */
    public void resume(Activity activity) {
        Adjust.onResume();
        AppMetrica.resumeSession(activity);

        m_playTimeSeconds.set(RemoteSettings.getInteger(SETTINGS_PLAY_TIME_SECOND, 0));
        m_adImpressionsCount.set(RemoteSettings.getInteger(SETTINGS_AD_IMPRESSIONS_COUNT, 0));
        m_totalRevenuePart.set(RemoteSettings.getLong(SETTINGS_TOTAL_REVENUE, 0));
        m_adRevenue.set(RemoteSettings.getFloat(SETTINGS_AD_REVENUE, 0));
        m_adRwImpressionsCount.set(RemoteSettings.getInteger(SETTINGS_AD_RW_IMPRESSIONS_COUNT, 0));
        m_counterAirdropNew.set(RemoteSettings.getInteger(SETTINGS_AIRDROP_NEW_COUNT, 0));
        m_counterAirdropUsed.set(RemoteSettings.getInteger(SETTINGS_AIRDROP_USED_COUNT, 0));
        m_counterAnimals.set(RemoteSettings.getInteger(SETTINGS_ANIMALS_COUNT, 0));
        m_counterTap.set(RemoteSettings.getInteger(SETTINGS_TAP_COUNT, 0));
        // The minute is set from the restored seconds before the thread starts; otherwise the
        // first tick would see a changed minute and send fbTime for the whole accumulated time.
        m_playTimeMinute.set(m_playTimeSeconds.get() / 60);

        // Start
        m_backgroundWorkThread = new BackgroundWorkThread();

        // minutes
        if(getTime() >= 5)
        {
            adjustOneShot("es9xdt");
            final String key = "ev_playtime_005";
            // fbEventOneShot stores the marker "key_ev_playtime_005", which is separate from the
            // AppMetrica "playtime" marker.
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "005");
        }

        if(getTime() >= 10)
        {
            adjustOneShot("pxxn8s");
            final String key = "ev_playtime_010";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "010");
        }

        if(getTime() >= 20)
        {
            adjustOneShot("tioy5x");
            final String key = "ev_playtime_020";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "020");
        }

        if(getTime() >= 40)
        {
            adjustOneShot("kvk8ip");
            final String key = "ev_playtime_040";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "040");
        }

        if(getTime() >= 80)
        {
            adjustOneShot("k9xjgm");
            final String key = "ev_playtime_080";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "080");
        }

        if(getTime() >= 150)
        {
            adjustOneShot("tl4sct");
            final String key = "ev_playtime_150";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "150");
        }

        if(getTime() >= 250)
        {
            adjustOneShot("twhrc5");
            final String key = "ev_playtime_250";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "250");
        }

        if(getTime() >= 400)
        {
            adjustOneShot("al0ycb");
            final String key = "ev_playtime_400";
            fbEventOneShot(key);
            yaEventOneShot("playtime", "time", "400");
        }
    }

    public void destroy() {
    }

    /**
     * Ticker that calls process about once per second; the constructor starts it at once.
     */
    private class BackgroundWorkThread extends Thread {
        /**
         * Cleared by release and polled by run, so the loop ends within one sleep after release.
         */
        private AtomicBoolean running;

        BackgroundWorkThread() {
            this.running = new AtomicBoolean(true);
            start();
        }

        /**
         * Clears the flag and joins, retrying on interruption, so the caller blocks until run
         * returns, which takes up to about one 50 ms sleep.
         */
        public void release() {
            this.running.set(false);

            boolean retry = true;
            while(retry) {
                try {
                    join();
                    retry = false;
                } catch(InterruptedException ignored) { }
            }
        }

        /**
         * Polls every 50 ms and ticks when a second has passed. oldTime moves forward by exactly
         * one second instead of being reset, so the leftover time counts toward the next tick:
         * 1,020 ms elapsed gives one tick and leaves 20 ms. After a long stall, ticks catch up one
         * per loop.
         */
        @Override public void run() {
            long oldTime = System.nanoTime();

            while(this.running.get()) {
                // Elapsed nanoseconds are converted to whole milliseconds and compared with 1000.
                if ((System.nanoTime() - oldTime) / 1000000 >= 1000) {
                    oldTime += 1000000000;
                    process();
                }

                try {
                    sleep(50);
                } catch(InterruptedException e) {
                    // An interrupt only prints the stack trace; the loop goes on until the running
                    // flag is cleared.
                    e.printStackTrace();
                }
            }
        }
    }
}
