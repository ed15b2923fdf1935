// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called when the set-up completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
