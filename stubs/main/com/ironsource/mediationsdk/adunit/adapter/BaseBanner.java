// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: a banner ad unit.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseBanner<T extends BaseAdapter> {
    public BaseBanner(NetworkSettings settings) {
    }

    public abstract void loadAd(AdData adData, Activity activity, ISBannerSize size, BannerAdListener listener);

    public abstract void destroyAd(AdData adData);
}
