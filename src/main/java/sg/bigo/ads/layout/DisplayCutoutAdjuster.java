/*
 * Keeps tracked views clear of the display cutout by measuring each view's on-screen rect and
 * shifting it off every cutout bounding rect while staying inside the window. onWindowInsets
 * stores the cutout, the decor size and, on API 31 and up, the rounded corners, then runs a pass.
 * trackView registers a view with a mode and also runs a pass, so either call order works, but
 * cutout rects are only avoided once insets have arrived. Mode 0 fits with RectFitter.separate and
 * applies the shift as translation; modes 1 and 2 run a per-axis search and apply the shift as
 * margins relative to the first margins seen for the view. Both public methods do nothing below
 * API 28.
 */
package sg.bigo.ads.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.util.Objects;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.ads.common.utils.ViewUtils;

public final class DisplayCutoutAdjuster {
   private final Activity activity;
   /**
    * Views in tracking order; a view tracked twice appears twice and is processed twice per pass,
    * both times with its latest mode.
    */
   private final List<View> views = new ArrayList<>();
   /**
    * Keyed by identity, so views match by reference rather than View.equals; holds the normalized
    * mode 0, 1 or 2.
    */
   private final Map<View, Integer> viewModes = new IdentityHashMap<>();
   /**
    * Margins recorded the first time a view with MarginLayoutParams is seen; every later margin
    * shift is computed from these, so shifts replace each other instead of stacking.
    */
   private final Map<View, Rect> originalMargins = new IdentityHashMap<>();
   private final RoundedCornerTracker roundedCorners = new RoundedCornerTracker();
   /**
    * Last cutout from onWindowInsets; null before any insets or when the insets report none, in
    * which case no cutout rects are visited.
    */
   private DisplayCutout cutout;
   /**
    * Decor size captured in onWindowInsets and used as the bounds a shifted rect must stay within;
    * while it is 0, any rect with positive width or height fails RectFitter.isWithinBounds, so no
    * cutout shift is applied.
    */
   int windowWidth = 0;
   int windowHeight = 0;
   /**
    * Sentinel compared against each measured rect; a view whose rect is all zero is skipped for
    * that pass.
    */
   private final Rect zeroRect = new Rect(0, 0, 0, 0);

   public DisplayCutoutAdjuster(Activity activity) {
      this.activity = activity;
   }

   /**
    * Any mode other than 0, 1 or 2 falls back to 0, so trackView(view, 7) behaves like mode 0.
    */
   private static int normalizeMode(int mode) {
      return mode != 0 && mode != 1 && mode != 2 ? 0 : mode;
   }

   /**
    * Views without a stored mode read as mode 0.
    */
   private int getViewMode(View view) {
      Integer mode = this.viewModes.get(view);
      if (mode == null) {
         return 0;
      } else {
         return mode;
      }
   }

   /**
    * Runs one pass over all tracked views. The decor width and height measured here feed only the
    * rounded-corner step, while cutout fitting uses windowWidth and windowHeight from the last
    * insets.
    */
   private void applyAdjustments() {
      if (Build.VERSION.SDK_INT < 28) {
         return;
      }
      if (this.views.isEmpty()) {
         return;
      }
      View decorView;
      if (this.activity.getWindow() != null) {
         decorView = this.activity.getWindow().getDecorView();
      } else {
         decorView = null;
      }

      int width;
      if (decorView != null) {
         width = decorView.getWidth();
      } else {
         width = 0;
      }

      int height;
      if (decorView != null) {
         height = decorView.getHeight();
      } else {
         height = 0;
      }

      // Gives the corner tracker a screen size when onWindowInsets has not set one yet and the
      // decor has been measured.
      if (Build.VERSION.SDK_INT >= 31 && this.roundedCorners.screenWidth == 0 && this.roundedCorners.screenHeight == 0 && width > 0 && height > 0) {
         this.roundedCorners.setScreenSize(width, height);
      }

      for (View view : this.views) {
         if (view != null) {
            Rect viewRect = ViewUtils.getViewRect(view, 0);
            if (!this.zeroRect.equals(viewRect)) {
               // Fitting works on a copy, keeping viewRect as the baseline the final offset is
               // measured from.
               Rect adjustedRect = new Rect(viewRect);
               int mode = this.getViewMode(view);
               if (mode == 0) {
                  this.adjustForWindowBounds(view, viewRect, adjustedRect, width, height);
               } else {
                  this.adjustForCutout(view, mode, viewRect, adjustedRect, width, height);
               }
            }
         }
      }
   }

   /**
    * Sets margins to the cached originals plus the offset: a positive offset grows the left or top
    * margin, and a negative one grows the right or bottom margin by its magnitude. Example: cached
    * left 10, right 0 and offsetX -24 give left 10, right 24. Views without MarginLayoutParams are
    * left alone.
    */
   private void applyMarginOffset(View view, int offsetX, int offsetY) {
      this.cacheMargins(view);
      Rect margins = this.originalMargins.get(view);
      if (margins != null) {
         ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
         if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            int left = margins.left;
            int right = margins.right;
            int top = margins.top;
            int bottom = margins.bottom;
            if (offsetX != 0) {
               if (offsetX > 0) {
                  left = margins.left + offsetX;
               } else {
                  right = margins.right - offsetX;
               }
            }

            if (offsetY != 0) {
               if (offsetY > 0) {
                  top = margins.top + offsetY;
               } else {
                  bottom = margins.bottom - offsetY;
               }
            }

            // Writes back only on a real change, because setLayoutParams requests a new layout.
            if (params.leftMargin != left || params.rightMargin != right || params.topMargin != top || params.bottomMargin != bottom) {
               params.leftMargin = left;
               params.rightMargin = right;
               params.topMargin = top;
               params.bottomMargin = bottom;
               view.setLayoutParams(params);
            }

         }
      }
   }

   /**
    * Mode 1 tries moving adjustedRect left until its right edge meets the cutout's left edge, or
    * right until its left edge meets the cutout's right edge. It keeps the in-bounds choice with
    * the smaller distance, and stays put if neither fits. Each cutout rect works on the result of
    * the previous one. Example: rect 100..200 against cutout 180..300 in a 1080 wide window gives
    * -20 or +200, so it moves 20 left. The net shift becomes a margin change.
    */
   private void adjustForCutout(final View view, final int mode, Rect originalRect, final Rect adjustedRect, final int width, final int height) {
      this.forEachCutoutRect(new DisplayCutoutAdjuster.RectVisitor() {
         @Override
         public final void visit(Rect cutoutRect) {
            Rect rect = adjustedRect;
            int maxWidth = DisplayCutoutAdjuster.this.windowWidth;
            int maxHeight = DisplayCutoutAdjuster.this.windowHeight;
            if (Rect.intersects(cutoutRect, rect)) {
               int leftDelta = cutoutRect.left - rect.right;
               int rightDelta = cutoutRect.right - rect.left;
               int topDelta = cutoutRect.top - rect.bottom;
               int bottomDelta = cutoutRect.bottom - rect.top;
               int minMoveDelta = Integer.MAX_VALUE;
               int moveX = 0;
               int moveY;
               if (mode == 1) {
                  // horizontal moves only
                  if (rect.right > cutoutRect.left && RectFitter.isWithinBounds(new Rect(rect), leftDelta, 0, maxWidth, maxHeight) && Math.abs(leftDelta) < minMoveDelta) {
                     minMoveDelta = Math.abs(leftDelta);
                  } else {
                     leftDelta = 0;
                  }
                  // Right wins only if it fits and is strictly shorter than the accepted left
                  // move; otherwise leftDelta is used, which is 0 when the left move was rejected.
                  moveX = rect.left >= cutoutRect.right || !RectFitter.isWithinBounds(new Rect(rect), rightDelta, 0, maxWidth, maxHeight) || Math.abs(rightDelta) >= minMoveDelta ? leftDelta : rightDelta;
                  moveY = 0;
               } else {
                  if (mode != 2) {
                     RectFitter.separate(cutoutRect, rect, maxWidth, maxHeight);
                     return;
                  }

                  // vertical moves only
                  Rect upRect;
                  if (rect.bottom > cutoutRect.top && RectFitter.isWithinBounds(upRect = new Rect(rect), 0, topDelta, maxWidth, maxHeight) && !Rect.intersects(upRect, cutoutRect) && Math.abs(topDelta) < minMoveDelta) {
                     minMoveDelta = Math.abs(topDelta);
                  } else {
                     topDelta = 0;
                  }

                  moveY = topDelta;
                  if (rect.top < cutoutRect.bottom) {
                     Rect downRect = new Rect(rect);
                     if (RectFitter.isWithinBounds(downRect, 0, bottomDelta, maxWidth, maxHeight) && !Rect.intersects(downRect, cutoutRect) && Math.abs(bottomDelta) < minMoveDelta) {
                        moveY = bottomDelta;
                     }
                  }
               }

               Objects.toString(rect);
               Objects.toString(cutoutRect);
               rect.offset(moveX, moveY);
            }

         }
      });
      // The rounded-corner step runs after cutout fitting and only when the decor has a size, so
      // any change it makes is included in the margin offset below.
      if (Build.VERSION.SDK_INT >= 31 && width > 0 && height > 0) {
         this.roundedCorners.avoidCorners(adjustedRect, width, height, mode);
      }

      // With no net move the margins stay as they are, including any shift applied on an earlier
      // pass.
      if (adjustedRect.equals(originalRect)) {
         Objects.toString(adjustedRect);
      } else {
         int offsetX = adjustedRect.left - originalRect.left;
         int offsetY = adjustedRect.top - originalRect.top;
         // The measured rect already includes any earlier margin shift that has been laid out,
         // so add it back.
         Rect margins = this.originalMargins.get(view);
         ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
         // Example: a cached left margin of 10 already raised to 34 and laid out, followed by a
         // new 5 px rightward shift, gives offsetX 5 + 24 = 29, so the left margin becomes 39.
         if (margins != null && !view.isLayoutRequested() && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            offsetX += (params.leftMargin - margins.left) - (params.rightMargin - margins.right);
            offsetY += (params.topMargin - margins.top) - (params.bottomMargin - margins.bottom);
         }
         Objects.toString(originalRect);
         Objects.toString(adjustedRect);
         this.applyMarginOffset(view, offsetX, offsetY);
      }

   }

   /**
    * Mode 0 path: each cutout rect pushes adjustedRect off itself with RectFitter.separate inside
    * windowWidth by windowHeight. The corner step then runs on the result, and the net change is
    * added to the view's translation.
    */
   private void adjustForWindowBounds(final View view, Rect originalRect, final Rect adjustedRect, final int width, final int height) {
      this.forEachCutoutRect(new DisplayCutoutAdjuster.RectVisitor() {
         @Override
         public final void visit(Rect cutoutRect) {
            RectFitter.separate(cutoutRect, adjustedRect, DisplayCutoutAdjuster.this.windowWidth, DisplayCutoutAdjuster.this.windowHeight);
         }
      });
      if (Build.VERSION.SDK_INT >= 31 && width > 0 && height > 0) {
         this.roundedCorners.avoidCorners(adjustedRect, width, height);
      }

      if (adjustedRect.equals(originalRect)) {
         Objects.toString(adjustedRect);
      } else {
         // Mode 0 moves the view by translation, leaving layout and margins untouched. The
         // measured rect already includes the current translation, so this pass's shift adds to it.
         float translationX = adjustedRect.left - originalRect.left;
         float translationY = adjustedRect.top - originalRect.top;
         Objects.toString(originalRect);
         Objects.toString(adjustedRect);
         // Adding to the existing translation keeps earlier shifts. Example: translationY 20
         // already applied plus a new net move of 8 gives 28.
         view.setTranslationX(view.getTranslationX() + translationX);
         view.setTranslationY(view.getTranslationY() + translationY);
      }

   }

   /**
    * Calls the visitor once per non-null bounding rect, in list order; with no cutout or an empty
    * list it calls nothing.
    */
   private void forEachCutoutRect(DisplayCutoutAdjuster.RectVisitor visitor) {
      if (this.cutout == null) {
         return;
      }
      if (Build.VERSION.SDK_INT < 28) {
         return;
      }
      List<Rect> boundingRects = this.cutout.getBoundingRects();
      if (boundingRects.isEmpty()) {
         return;
      }
      for (Rect rect : boundingRects) {
         if (rect != null) {
            visitor.visit(rect);
         }
      }
   }

   /**
    * Records margins only on first sight, so later calls keep the pre-shift values even after
    * applyMarginOffset has changed the layout params.
    */
   private void cacheMargins(View view) {
      if (!this.originalMargins.containsKey(view)) {
         ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
         if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            this.originalMargins.put(view, new Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
         }
      }
   }

   /**
    * Caches margins before the first pass so the baseline is taken before any shift; the pass then
    * runs on all tracked views, not just the new one.
    */
   public final void trackView(View view, int mode) {
      if (Build.VERSION.SDK_INT >= 28) {
         if (view != null) {
            mode = normalizeMode(mode);
            this.views.add(view);
            this.viewModes.put(view, mode);
            this.cacheMargins(view);
            this.applyAdjustments();
         }
      }
   }

   /**
    * Every call replaces the stored cutout and window size, so later insets without a cutout stop
    * cutout fitting. Android rounded-corner positions 0, 1, 3 and 2 are top-left, top-right,
    * bottom-left and bottom-right, passed in that order.
    */
   public final void onWindowInsets(WindowInsets insets) {
      if (Build.VERSION.SDK_INT >= 28) {
         if (insets != null) {
            this.cutout = insets.getDisplayCutout();
            View decorView;
            if (this.activity.getWindow() != null) {
               decorView = this.activity.getWindow().getDecorView();
            } else {
               decorView = null;
            }

            if (decorView != null) {
               this.windowWidth = decorView.getWidth();
            } else {
               this.windowWidth = 0;
            }

            if (decorView != null) {
               this.windowHeight = decorView.getHeight();
            } else {
               this.windowHeight = 0;
            }

            if (Build.VERSION.SDK_INT >= 31) {
               this.roundedCorners.setCorners(insets.getRoundedCorner(0), insets.getRoundedCorner(1), insets.getRoundedCorner(3), insets.getRoundedCorner(2));
               this.roundedCorners.setScreenSize(this.windowWidth, this.windowHeight);
            }

            this.applyAdjustments();
         }
      }
   }

   /**
    * Callback through which forEachCutoutRect hands each cutout rect to one of the two fitting
    * passes.
    */
   interface RectVisitor {
      void visit(Rect rect);
   }
}
