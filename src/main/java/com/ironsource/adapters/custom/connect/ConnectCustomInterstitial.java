/*
 * Loads and shows a SolriviaConnect full-screen ad for a mediation interstitial slot. loadAd reads
 * optional "type" and "zone" strings, creates the Interstitial once with the resolved format, and
 * reports the load outcome. showAd plays the held ad and maps its display events to the mediation
 * listener. isAdAvailable reports readiness. Calls must come in load-then-show order: a show
 * before any load fails with code 1.
 */
package com.ironsource.adapters.custom.connect;

import android.app.Activity;

import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.Interstitial;
import com.solrivia.ads.LoadListener;
import com.solrivia.ads.LoadParams;
import com.solrivia.ads.mediation.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.util.Map;

public class ConnectCustomInterstitial extends BaseInterstitial<ConnectCustomAdapter> {

    /**
     * Created lazily by the first loadAd and never cleared in this class, so later loads and shows
     * reuse it.
     */
    private Interstitial interstitial = null;
    public ConnectCustomInterstitial(NetworkSettings settings) {
        super(settings);
    }

    @Override
    public void loadAd(AdData adData, Activity activity, InterstitialAdListener interstitialAdListener) {
        String zoneId = null;
        AdFormat format = null;

        Map<String, Object> cfg = adData.getConfiguration();
        if (cfg != null) {
            Object obj = cfg.get("type");
            if (obj instanceof String) {
                // A "type" that is missing or not a String leaves format null, and the default
                // below applies.
                format = AdFormat.fromName((String) obj);
            }

            obj = cfg.get("zone");
            if (obj instanceof String) {
                zoneId = (String) obj;
            }
        }

        // Falls back to INTERSTITIAL for a missing or non-string type, and for any null result
        // from fromName.
        if (format == null) {
            format = AdFormat.INTERSTITIAL;
        }

        // The format is applied only when the object is first built. A later load with a different
        // "type" keeps the original format.
        if (this.interstitial == null) {
            this.interstitial = new Interstitial(activity, format);
        }

        LoadParams params = new LoadParams.Builder()
                .zone(zoneId)
                .build();

        this.interstitial.load(params, new LoadListener() {
            @Override
            public void onLoadSuccess(String s) {
                interstitialAdListener.onAdLoadSuccess();
            }

            @Override
            public void onLoadError(String s) {
                // Every load error is reported as no fill with code 1.
                interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 1, s);
            }
        });
    }

    @Override
    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        if (this.interstitial == null) {
            // Code 1 marks a show with no prior load; code 2 below marks a failure reported by the
            // SDK during display.
            interstitialAdListener.onAdShowFailed(1, "need call load before show");
            return ;
        }

        this.interstitial.show(new DisplayListener() {
            @Override
            public void onDisplayed(String s) {
                interstitialAdListener.onAdOpened();
                // Opened is reported before show success for the same display event.
                interstitialAdListener.onAdShowSuccess();
            }

            @Override
            public void onFailed(String s) {
                interstitialAdListener.onAdShowFailed(2, s);
            }

            @Override
            public void onClicked(String s) {
                interstitialAdListener.onAdClicked();
            }

            @Override
            public void onClosed(String s) {
                interstitialAdListener.onAdClosed();
            }
        });
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // The null check short-circuits, so before the first load this returns false without
        // touching the SDK.
        return this.interstitial != null && this.interstitial.isLoaded();
    }
}
