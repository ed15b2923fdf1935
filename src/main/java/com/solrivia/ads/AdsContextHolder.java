package com.solrivia.ads;

/**
 * Holds the one AdsContext that the whole SDK shares.
 */
public final class AdsContextHolder {
    private static final AdsContext adsContext = new AdsContext();

    private AdsContextHolder() {
    }

    public static AdsContext getAdsContext() {
        return adsContext;
    }
}
