// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a loaded banner and its plain view.
package sg.bigo.ads.api;

import android.app.ActivityThread;
import android.view.View;

public class BannerAd extends Ad {
    private View view;

    public View adView() {
        if (view == null) {
            view = new View(ActivityThread.currentApplication());
        }
        return view;
    }
}
