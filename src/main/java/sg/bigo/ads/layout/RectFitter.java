/*
 * Geometry helpers for pushing one rect off another without leaving a 0..maxWidth by 0..maxHeight
 * area. separate tries the four moves that bring an edge of the current rect flush with the
 * opposite edge of the target, drops any that would leave the bounds, and applies the shortest.
 * isWithinBounds is the bounds test that separate and DisplayCutoutAdjuster share.
 */
package sg.bigo.ads.layout;

import android.graphics.Rect;

import java.util.Objects;

final class RectFitter {

    // Moves currentRect by the shortest offset that clears targetRect while staying inside the bounds.
    public static void separate(Rect targetRect, Rect currentRect, int maxWidth, int maxHeight) {
        // Ties go to the earlier candidate in the order left, right, up, down, since each later
        // one must be strictly shorter; if none fits, the rect stays where it is, still
        // overlapping. Example: target 0,0..100,80 and current 50,60..250,160 within 1080 by 2000
        // give -250 (out of bounds), +50, -160 (out of bounds) and +20, so it moves 20 down.
        if (Rect.intersects(targetRect, currentRect)) {
            int leftDelta = targetRect.left - currentRect.right;
            int rightDelta = targetRect.right - currentRect.left;
            int topDelta = targetRect.top - currentRect.bottom;
            int bottomDelta = targetRect.bottom - currentRect.top;
            int minMoveDelta = Integer.MAX_VALUE;
            int moveHorizontalDelta = 0;
            int moveVerticalDelta = 0;
            if (currentRect.right > targetRect.left && isWithinBounds(new Rect(currentRect), leftDelta, 0, maxWidth, maxHeight) && Math.abs(leftDelta) < minMoveDelta) {
                minMoveDelta = Math.abs(leftDelta);
                moveHorizontalDelta = leftDelta;
            }
            if (currentRect.left < targetRect.right && isWithinBounds(new Rect(currentRect), rightDelta, 0, maxWidth, maxHeight) && Math.abs(rightDelta) < minMoveDelta) {
                minMoveDelta = Math.abs(rightDelta);
                moveHorizontalDelta = rightDelta;
            }
            if (currentRect.bottom > targetRect.top && isWithinBounds(new Rect(currentRect), 0, topDelta, maxWidth, maxHeight) && Math.abs(topDelta) < minMoveDelta) {
                minMoveDelta = Math.abs(topDelta);
                moveVerticalDelta = topDelta;
                moveHorizontalDelta = 0;
            }
            if (currentRect.top < targetRect.bottom && isWithinBounds(new Rect(currentRect), 0, bottomDelta, maxWidth, maxHeight) && Math.abs(bottomDelta) < minMoveDelta) {
                moveVerticalDelta = bottomDelta;
                moveHorizontalDelta = 0;
            }
            Objects.toString(currentRect);
            Objects.toString(targetRect);
            currentRect.offset(moveHorizontalDelta, moveVerticalDelta);
        }
    }

    /**
     * Tests the rect shifted by the deltas without changing it; edges may touch the bounds
     * exactly.
     */
    public static boolean isWithinBounds(Rect rect, int deltaX, int deltaY, int maxWidth, int maxHeight) {
        return rect.left + deltaX >= 0 && rect.top + deltaY >= 0 && rect.right + deltaX <= maxWidth && rect.bottom + deltaY <= maxHeight;
    }
}
