// Stand-in for the Bigo ads SDK's view helpers (sg.bigo.ads.common.utils).
package sg.bigo.ads.common.utils;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The view's rect on screen, grown by margin on each side.
     */
    public static Rect getViewRect(View view, int margin) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0] - margin, location[1] - margin,
                location[0] + view.getWidth() + margin, location[1] + view.getHeight() + margin);
    }
}
