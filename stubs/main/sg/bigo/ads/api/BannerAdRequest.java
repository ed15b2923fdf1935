// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a request for one slot.
package sg.bigo.ads.api;

public class BannerAdRequest {
    final String slotId;

    private BannerAdRequest(String slotId) {
        this.slotId = slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder withAdSizes(AdSize... adSizes) {
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(slotId);
        }
    }
}
