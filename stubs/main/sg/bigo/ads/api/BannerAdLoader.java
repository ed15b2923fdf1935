// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): loads an ad for a request.
package sg.bigo.ads.api;

public class BannerAdLoader {
    private final AdLoadListener<BannerAd> listener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        this.listener = listener;
    }

    /**
     * Answers the listener before returning; Bigo loads over the network and calls back later.
     */
    public void loadAd(BannerAdRequest request) {
        Ad.load(request.slotId, listener, new BannerAd());
    }

    public static class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(listener);
        }
    }
}
