/*
 * Every emit method checks its listener for null, so events that arrive before show, or after a
 * show given null listeners, are dropped. destroy, pause and resume do nothing here and are left
 * for network subclasses to override. The config supplies the network name that onDisplayed,
 * onClicked, onClosed and onRewarded receive.
 */
package com.solrivia.ads;

import android.view.View;

import com.solrivia.ads.mediation.AdFormat;
import com.solrivia.ads.mediation.AdNetworkConfig;
import com.solrivia.ads.mediation.LogService;

/**
 * Base displayable: show keeps the DisplayListener, and the emitters report the network's events
 * to it under the network's name.
 */
public abstract class BaseAdNetworkDisplayable implements AdNetworkDisplayable {
    private final AdNetworkConfig adNetworkConfig;
    private final AdFormat adFormat;
    /**
     * Replaced on each show, so later events go only to the listener passed to the latest show.
     */
    private DisplayListener displayListener;

    public BaseAdNetworkDisplayable(LogService logService, String logSessionId, AdNetworkConfig adNetworkConfig,
                                    int adNetworkConfigIndex, AdFormat adFormat) {
        this.adNetworkConfig = adNetworkConfig;
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * Subclasses call this first, then show the ad.
     */
    @Override
    public void show(SuccessListener successListener, ErrorListener errorListener, DisplayListener displayListener) {
        // Stored before the subclass shows the ad, so events the network fires while showing
        // already have a listener.
        this.displayListener = displayListener;
    }

    @Override
    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    protected void emitSuccess(SuccessListener successListener, View view) {
        if (successListener != null) {
            successListener.onSuccess(view);
        }
    }

    protected void emitError(ErrorListener errorListener, String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    public void emitDisplayed() {
        if (displayListener != null) {
            displayListener.onDisplayed(adNetworkConfig.getName());
        }
    }

    /**
     * Passes the error text rather than the network name.
     */
    public void emitDisplayFailed(String error) {
        if (displayListener != null) {
            displayListener.onFailed(error);
        }
    }

    public void emitClicked() {
        if (displayListener != null) {
            displayListener.onClicked(adNetworkConfig.getName());
        }
    }

    public void emitClosed() {
        if (displayListener != null) {
            displayListener.onClosed(adNetworkConfig.getName());
        }
    }

    /**
     * Reaches only a RewardedDisplayListener.
     */
    public void emitRewardCompleted() {
        // A plain DisplayListener gets no call, and the instanceof check also skips a null
        // listener.
        if (displayListener instanceof RewardedDisplayListener) {
            ((RewardedDisplayListener) displayListener).onRewarded(adNetworkConfig.getName());
        }
    }
}
