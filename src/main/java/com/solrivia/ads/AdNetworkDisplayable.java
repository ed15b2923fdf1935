package com.solrivia.ads;

import android.view.View;

/**
 * A loaded ad that can be shown. show hands a banner's view, or null for a full-screen ad, to the
 * success listener.
 */
public interface AdNetworkDisplayable {
    interface SuccessListener {
        void onSuccess(View view);
    }

    interface ErrorListener {
        void onError(String error);
    }

    void show(SuccessListener successListener, ErrorListener errorListener, DisplayListener displayListener);

    boolean isReady();

    void destroy();
}
