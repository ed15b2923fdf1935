package com.solrivia.ads;

/**
 * Loads one network's ad for a placement and hands it on as a displayable.
 */
public interface AdNetworkAdLoader {
    interface SuccessListener {
        void onSuccess(AdNetworkDisplayable displayable, AdInfo adInfo);
    }

    interface ErrorListener {
        void onError(String error);
    }

    void load(String placement, SuccessListener successListener, ErrorListener errorListener);

    /**
     * Called when the auction went to another network.
     */
    void notifyLose();
}
