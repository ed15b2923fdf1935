/*
 * Loads through Mediation.loadAd with the BANNER format and this view's size. The success callback
 * swaps in the new ad, and a load counts as successful only after its view has been added.
 */
package com.solrivia.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.Mediation;

/**
 * Banner of one size. Each load puts the newly loaded network view in place of the last one.
 */
public class BannerView extends FrameLayout {
    private final Activity activity;
    private final BannerSize bannerSize;
    private DisplayListener displayListener;
    private AdNetworkDisplayable displayable;

    public BannerView(Activity activity, BannerSize bannerSize) {
        super(activity);
        this.activity = activity;
        this.bannerSize = bannerSize;
    }

    /**
     * Takes effect for banners loaded after the call.
     */
    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void load(LoadParams params, LoadListener listener) {
        Mediation.loadAd(activity, AdFormat.BANNER, bannerSize, params.getZone(), (loaded, adInfo) -> {
            // Releases the previous displayable and removes its view first, so the old banner is
            // gone before the new one is added.
            destroy();
            displayable = loaded;
            loaded.show(view -> {
                addView(view);
                // If show fails instead, onLoadError fires after the old banner has already been
                // destroyed and removed.
                listener.onLoadSuccess(params.getZone());
            }, listener::onLoadError, displayListener);
        }, listener::onLoadError);
    }

    public void destroy() {
        if (displayable != null) {
            displayable.destroy();
            displayable = null;
        }
        removeAllViews();
    }
}
