// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): a plain banner view that loads at once and reports its impression when put on screen.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.app.Activity;
import android.widget.FrameLayout;

import com.startapp.sdk.ads.banner.BannerListener;

public class BannerStandard extends FrameLayout {
    private BannerListener listener;

    public BannerStandard(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        listener.onReceiveAd(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onImpression(this);
    }
}
