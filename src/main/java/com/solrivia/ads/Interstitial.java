/*
 * load keeps the displayable that Mediation hands back, requested with no banner size, and reports
 * the zone. show hands that displayable out once, clearing the field first, so a second show
 * without a new load gets "ad is not loaded".
 */
package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.Mediation;

/**
 * Full-screen ad of one format, loaded through the mediation core. Each loaded ad is shown once.
 */
public class Interstitial {
    private final Activity activity;
    private final AdFormat adFormat;
    private AdNetworkDisplayable displayable;

    public Interstitial(Activity activity, AdFormat adFormat) {
        this.activity = activity;
        this.adFormat = adFormat;
    }

    public void load(LoadParams params, LoadListener listener) {
        Mediation.loadAd(activity, adFormat, null, params.getZone(), (displayable, adInfo) -> {
            this.displayable = displayable;
            listener.onLoadSuccess(params.getZone());
        }, listener::onLoadError);
    }

    public boolean isLoaded() {
        return displayable != null && displayable.isReady();
    }

    public void show(DisplayListener listener) {
        if (!isLoaded()) {
            listener.onFailed("ad is not loaded");
            return;
        }
        AdNetworkDisplayable shown = displayable;
        displayable = null;
        // Full-screen ads hand back no view, so the success callback has nothing to do. Outcomes
        // reach the caller through the display listener.
        shown.show(view -> {
        }, listener::onFailed, listener);
    }
}
