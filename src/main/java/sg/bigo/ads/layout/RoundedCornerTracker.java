package sg.bigo.ads.layout;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.RoundedCorner;

/**
 * Keeps rects off the screen's rounded corners. Each corner blocks the square between the screen's
 * edges and the corner's centre; centres are scaled from the screen size they were given with to
 * the size passed to avoidCorners.
 */
final class RoundedCornerTracker {
    int screenWidth;
    int screenHeight;
    private RoundedCorner[] corners = new RoundedCorner[0];

    void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Null corners, as on screens without rounded corners, block nothing.
     */
    void setCorners(RoundedCorner topLeft, RoundedCorner topRight, RoundedCorner bottomLeft, RoundedCorner bottomRight) {
        this.corners = new RoundedCorner[]{topLeft, topRight, bottomLeft, bottomRight};
    }

    void avoidCorners(Rect rect, int width, int height) {
        avoidCorners(rect, width, height, 0);
    }

    /**
     * Mode 1 moves the rect only sideways, mode 2 only up or down, any other mode the shorter of
     * the two. A move that would leave [0, width] x [0, height] is not made.
     */
    void avoidCorners(Rect rect, int width, int height, int mode) {
        if (screenWidth == 0 || screenHeight == 0) {
            return;
        }
        for (RoundedCorner corner : corners) {
            if (corner == null) {
                continue;
            }
            Point center = corner.getCenter();
            int x = center.x * width / screenWidth;
            int y = center.y * height / screenHeight;
            int position = corner.getPosition();
            boolean left = position == RoundedCorner.POSITION_TOP_LEFT || position == RoundedCorner.POSITION_BOTTOM_LEFT;
            boolean top = position == RoundedCorner.POSITION_TOP_LEFT || position == RoundedCorner.POSITION_TOP_RIGHT;
            Rect blocked = new Rect(left ? 0 : x, top ? 0 : y, left ? x : width, top ? y : height);
            if (!Rect.intersects(blocked, rect)) {
                continue;
            }
            int dx = left ? blocked.right - rect.left : blocked.left - rect.right;
            int dy = top ? blocked.bottom - rect.top : blocked.top - rect.bottom;
            boolean fitsX = mode != 2 && RectFitter.isWithinBounds(rect, dx, 0, width, height);
            boolean fitsY = mode != 1 && RectFitter.isWithinBounds(rect, 0, dy, width, height);
            if (fitsX && (!fitsY || Math.abs(dx) <= Math.abs(dy))) {
                rect.offset(dx, 0);
            } else if (fitsY) {
                rect.offset(0, dy);
            }
        }
    }
}
