// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): a standard banner.
package com.startapp.sdk.ads.banner;

import android.app.Activity;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class Banner extends BannerStandard {
    public Banner(Activity activity, BannerListener listener) {
        super(activity, listener);
    }
}
