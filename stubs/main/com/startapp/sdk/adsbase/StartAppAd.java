// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): a full-screen ad that loads at once and plays through when shown.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private AdMode mode;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    /**
     * Succeeds at once and never fails, while StartApp loads over the network and may fail.
     */
    public void loadAd(AdMode mode, AdEventListener listener) {
        this.mode = mode;
        listener.onReceiveAd(this);
    }

    public boolean isReady() {
        return mode != null;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Closes at once, while StartApp calls adHidden only when the user dismisses the ad.
     */
    public boolean showAd(AdDisplayListener listener) {
        if (!isReady()) {
            errorMessage = "ad is not loaded";
            listener.adNotDisplayed(this);
            return false;
        }
        listener.adDisplayed(this);
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        mode = null;
        listener.adHidden(this);
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
