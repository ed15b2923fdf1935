// Stand-in for the Bigo ads SDK (sg.bigo.ads): set-up for an app id; it completes at once.
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    private BigoAdSdk() {
    }

    public static void initialize(Context context, AdConfig adConfig, InitListener listener) {
        listener.onInitialized();
    }
}
