package com.solrivia.ads;

import com.solrivia.ads.mediation.AdFormat;

/**
 * Format and price of a priced or loaded ad.
 */
public class AdInfo {
    private final AdFormat adFormat;
    private final double price;

    public AdInfo(AdFormat adFormat, double price) {
        this.adFormat = adFormat;
        this.price = price;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public double getPrice() {
        return price;
    }
}
