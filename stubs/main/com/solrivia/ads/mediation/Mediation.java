// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation), which runs the auction
// over the network loaders in com.solrivia.ads.adnetwork: it gets the config through the SDK's
// provider and loads one plain test ad (the SDK's TestAdView), reported on the main thread.
package com.solrivia.ads.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.solrivia.ads.AdInfo;
import com.solrivia.ads.AdNetworkAdLoader;
import com.solrivia.ads.BannerSize;
import com.solrivia.ads.BaseAdNetworkDisplayable;
import com.solrivia.ads.DisplayListener;
import com.solrivia.ads.MediationSdkConfigProviderFactory;
import com.solrivia.ads.SolriviaConnect;
import com.solrivia.ads.TestAdView;

import java.util.Collections;

public final class Mediation {
    private Mediation() {
    }

    public static void loadAd(Activity activity, AdFormat format, BannerSize bannerSize, String zone,
                              AdNetworkAdLoader.SuccessListener successListener, AdNetworkAdLoader.ErrorListener errorListener) {
        if (!SolriviaConnect.isInitialized()) {
            errorListener.onError("SDK is not initialized");
            return;
        }
        MediationSdkConfigProviderFactory.getInstance().getMediationSdkConfigProvider(activity).retrieveSdkConfig(config ->
                new Handler(Looper.getMainLooper()).post(() ->
                        successListener.onSuccess(new TestAd(activity, format), new AdInfo(format, 0))));
    }

    private static final class TestAd extends BaseAdNetworkDisplayable {
        private final Activity activity;

        TestAd(Activity activity, AdFormat format) {
            super(new LogService(), "", new AdNetworkConfig("Test", Collections.emptyMap(), null), 0, format);
            this.activity = activity;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void show(SuccessListener successListener, ErrorListener errorListener, DisplayListener displayListener) {
            super.show(successListener, errorListener, displayListener);
            TestAdView view = new TestAdView(activity);
            view.setTitle(getAdFormat().name());
            view.setDisplayListener(displayListener);
            if (getAdFormat() == AdFormat.BANNER) {
                emitSuccess(successListener, view);
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            view.setOnClose(() -> {
                content.removeView(view);
                emitRewardCompleted();
                emitClosed();
            });
            content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emitSuccess(successListener, null);
        }
    }
}
