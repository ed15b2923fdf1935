package com.solrivia.ads;

/**
 * Base of the networks' loader factories: holds the price a network's ad gets when it reports none.
 */
public abstract class BaseAdNetworkFormatFactory {
    /**
     * The configured eCPM, or 0 when none is configured.
     */
    public static double getDefaultPrice(Double ecpm) {
        return ecpm != null ? ecpm : 0;
    }
}
