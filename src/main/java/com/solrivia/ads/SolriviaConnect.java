package com.solrivia.ads;

import android.app.Activity;
import android.content.Context;

import com.solrivia.ads.base.SdkPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * @brief This class initialises the Solrivia SDK.
 */
public class SolriviaConnect {

    /**
     * SolriviaConnect SDK version
     */
    public static final String VERSION = "3.0.9";

    /**
     * Set only by initialize and never reset.
     */
    private static boolean isInitialized = false;
    /**
     * Created on the first listener added before initialization; null until then.
     */
    private static Set<InitializationListener> initializationListeners;

    public static void initialize(final Activity context, final String sdkKey, final InitializationListener listener) {
        initialize((Context) context, sdkKey, listener);
    }

    /**
     * Initialize SolriviaConnect SDK and save sdk key in centralized data model for further usage.
     *
     * @param context  Application context
     * @param sdkKey   - sdk key
     * @param listener InitializationListener
     */
    public static void initialize(final Context context, final String sdkKey, final InitializationListener listener) {
        //save sdk key in the shared data model
        AdsContextHolder.getAdsContext().setSdkKey(sdkKey);

        // The flag is set before listeners run. A listener that calls addInitializationListener is
        // then called directly instead of being added to the set being iterated.
        isInitialized = true;

        if (listener != null) {
            listener.onInitializationSuccess();
        }

        // Registered listeners are kept after notification, so each later initialize call notifies
        // them again.
        if (initializationListeners != null) {
            for (InitializationListener eachListener : new HashSet<InitializationListener>(initializationListeners)) {
                eachListener.onInitializationSuccess();
            }
        }
    }

    /**
     * Check whether sdk was initialized.
     *
     * @return initialization state
     */
    public static boolean isInitialized() {
        return isInitialized;
    }

    static void addInitializationListener(InitializationListener listener) {
        // After initialization, the listener is called immediately and not stored.
        if (isInitialized()) {
            listener.onInitializationSuccess();
            return;
        }

        if (initializationListeners == null) {
            // A HashSet, so adding an equal listener twice registers it once and it is notified
            // once.
            initializationListeners = new HashSet<>();
        }

        initializationListeners.add(listener);
    }

    static void removeInitializationListener(InitializationListener listener) {
        if (initializationListeners == null) {
            return;
        }

        initializationListeners.remove(listener);
    }

    /**
     * MediationSdkConfigProviderFactory reads the plugin and the sdk key only when it first
     * creates its provider. Values set after that point are not used by that provider.
     */
    public static void setSdkPlugin(SdkPlugin sdkPlugin) {
        AdsContextHolder.getAdsContext().setSdkPlugin(sdkPlugin);
    }

    /**
     * Set test mode for test ads to be loaded.
     *
     * @param testMode - enable/disable test mode
     */
    public static void setTestMode(boolean testMode) {
        AdsContextHolder.getAdsContext().setTestMode(testMode);
    }

    public static boolean isTestMode() {
        return AdsContextHolder.getAdsContext().isTestMode();
    }

    /**
     * Set approve and reject setting for General Data Protection Regulation.
     *
     * @param approved - approve or reject
     */
    public static void setGDPRConsent(boolean approved) {
        AdsContextHolder.getAdsContext().setGDPRConsent(approved);
    }

    public static boolean isGDPRConsent() {
        return AdsContextHolder.getAdsContext().isGDPRConsent();
    }

    /**
     * Set approve and reject setting for California Consumer Privacy Act.
     *
     * @param approved - approve or reject
     */
    public static void setCCPAConsent(boolean approved) {
        AdsContextHolder.getAdsContext().setCCPAConsent(approved);
    }

    public static boolean isCCPAConsent() {
        return AdsContextHolder.getAdsContext().isCCPAConsent();
    }

    /**
     * Set approve or reject setting for Children’s Online Privacy Protection Act.
     *
     * @param approved - approve or reject
     */
    public static void setCOPPAConsent(boolean approved) {
        AdsContextHolder.getAdsContext().setCOPPAConsent(approved);
    }

    public static boolean isCOPPAConsent() {
        return AdsContextHolder.getAdsContext().isCOPPAConsent();
    }

}
