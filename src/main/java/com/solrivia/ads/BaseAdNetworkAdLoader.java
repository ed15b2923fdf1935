package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Base ad loader: initializes the network, then lets the subclass load the ad for the placement.
 */
public abstract class BaseAdNetworkAdLoader extends BaseAdNetworkLoader implements AdNetworkAdLoader {
    private final AdInfo adInfo;

    public BaseAdNetworkAdLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                 LogService logService, String logSessionId,
                                 AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdInfo adInfo) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex);
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void load(String placement, SuccessListener successListener, ErrorListener errorListener) {
        initializeThen(activity -> loadAd(activity, placement, successListener, errorListener),
                error -> emitError(errorListener, error));
    }

    /**
     * Only loaders that hold a priced bid have a loss to report.
     */
    @Override
    public void notifyLose() {
    }

    protected void emitSuccess(SuccessListener successListener, AdNetworkDisplayable displayable, AdInfo adInfo) {
        if (successListener != null) {
            successListener.onSuccess(displayable, adInfo);
        }
    }

    protected void emitError(ErrorListener errorListener, String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    /**
     * Loads the ad and reports it through emitSuccess or emitError.
     */
    protected abstract void loadAd(Activity activity, String placement,
                                   SuccessListener successListener, ErrorListener errorListener);
}
