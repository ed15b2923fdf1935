package com.solrivia.ads;

/**
 * Outcome of loading an ad.
 */
public interface LoadListener {
    void onLoadSuccess(String zone);

    void onLoadError(String error);
}
