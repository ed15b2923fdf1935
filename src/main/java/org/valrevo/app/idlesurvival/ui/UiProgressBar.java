/*
 * Progress bar drawn as three stacked images from the "static_ui" atlas: background, a
 * left-aligned foreground fill, and a border on top. The fill uses a custom Scaling whose width is
 * the available width times m_rate, at full height, so it grows from the left as setProgress
 * raises the rate.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;

public class UiProgressBar extends Stack
{
   private float m_rate = 0;
   private final boolean m_flagTransparent;
   private final Image m_imageProgressFg;
   private final Image m_imageProgressBorder;

   public UiProgressBar(String naneBg, String nameFg, String nameBorder)
   {
      this(naneBg, nameFg, nameBorder, true);
   }

   public UiProgressBar(String naneBg, String nameFg, String nameBorder, boolean flagTransparent)
   {
      m_flagTransparent = flagTransparent;
      Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion(naneBg));
      imageBg.setScaling(Scaling.fit);
      add(imageBg);

      m_imageProgressFg = new Image(Customization.getAtlas("static_ui").findRegion(nameFg));
      m_imageProgressFg.setScaling(Scaling.fit);
      m_imageProgressFg.setAlign(Align.left);

      m_imageProgressFg.setScaling(new Scaling()
      {
         @Override
         public Vector2 apply(float targetWidth, float targetHeight, float maxWidth, float maxHeight)
         {
            // For example, a rate of 0.5 and a max width of 200 give a fill 100 wide.
            temp.x = maxWidth * m_rate;
            temp.y = maxHeight;

            return temp;
         }
      });

      add(m_imageProgressFg);

      m_imageProgressBorder = new Image(Customization.getAtlas("static_ui").findRegion(nameBorder));
      m_imageProgressBorder.setScaling(Scaling.fit);
      add(m_imageProgressBorder);
   }

   void setProgress(float progress)
   {
      // Clamped to 0..1. With the transparent flag, which the three-argument constructor sets, any
      // value below 0.16 shows no fill at all, so 0.1 becomes 0.
      m_rate = Math.max(0, Math.min(1.0f, progress));
      if(m_rate < 0.16f && m_flagTransparent)
         m_rate = 0;

      // Invalidating makes the next layout call apply the scaling again with the new rate.
      m_imageProgressFg.invalidate();
   }

   /**
    * Returns the border image, which is the topmost layer.
    */
   public Image getImageBg()
   {
      return m_imageProgressBorder;
   }
}
