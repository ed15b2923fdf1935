package com.solrivia.ads.adnetwork.solrivia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a price carried in a placement name, e.g. "rewarded_ecpm_1.5" gives 1.5.
 */
public final class PlacementEcpmExtractor {
    private static final Pattern ECPM = Pattern.compile("ecpm[_:=-]?(\\d+(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE);

    private PlacementEcpmExtractor() {
    }

    /**
     * @return the price, or null when the placement carries none.
     */
    public static Double getEcpmFromPlacement(String placement) {
        if (placement == null) {
            return null;
        }
        Matcher matcher = ECPM.matcher(placement);
        return matcher.find() ? Double.valueOf(matcher.group(1)) : null;
    }
}
