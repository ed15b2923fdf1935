// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): a rewarded video watched to the end.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {
    void onVideoCompleted();
}
