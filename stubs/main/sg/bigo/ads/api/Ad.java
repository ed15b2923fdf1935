// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a loaded ad. It carries no bid; an empty slot id fails the load.
package sg.bigo.ads.api;

public abstract class Ad {
    AdInteractionListener listener;
    private boolean destroyed;

    static <T extends Ad> void load(String slotId, AdLoadListener<T> listener, T ad) {
        if (slotId == null || slotId.isEmpty()) {
            listener.onError(new AdError("slot id is empty"));
        } else {
            listener.onAdLoaded(ad);
        }
    }

    public Bid getBid() {
        return null;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
