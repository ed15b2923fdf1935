// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a loaded full-screen ad; show plays it through at once.
package sg.bigo.ads.api;

import android.app.Activity;

public class InterstitialAd extends Ad {
    public void show(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdOpened();
        listener.onAdImpression();
        if (listener instanceof RewardAdInteractionListener) {
            ((RewardAdInteractionListener) listener).onAdRewarded();
        }
        listener.onAdClosed();
    }
}
