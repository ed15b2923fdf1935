package com.solrivia.ads;

/**
 * Gets one network's bid for a placement and hands on the ad loader that loads the priced ad.
 */
public interface AdNetworkPriceLoader {
    interface SuccessListener {
        void onSuccess(AdNetworkAdLoader adLoader, AdInfo adInfo);
    }

    interface ErrorListener {
        void onError(String error);
    }

    void load(String placement, SuccessListener successListener, ErrorListener errorListener);
}
