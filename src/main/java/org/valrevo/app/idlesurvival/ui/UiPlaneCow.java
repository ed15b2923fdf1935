/*
 * Builds a scene2d panel that shows up to four resource amounts (food, wood, gold and ore), each
 * as a small icon followed by a number label, on a nine-patch board, with an optional activation
 * icon overhanging the board's top-left corner. createContent works out the board size from the
 * largest icon and stacks a full-size empty placeholder, the board table and the icon table. It
 * sizes every child as a percentage of a placeholder through Utils.CVal. It stores the outer size
 * for getGeometrySize and raises a one-shot flag that getChangeStatus reports and clears.
 * setTypeActivate rebuilds the panel with the stored amounts when the type changes.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiNinePatchImage;

public class UiPlaneCow extends Stack implements Element.SizeInfo
{
   private final UiLabel m_labelFood = new UiLabel("", Const.textColor);
   /**
    * The labels are created once and reused by every createContent call; a rebuild changes only
    * their text and their cell placement.
    */
   private final UiLabel m_labelWood, m_labelGold, m_labelOre;
   private final Image m_imageIconType;
   /**
    * Defaults to Video; createContent keeps the previous value when it is passed null.
    */
   private Const.TypeActivate m_typeActivate;
   private int m_food, m_wood, m_gold, m_ore;

   /**
    * Placeholder with the full outer size, board plus icon overhang; the board cell and the icon
    * cell are sized as fractions of it.
    */
   private UiEmptyImage m_imageEmptyBg;
   /**
    * Set at the end of createContent and cleared by the first getChangeStatus call after that.
    */
   private boolean m_flagChangeSize;

   public UiPlaneCow()
   {
      m_labelFood.setFontAutoSize(true);
      m_labelFood.setWrap(false, 0.5f);
      m_labelFood.setAlignment(Align.left);

      m_labelWood = new UiLabel("", Const.textColor);
      m_labelWood.setFontAutoSize(true);
      m_labelWood.setWrap(false, 0.5f);
      m_labelWood.setAlignment(Align.left);

      m_labelGold = new UiLabel("", Const.textColor);
      m_labelGold.setFontAutoSize(true);
      m_labelGold.setWrap(false, 0.5f);
      m_labelGold.setAlignment(Align.left);

      m_labelOre = new UiLabel("", Const.textColor);
      m_labelOre.setFontAutoSize(true);
      m_labelOre.setWrap(false, 0.5f);
      m_labelOre.setAlignment(Align.left);

      m_imageIconType = new Image();
      m_imageIconType.setScaling(Scaling.fit);

      m_typeActivate = Const.TypeActivate.Video;
      m_flagChangeSize = false;
   }

   /**
    * Stays null until createContent has run once.
    */
   private Vector2 m_geometrySize;

   @Override
   public Vector2 getGeometrySize()
   {
      return m_geometrySize;
   }

   @Override
   public boolean getChangeStatus()
   {
      // Reading the flag clears it, so only the first caller after a rebuild sees true.
      if(m_flagChangeSize)
      {
         m_flagChangeSize = false;
         return true;
      }

      return false;
   }

   /**
    * An amount of zero or less gets no icon and no label. Each call replaces all children of this
    * stack.
    */
   public void createContent(int food, int wood, int gold, int ore, Const.TypeActivate activate)
   {
      m_food = food;
      m_wood = wood;
      m_gold = gold;
      m_ore = ore;

      if(activate != null)
         m_typeActivate = activate;

      int icoCount = 0;
      // Starts at 1x1, so the board keeps a nonzero size even when no amount is positive.
      Vector2 maxSizeIco = new Vector2(1, 1);

      Image imageFood = null;
      if(food > 0)
      {
         icoCount++;
         imageFood = new Image(Customization.getAtlas("static_ui").findRegion("ui_food_icon_small"));
         maxSizeIco.x = Math.max(maxSizeIco.x, imageFood.getPrefWidth());
         maxSizeIco.y = Math.max(maxSizeIco.y, imageFood.getPrefHeight());
      }

      Image imageWood = null;
      if(wood > 0)
      {
         icoCount++;
         imageWood = new Image(Customization.getAtlas("static_ui").findRegion("ui_wood_icon_small"));
         maxSizeIco.x = Math.max(maxSizeIco.x, imageWood.getPrefWidth());
         maxSizeIco.y = Math.max(maxSizeIco.y, imageWood.getPrefHeight());
      }

      Image imageGold = null;
      if(gold > 0)
      {
         icoCount++;
         // Gold and ore region names get the Customization.getDefaultRes suffix, while food and
         // wood use the plain name.
         imageGold = new Image(Customization.getAtlas("static_ui")
                 .findRegion("ui_gold_icon_small" + Customization.getDefaultRes()));
         maxSizeIco.x = Math.max(maxSizeIco.x, imageGold.getPrefWidth());
         maxSizeIco.y = Math.max(maxSizeIco.y, imageGold.getPrefHeight());
      }

      Image imageOre = null;
      if(ore > 0)
      {
         icoCount++;
         imageOre = new Image(Customization.getAtlas("static_ui")
                 .findRegion("ui_ore_icon_small" + Customization.getDefaultRes()));
         maxSizeIco.x = Math.max(maxSizeIco.x, imageOre.getPrefWidth());
         maxSizeIco.y = Math.max(maxSizeIco.y, imageOre.getPrefHeight());
      }

      // The board is 1.25 times the tallest icon in height and 2.6 icon widths per shown resource
      // plus one more in width. For example, two icons 40 wide give 40*2.6*2+40 = 248. With no
      // icons it is 2.6+1 = 3.6 by 1.25.
      float bh = maxSizeIco.y * 1.25f;
      float bw = maxSizeIco.x * 2.6f;
      if(icoCount > 0)
         bw *= icoCount;

      bw += maxSizeIco.x;

      // Full size including the activation icon overhang
      float fullW = bw;
      float fullH = bh;

      UiImageAnimation imageIcon = null;
      Stack ctImageIcon = null;
      Table tiIcon = null;

      String nameIcon = null;
      // Only Video, VideoLoading and Ticket have an icon here. Any other type adds no overhang and no icon.
      switch(m_typeActivate)
      {
         case VideoLoading:
         case Video:
            nameIcon = "icon_video";
            break;

         case Ticket:
            nameIcon = "icon_ticket";
            break;
      }

      if(nameIcon != null)
      {
         m_imageIconType.setDrawable(new TextureRegionDrawable(
                 Customization.getAtlas("static_ui").findRegion(nameIcon)));
         // The icon grows the outer size by half its width and 30% of its height. Because the
         // board is pinned bottom-right, that extra space is left at the top-left, where the icon
         // sits.
         fullW += m_imageIconType.getPrefWidth() * 0.5f;
         fullH += m_imageIconType.getPrefHeight() * 0.3f;

         tiIcon = new Table();
         ctImageIcon = new Stack();
         ctImageIcon.add(m_imageIconType);

         // VideoLoading lays a "waiting" animation, 90% of the icon's width, over the same icon
         // stack.
         if(m_typeActivate == Const.TypeActivate.VideoLoading)
         {
            imageIcon = new UiImageAnimation("waiting");
            imageIcon.setScaling(Scaling.fit);

            Table iTable = new Table();
            iTable.add(imageIcon).grow()
                    .width(Utils.CVal.percentWidth(0.9f, m_imageIconType));

            ctImageIcon.add(iTable);
         }
      }

      m_geometrySize = new Vector2(fullW, fullH);

      m_imageEmptyBg = new UiEmptyImage(fullW, fullH, Scaling.fit);

      UiEmptyImage imageEmptyBg = new UiEmptyImage(bw, bh, Scaling.fit);
      UiNinePatchImage boardBg = new UiNinePatchImage(bw, bh, Customization.getAtlas("static_ui").findRegion("ui_border1"),
              17, 17, 17, 17);

      // Board size relative to the full size on each axis; it sizes the board cell inside the full
      // placeholder.
      Vector2 rate = Utils.sizeRate(imageEmptyBg, m_imageEmptyBg);

      Stack ctImageBg = new Stack();

      Table tb = new Table();
      // The bottom-right alignment leaves the overhang area at the top-left for the activation
      // icon.
      tb.add(ctImageBg).grow().bottom().right()
              .width(Utils.CVal.percentWidth(rate.x, m_imageEmptyBg))
              .height(Utils.CVal.percentHeight(rate.y, m_imageEmptyBg));

      // Clearing first keeps a rebuild from adding a second set of layers on top of the old ones.
      clearChildren();

      add(m_imageEmptyBg);
      add(tb);

      if(tiIcon != null)
      {
         // The icon cell gets the icon's size relative to the full placeholder.
         rate = Utils.sizeRate(m_imageIconType, m_imageEmptyBg);

         tiIcon.add(ctImageIcon).grow().top().left()
                 .width(Utils.CVal.percentWidth(rate.x, m_imageEmptyBg))
                 .height(Utils.CVal.percentHeight(rate.y, m_imageEmptyBg));
         add(tiIcon);
      }

      Table ctImageIco = new Table();

      ctImageBg.add(imageEmptyBg);
      ctImageBg.add(boardBg);
      ctImageBg.add(ctImageIco);

      rate = null;
      Vector2 rate1 = null,rate2 = null,rate3 = null;

      // The tiny floor keeps spacer and label widths above zero when no resource is shown.
      float mxX = 0.001f;

      if(food > 0)
      {
         rate = new Vector2(Utils.sizeRate(imageFood, imageEmptyBg));
         mxX = Math.max(mxX, rate.x);
      }

      if(wood > 0)
      {
         rate1 = new Vector2(Utils.sizeRate(imageWood, imageEmptyBg));
         mxX = Math.max(mxX, rate1.x);
      }

      if(gold > 0)
      {
         rate2 = new Vector2(Utils.sizeRate(imageGold, imageEmptyBg));
         mxX = Math.max(mxX, rate2.x);
      }

      if(ore > 0)
      {
         rate3 = new Vector2(Utils.sizeRate(imageOre, imageEmptyBg));
         mxX = Math.max(mxX, rate3.x);
      }

      // The widest icon ratio, times 1.6, sets the label slot: 90% of it is label width and 10% is
      // left padding. The leading spacer gets 30% of it and the trailing spacer 10%. For example,
      // ratio 0.2 gives mxX 0.32, mrX 0.288 and dmX 0.032.
      mxX *= 1.6f;
      float mrX = mxX * 0.9f;
      float dmX = mxX * 0.1f;

      ctImageIco.add().width(Utils.CVal.percentWidth(0.3f * mxX, imageEmptyBg));

      if(imageFood != null)
      {
         // Each icon keeps its own ratio to the board, so the icons with different source sizes
         // keep their proportions.
         ctImageIco.add(imageFood).grow()
                 .width(Utils.CVal.percentWidth(rate.x, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(rate.y, imageEmptyBg));

         // Labels take 80% of the board height so the text stays inside the border.
         ctImageIco.add(m_labelFood).grow()
                 .padLeft(Utils.CVal.percentWidth(dmX, imageEmptyBg))
                 .width(Utils.CVal.percentWidth(mrX, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(0.8f, imageEmptyBg));

         m_labelFood.setText(food);
      }

      if(imageWood != null)
      {
         ctImageIco.add(imageWood).grow()
                 .width(Utils.CVal.percentWidth(rate1.x, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(rate1.y, imageEmptyBg));

         ctImageIco.add(m_labelWood).grow()
                 .padLeft(Utils.CVal.percentWidth(dmX, imageEmptyBg))
                 .width(Utils.CVal.percentWidth(mrX, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(0.8f, imageEmptyBg));

         m_labelWood.setText(wood);
      }

      if(imageGold != null)
      {
         ctImageIco.add(imageGold).grow()
                 .width(Utils.CVal.percentWidth(rate2.x, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(rate2.y, imageEmptyBg));

         ctImageIco.add(m_labelGold).grow()
                 .padLeft(Utils.CVal.percentWidth(dmX, imageEmptyBg))
                 .width(Utils.CVal.percentWidth(mrX, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(0.8f, imageEmptyBg));

         m_labelGold.setText(gold);
      }

      if(imageOre != null)
      {
         ctImageIco.add(imageOre).grow()
                 .width(Utils.CVal.percentWidth(rate3.x, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(rate3.y, imageEmptyBg));

         ctImageIco.add(m_labelOre).grow()
                 .padLeft(Utils.CVal.percentWidth(dmX, imageEmptyBg))
                 .width(Utils.CVal.percentWidth(mrX, imageEmptyBg))
                 .height(Utils.CVal.percentHeight(0.8f, imageEmptyBg));

         m_labelOre.setText(ore);
      }

      ctImageIco.add().width(Utils.CVal.percentWidth(dmX, imageEmptyBg));

      // Resizes the stack to its new preferred size before raising the change flag.
      setSize(getPrefWidth(), getPrefHeight());
      m_flagChangeSize = true;
   }

   public Const.TypeActivate getTypeActivate()
   {
      return m_typeActivate;
   }

   public void setTypeActivate(Const.TypeActivate type)
   {
      // Rebuilds only when the type differs, reusing the amounts from the last createContent call.
      if(m_typeActivate != type)
         createContent(m_food, m_wood, m_gold, m_ore, type);
   }

   public int getWood()
   {
      return m_wood;
   }

   public int getGold()
   {
      return m_gold;
   }

   public int getFood()
   {
      return m_food;
   }

   public int getOre()
   {
      return m_ore;
   }
}
