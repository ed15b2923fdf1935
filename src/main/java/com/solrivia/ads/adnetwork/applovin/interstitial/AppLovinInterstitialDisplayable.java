/*
 * Wraps an AppLovin ad that a loader has already fetched, so the mediation layer can show it as an
 * interstitial. On show, the base class first records the listeners. Then an SDK instance is
 * looked up by the config's credentials and a dialog is built for the stored activity. The
 * dialog's display callbacks are wired to the base emitters before rendering. Success is reported
 * as soon as the render call returns, not when the SDK confirms display; display and close arrive
 * later through the listener.
 */
package com.solrivia.ads.adnetwork.applovin.interstitial;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.solrivia.ads.AdNetworkDisplayable;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Shows a loaded AppLovin interstitial in a dialog of the SDK instance that loaded it.
 */
public class AppLovinInterstitialDisplayable extends BaseAdNetworkDisplayable {
    /**
     * Read only in show, for the "SDKKey" credential that selects the SDK instance.
     */
    private final AdNetworkConfig adNetworkConfig;
    private final Activity activity;
    private final AppLovinAd appLovinAd;

    public AppLovinInterstitialDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                           int adNetworkConfigIndex, AdFormat adFormat, Activity activity, AppLovinAd appLovinAd) {
        super(logService, logSessionId, adNetworkConfig, adNetworkConfigIndex, adFormat);
        this.adNetworkConfig = adNetworkConfig;
        this.activity = activity;
        this.appLovinAd = appLovinAd;
    }

    @Override
    public void show(AdNetworkDisplayable.SuccessListener successListener,
                     AdNetworkDisplayable.ErrorListener errorListener, DisplayListener displayListener) {
        super.show(successListener, errorListener, displayListener);
        // The same "SDKKey" as the loader's, so the instance that loaded the ad shows it.
        AppLovinSdk sdk = AppLovinSdk.getInstance(adNetworkConfig.getCredentials().get("SDKKey"),
                new AppLovinSdkSettings(activity), activity);
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, activity);
        // Attached before showAndRender, so adDisplayed and adHidden from this render reach the
        // emitters.
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                emitDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                emitClosed();
            }
        });
        dialog.showAndRender(appLovinAd);
        emitSuccess(successListener, null);
    }

    @Override
    public boolean isReady() {
        // Always true: the ad is handed in already loaded, and readiness is never asked of the
        // SDK.
        return true;
    }
}
