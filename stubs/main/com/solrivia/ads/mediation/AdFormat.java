// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): ad formats.
package com.solrivia.ads.mediation;

public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, VIDEO, IMAGE;

    /**
     * @return the format of that name in any case, or null.
     */
    public static AdFormat fromName(String name) {
        for (AdFormat format : values()) {
            if (format.name().equalsIgnoreCase(name)) {
                return format;
            }
        }
        return null;
    }
}
