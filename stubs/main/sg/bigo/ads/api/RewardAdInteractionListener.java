// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): events of a shown rewarded video.
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
