/*
 * load first runs the shared network setup from BaseAdNetworkLoader and only then calls the
 * subclass's loadPrice. A collected activity, a failed setup or a missing SDK skips loadPrice and
 * goes straight to emitError. A subclass reports its bid as an AdNetworkAdLoader plus an AdInfo,
 * where the loader is the one that later loads the priced ad.
 */
package com.solrivia.ads;

import android.app.Activity;

import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Base price loader: initializes the network, then lets the subclass get the bid for the
 * placement.
 */
public abstract class BaseAdNetworkPriceLoader extends BaseAdNetworkLoader implements AdNetworkPriceLoader {
    /**
     * The format the bid is requested for, fixed at construction and read by subclasses through
     * getAdFormat.
     */
    private final AdFormat adFormat;

    public BaseAdNetworkPriceLoader(AdNetworkInitialization adNetworkInitialization, Activity activity,
                                    LogService logService, String logSessionId,
                                    AdNetworkConfig adNetworkConfig, int adNetworkConfigIndex, AdFormat adFormat) {
        super(adNetworkInitialization, activity, logService, logSessionId, adNetworkConfig, adNetworkConfigIndex);
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    @Override
    public void load(String placement, SuccessListener successListener, ErrorListener errorListener) {
        initializeThen(activity -> loadPrice(placement, successListener, errorListener),
                error -> emitError(errorListener, error));
    }

    /**
     * A null listener is allowed, and the report is then dropped.
     */
    protected void emitSuccess(SuccessListener successListener, AdNetworkAdLoader adLoader, AdInfo adInfo) {
        if (successListener != null) {
            successListener.onSuccess(adLoader, adInfo);
        }
    }

    /**
     * The same null rule as emitSuccess, so setup errors vanish when no error listener was given.
     */
    protected void emitError(ErrorListener errorListener, String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    /**
     * Gets the bid and reports it through emitSuccess or emitError.
     */
    protected abstract void loadPrice(String placement, SuccessListener successListener, ErrorListener errorListener);
}
