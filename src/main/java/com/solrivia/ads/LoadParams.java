package com.solrivia.ads;

/**
 * Parameters of one ad load: the zone (placement) to load for.
 */
public class LoadParams {
    private final String zone;

    private LoadParams(String zone) {
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }

    public static class Builder {
        private String zone;

        public Builder zone(String zone) {
            this.zone = zone;
            return this;
        }

        public LoadParams build() {
            return new LoadParams(zone);
        }
    }
}
