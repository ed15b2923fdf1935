// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: the network adapter.
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

public abstract class BaseAdapter {
    public abstract String getAdapterVersion();

    public abstract String getNetworkSDKVersion();

    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);
}
